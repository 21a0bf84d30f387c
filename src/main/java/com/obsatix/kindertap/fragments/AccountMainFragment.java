/*
 * Wraps AccountFragment in the main activity's shell: on first creation it places a new
 * AccountFragment into its container through the child fragment manager. Each time the view is
 * created it shows the toolbar and hides the tab layout and FAB. The title comes from a string
 * resource.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.LogUtils;

public class AccountMainFragment extends MainFragment {

    public static final String TAG = "AccountMainFragment";

    public AccountMainFragment() {
    }

    public static AccountMainFragment newInstance() {
        LogUtils.e(TAG, "newInstance");
        AccountMainFragment fragment = new AccountMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_account_main, container, false);
        // On restore the child manager brings back AccountFragment itself; as a child fragment it
        // is destroyed with this one, so no removal in onDestroy is needed.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.account_fragment_container, AccountFragment.newInstance())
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
    protected String getTitle() {
        return getActivity().getString(R.string.title_section_account);
    }

}
