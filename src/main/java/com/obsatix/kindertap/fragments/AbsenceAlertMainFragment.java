/*
 * Hosts the absences screen inside the main activity's shell: on first creation it fills its own
 * layout's container with an AbsenceAlertFragment built from the class id passed to newInstance.
 * That inner fragment is added through the activity's fragment manager rather than a child
 * manager, so onDestroy removes it by container id. Each time the view is created it shows the
 * toolbar and hides the tab layout and FAB, and it swaps the options menu for its own pair of
 * menus.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.LogUtils;

public class AbsenceAlertMainFragment extends MainFragment{

    public static final String TAG = "AbsenceAlertMainFragment";

    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";

    public AbsenceAlertMainFragment() {
    }

    /**
     * The class id travels in the arguments bundle under ARG_CLASS_ID, which the system keeps
     * across recreation; onCreateView reads it back from there.
     */
    public static AbsenceAlertMainFragment newInstance(String classId) {
        LogUtils.e(TAG, "newInstance");
        AbsenceAlertMainFragment fragment = new AbsenceAlertMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_ID, classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.parent_title_section_absences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_absence_alert_main, container, false);
        // On restore the fragment manager recreates the inner fragment itself, so replacing it
        // again would swap in a fresh instance and lose its state.
        if (savedInstanceState == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.absence_alert_fragment_container, AbsenceAlertFragment.newInstance(getArguments().getString(ARG_CLASS_ID)))
                    .commit();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.e(TAG, "onViewCreated");
        setToolbarVisibility(View.VISIBLE);
        hideTabLayout();
        hideFAB();
    }

    @Override
    public void onDestroy() {
        // Once the activity's manager is destroyed a transaction can no longer be committed, so
        // the cleanup is skipped then and the inner fragment goes down with the activity.
        if (!getActivity().getSupportFragmentManager().isDestroyed()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.absence_alert_fragment_container)).commit();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the two
        // menus inflated below appear, in that order.
        menu.clear();
        inflater.inflate(R.menu.customer_main, menu);
        inflater.inflate(R.menu.absence_alert, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // No item is handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
