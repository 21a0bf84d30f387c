/*
 * A base fragment for screens that page through PageFragment children in a ViewPager tied to the
 * activity's shared tabs layout. Subclasses implement setupAdapterAndPager to build mPager and
 * mAdapter. They then call setTabLayout to show and link the tabs, or hideTabLayout when not
 * paging. The nested adapter keeps the children in the order they were added and gives each its
 * tab index when it is added.
 */
package com.obsatix.kindertap.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.utils.AppUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerFragment extends Fragment {

    protected ViewPager mPager = null;
    protected MyFragmentPagerAdapter mAdapter = null;

    /**
     * Needs the fragment to be attached, since getActivity is null otherwise.
     */
    private TabLayout getTabLayout() {
        return (TabLayout)getActivity().findViewById(R.id.tabs);
    }

    public void hideTabLayout() {
        if (getTabLayout() != null)
            getTabLayout().setVisibility(View.GONE);
    }

    /**
     * setupWithViewPager builds tabs from the adapter's titles. The delayed refresh reads mAdapter
     * when it fires, and is skipped if mAdapter is still null then.
     */
    public void setTabLayout(ViewPager pager) {
        TabLayout tabs = getTabLayout();
        tabs.setVisibility(View.VISIBLE);
        tabs.setupWithViewPager(pager);
        // Refresh the tab titles after a short delay
        AppUtils.delay(200, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                if (mAdapter != null)
                    mAdapter.updatePageTitle();
            }
        });
    }

    protected abstract void setupAdapterAndPager();

    public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<PageFragment> mFragmentList = new ArrayList<>();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PageFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * indexOf runs after the add, so the third fragment added gets tab 2. Adding the same
         * fragment twice gives both entries the first index.
         */
        public void addFragment(PageFragment fragment) {
            mFragmentList.add(fragment);
            fragment.setTabPosition(getItemPosition(fragment));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PageFragment fragment = mFragmentList.get(position);
            return fragment.getPageTitle();
        }

        /**
         * A fragment that is not in the list yields -1, which ViewPager reads as
         * POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            return mFragmentList.indexOf(object);
        }

        /**
         * Each child updates its own tab through its stored index, so the tabs must already exist
         * for any title to change.
         */
        public void updatePageTitle() {
            for (int i = 0; i < mFragmentList.size(); i++) {
                mFragmentList.get(i).updatePageTitle();
            }
        }
    }
}
