/*
 * Settings tab of the main screen. It hosts SettingsFragment as a child in
 * settings_fragment_container, makes the toolbar visible, hides the tab layout and FAB, and
 * replaces the options menu with the customer_main and settings menus.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.LogUtils;

public class SettingsMainFragment extends MainFragment
{
    public static final String TAG = "SettingsMainFragment";

    public static SettingsMainFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        SettingsMainFragment fragment = new SettingsMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Requires the fragment to be attached, since the title comes from the activity.
        return getActivity().getString(R.string.title_section_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtils.e(TAG, "onCreateView");

        View root = inflater.inflate(R.layout.fragment_settings_main, container, false);


        // Adds the child only on first creation; on recreation the child fragment manager restores
        // the existing one, which avoids a duplicate.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_fragment_container, SettingsFragment.newInstance())
                    .commit();
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.e(TAG, "onViewCreated");

        setToolbarVisibility(View.VISIBLE);
        hideTabLayout();
        hideFAB();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by others, then both menus are inflated in order.
        menu.clear();
        inflater.inflate(R.menu.customer_main, menu);
        inflater.inflate(R.menu.settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // No item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
