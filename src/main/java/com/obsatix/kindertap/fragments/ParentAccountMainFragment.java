/*
 * Wraps the parent account settings as a main-navigation screen. It inflates a container layout
 * and places a ParentAccountFragment in it through the child fragment manager, so the settings
 * page is removed along with this fragment. When the view is created it shows the toolbar and
 * hides the tab layout and floating button.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.LogUtils;

public class ParentAccountMainFragment extends MainFragment {

    public static final String TAG = "ParentAccountMainFragment";

    public static ParentAccountMainFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        ParentAccountMainFragment fragment = new ParentAccountMainFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View rootActivity = inflater.inflate(R.layout.parent_fragment_account_main, container, false);

        // The child is added only on first creation. After recreation the child manager restores
        // it, and a second replace would discard the restored instance.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.account_fragment_container, ParentAccountFragment.newInstance())
                    .commit();
        }

        return rootActivity;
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
    protected String getTitle() {
        return getActivity().getString(R.string.parent_title_section_account);
    }

}
