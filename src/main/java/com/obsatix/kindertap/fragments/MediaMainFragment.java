/*
 * Hosts the media section as a shell. It passes a class id through its arguments to a
 * MediaFragment, which it places in an inner container of the activity's fragment manager, and it
 * removes that inner fragment again when it is destroyed. The menu is rebuilt from two menu
 * resources, and all item clicks go on to the base class.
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

public class MediaMainFragment extends MainFragment {
    public static final String TAG = "MediaMainFragment";

    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";

    public static MediaMainFragment newInstance(String classId) {
        LogUtils.e(TAG, "newInstance");

        MediaMainFragment fragment = new MediaMainFragment();
        Bundle args = new Bundle();

        // The class id is kept in the arguments rather than in a field, so it is still there after
        // recreation and can be read back in onCreateView. A null id is stored as it is.
        args.putString(ARG_CLASS_ID, classId);
        fragment.setArguments(args);

        return fragment;
    }

    public MediaMainFragment() {

    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_section_media);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_media_main, container, false);
        // This runs only on first creation. After recreation the fragment manager restores the
        // inner MediaFragment itself, and replacing it again would lose its state.
        if (savedInstanceState == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.media_fragment_container, MediaFragment.newInstance(getArguments().getString(ARG_CLASS_ID))).commit();
        }

        return view;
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
        // The inner fragment belongs to the activity's manager, not a child manager, so it would
        // stay in the container after this fragment goes. It is removed before super runs, and the
        // step is skipped when the manager is already destroyed.
        if (!getActivity().getSupportFragmentManager().isDestroyed()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.media_fragment_container)).commit();
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.customer_main, menu);
        inflater.inflate(R.menu.media, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
