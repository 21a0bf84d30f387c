/*
 * A fragment shown as a pager tab. It stores its tab index and can copy its current title onto the
 * matching tab of the activity's tabs layout.
 */
package com.obsatix.kindertap.interfaces;

import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.R;
import com.google.android.material.tabs.TabLayout;

public abstract class PageFragment extends Fragment {

    /**
     * The index stays -1 until it is set; TabLayout.getTabAt returns null for -1, so
     * updatePageTitle then does nothing.
     */
    private int mTabPosition = -1;

    public abstract CharSequence getPageTitle();

    public int setTabPosition(int tabPosition) {
        mTabPosition = tabPosition;
        return mTabPosition;
    }

    public int getTabPosition() {
        return mTabPosition;
    }

    /**
     * Returns early while the fragment is not attached to an activity.
     */
    public void updatePageTitle() {
        if (getActivity() == null)
            return;
        TabLayout.Tab tab = ((TabLayout)getActivity().findViewById(R.id.tabs)).getTabAt(getTabPosition());
        if (tab != null) {
            tab.setText(getPageTitle());
        }
    }
}
