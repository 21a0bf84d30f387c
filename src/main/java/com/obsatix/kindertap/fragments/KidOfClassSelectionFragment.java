/*
 * Builds a tabbed pager for picking kids of a class: an "all" tab plus one tab per distinct group
 * found in MainActivity.sKidInfoList. Each tab is a KidOfClassSelectionTabFragment listing the
 * kids of that group who are also in the passed kid list. onCreate reads the arguments;
 * onCreateView inflates the pager layout, runs setupAdapterAndPager and hides the tab strip when
 * one tab or none results. The selected and disabled lists and the options go unchanged to every
 * tab, and updateKidSelectedList pushes a new selection into each tab.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.interfaces.PagerFragment;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KidOfClassSelectionFragment extends PagerFragment {

    public static final String TAG = "KidOfClassSelectionActivity";

    /**
     * Keys for the creation arguments read back in onCreate.
     */
    private static final String ARG_KID_LIST = "ARG_KID_LIST";
    private static final String ARG_KID_SELECTED_LIST = "ARG_KID_SELECTED_LIST";
    private static final String ARG_KID_DISABLED_LIST = "ARG_KID_DISABLED_LIST";
    private static final String ARG_OPT_HIDE_DISABLED_KIDS = "ARG_OPT_HIDE_DISABLED_KIDS";
    private static final String ARG_OPT_GROUP_BY_ATTENDANCES = "ARG_OPT_GROUP_BY_ATTENDANCES";
    private static final String ARG_OPT_MULTIPLE_CHOICE = "ARG_OPT_MULTIPLE_CHOICE";
    private static final String ARG_OPT_CHECK_MEDIA_POLICY = "EXTRA_OPT_CHECK_MEDIA_POLICY";

    // Obligatoires
    private ArrayList<String> mKidList;
    private ArrayList<String> mKidSelectedList;
    private ArrayList<String> mKidDisabledList;
    private boolean mOptHideDisabledKids;
    private boolean mOptGroupByAttendances;
    private boolean mOptMultipleChoice;
    private boolean mOptCheckMediaPolicy;

    /**
     * The lists are stored as given and may be null; null lists are handled as empty when tabs are
     * built.
     */
    public static KidOfClassSelectionFragment newInstance (ArrayList < String > kidList, ArrayList<String> kidSelectedList, ArrayList<String> kidDisabledList, boolean optHideDisabledKids, boolean optGroupByAttendances, boolean optMultipleChoice, boolean optCheckMediaPolicy) {

        // Create new fragment
        KidOfClassSelectionFragment fragment = new KidOfClassSelectionFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_KID_LIST, kidList);
        args.putStringArrayList(ARG_KID_SELECTED_LIST, kidSelectedList);
        args.putStringArrayList(ARG_KID_DISABLED_LIST, kidDisabledList);
        args.putBoolean(ARG_OPT_HIDE_DISABLED_KIDS, optHideDisabledKids);
        args.putBoolean(ARG_OPT_GROUP_BY_ATTENDANCES, optGroupByAttendances);
        args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, optMultipleChoice);
        args.putBoolean(ARG_OPT_CHECK_MEDIA_POLICY, optCheckMediaPolicy);
        fragment.setArguments(args);

        // Return instance
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        // Without arguments the fields stay null or false, and getKidListByGroupName then returns
        // empty lists, so no tabs are added.
        if (getArguments() != null) {
            mKidList = getArguments().getStringArrayList(ARG_KID_LIST);
            mKidSelectedList = getArguments().getStringArrayList(ARG_KID_SELECTED_LIST);
            mKidDisabledList = getArguments().getStringArrayList(ARG_KID_DISABLED_LIST);
            mOptHideDisabledKids = getArguments().getBoolean(ARG_OPT_HIDE_DISABLED_KIDS);
            mOptGroupByAttendances = getArguments().getBoolean(ARG_OPT_GROUP_BY_ATTENDANCES);
            mOptMultipleChoice = getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE);
            mOptCheckMediaPolicy = getArguments().getBoolean(ARG_OPT_CHECK_MEDIA_POLICY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pager, container, false);

        // Components initialization
        mPager = view.findViewById(R.id.viewpager);

        // Components setup
        setupAdapterAndPager();
        setTabLayout(mPager);
        // A single tab, or none, needs no tab strip.
        if (mAdapter != null && mAdapter.getCount() <= 1) {
            hideTabLayout();
        }

        return view;
    }

    @Override
    protected void setupAdapterAndPager() {
        // Reads the shared static kid list; when it is null, no groups are found and only the
        // empty "all" check runs.
        List<KidInfo> kidInfoList = MainActivity.sKidInfoList;
        boolean hasNoGroup = false;
        ArrayList<String> groupNames = new ArrayList<>();

        if (kidInfoList != null) {
            for (int i = 0; i < kidInfoList.size(); i++) {
                String kidGroup = kidInfoList.get(i).getKidGroup();

                if (kidGroup == null || kidGroup.isEmpty()) {
                    // Kids without a group add no tab, but the flag decides below whether a lone
                    // group still needs its own tab.
                    hasNoGroup = true;
                } else {
                    // Duplicates are removed ignoring case, as getKidListByGroupName matches
                    // ignoring case. With "Lions" and "lions", one tab appears, named after the
                    // first spelling met.
                    if (!containsIgnoreCase(groupNames, kidGroup)) {
                        groupNames.add(kidGroup);
                    }
                }
            }
        }

        // Plain case-sensitive sort, so uppercase names come before lowercase ones.
        Collections.sort(groupNames);

        // Requires the fragment to be attached, since getActivity() is used without a null check.
        mAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager());

        // One "all" tab suffices when there are no groups, or when exactly one group covers every
        // kid. Example: groups {"Lions"} with every kid grouped gives only "all"; add one kid with
        // no group and the tabs are "all" and "Lions".
        if (groupNames.size() == 0 || (groupNames.size() == 1 && !hasNoGroup)) {
            ArrayList<String> kidListGroupAll = getKidListByGroupName(null);
            // Empty lists add no tab, so the adapter can end up with no pages.
            if (kidListGroupAll.size() > 0) {
                mAdapter.addFragment(KidOfClassSelectionTabFragment.newInstance(getActivity().getString(R.string.kid_of_class_selection_all), kidListGroupAll, mKidSelectedList, mKidDisabledList, mOptGroupByAttendances, mOptMultipleChoice, mOptCheckMediaPolicy));
            }
        } else {
            ArrayList<String> kidListGroupAll = getKidListByGroupName(null);
            if (kidListGroupAll.size() > 0) {
                mAdapter.addFragment(KidOfClassSelectionTabFragment.newInstance(getActivity().getString(R.string.kid_of_class_selection_all), kidListGroupAll, mKidSelectedList, mKidDisabledList, mOptGroupByAttendances, mOptMultipleChoice, mOptCheckMediaPolicy));
            }

            for (String groupName : groupNames) {
                ArrayList<String> kidListGroupName = getKidListByGroupName(groupName);
                if (kidListGroupName.size() > 0) {
                    mAdapter.addFragment(KidOfClassSelectionTabFragment.newInstance(groupName, kidListGroupName, mKidSelectedList, mKidDisabledList, mOptGroupByAttendances, mOptMultipleChoice, mOptCheckMediaPolicy));
                }
            }
        }

        // Keeps every page alive at once; with 0 or 1 pages the limit stays at its minimum of 1.
        mPager.setOffscreenPageLimit(Math.max(1, mAdapter.getCount() - 1));
        mPager.setAdapter(mAdapter);
    }

    /**
     * A null groupName matches every kid; otherwise groups match ignoring case. A kid is kept only
     * if in mKidList and, when the hide option is on, not in the disabled list. Results follow the
     * order of sKidInfoList.
     */
    public ArrayList<String> getKidListByGroupName(String groupName) {
        List<KidInfo> kidInfoList = MainActivity.sKidInfoList;
        ArrayList<String> kidList = new ArrayList<>();
        if (kidInfoList != null) {
            for (int i = 0; i < kidInfoList.size(); i++) {
                String kidId = kidInfoList.get(i).getKidId();
                String kidGroup = kidInfoList.get(i).getKidGroup();
                if (groupName == null || (kidGroup != null && groupName.compareToIgnoreCase(kidGroup) == 0)) {
                    if (mKidList != null && mKidList.contains(kidId)) {
                        if (!mOptHideDisabledKids || mKidDisabledList == null || !mKidDisabledList.contains(kidId)) {
                            kidList.add(kidId);
                        }
                    }
                }
            }
        }
        return kidList;
    }

    /**
     * Linear case-insensitive scan; the list must hold no null items.
     */
    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs mAdapter to exist, so it must run after onCreateView; every page is cast to
     * KidOfClassSelectionTabFragment.
     */
    public void updateKidSelectedList(List<String> kidSelectedList) {
        for (int lp = 0; lp < mAdapter.getCount(); lp++) {
            KidOfClassSelectionTabFragment kidGridFragment = (KidOfClassSelectionTabFragment) mAdapter.getItem(lp);
            kidGridFragment.updateKidSelectedList(kidSelectedList);
        }
    }
}
