/*
 * Builds a tabbed food picker: one tab listing all foods plus one tab for each menu stored for the
 * selected date that has foods of the requested post subtype. newInstance packs the options into
 * the arguments bundle, onCreate parses them into fields, and onCreateView inflates the pager
 * layout and calls setupAdapterAndPager to create the tabs. Every tab receives the same selected
 * list, disabled list, subtype (converted back to its database string) and multiple-choice flag.
 * updateFoodSelectedList later pushes a new selection into the tabs already held by the adapter.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.components.FoodMenuDateInfo;
import com.obsatix.kindertap.interfaces.PagerFragment;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

//Fragment de FoodSelection (Selección de comida)
public class FoodSelectionFragment extends PagerFragment {
    private static final String ARG_FOOD_INFO_SELECTED_LIST = "ARG_FOOD_INFO_SELECTED_LIST"; // Name of the argument with code
    private static final String ARG_FOOD_DISABLED_LIST = "ARG_FOOD_DISABLED_LIST"; // Name of the argument with code
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE"; // Name of the argument with code
    private static final String ARG_OPT_HIDE_DISABLED_FOODSTUFF = "ARG_OPT_HIDE_DISABLED_FOODSTUFF"; // Name of the argument with code
    private static final String ARG_OPT_POST_SUBTYPE = "ARG_OPT_POST_SUBTYPE"; // Name of the argument with code
    private static final String ARG_OPT_MULTIPLE_CHOICE = "ARG_OPT_MULTIPLE_CHOICE"; // Name of the argument with code

    private ArrayList<FoodInfo> mFoodInfoSelectedList; // List of foods selected so far
    private ArrayList<String> mFoodDisabledList; // List of disabled foods
    /**
     * When null, setupAdapterAndPager skips the menu query and only the all-foods tab is built.
     */
    private Date mSelectedDate; // Date
    private PostUtils.PostSubtype mOptPostSubtype; // type of PostSubtype
    private boolean mOptMultipleChoice; // Use multiple choice

    /**
     * The date and subtype travel as strings and are parsed in onCreate; the selected list goes in
     * as a Serializable, so its FoodInfo items must be serializable for the bundle to be saved.
     */
    public static FoodSelectionFragment newInstance(
            ArrayList<FoodInfo> foodInfoSelectedList,
            ArrayList<String> foodDisabledList,
            String selectedDate,
            String optPostSubtype,
            boolean optMultipleChoice
    ) {
        FoodSelectionFragment fragment = new FoodSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FOOD_INFO_SELECTED_LIST, foodInfoSelectedList);
        args.putStringArrayList(ARG_FOOD_DISABLED_LIST, foodDisabledList);
        args.putString(ARG_SELECTED_DATE, selectedDate);
        args.putString(ARG_OPT_POST_SUBTYPE, optPostSubtype);
        args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, optMultipleChoice);
        fragment.setArguments(args);
        return fragment;
    }

    public FoodSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.e("FOOD_SELECTION","onCreate");

        if (getArguments() != null) { // Seats the values of the passed parameters to the variables of the class
            mFoodInfoSelectedList = (ArrayList<FoodInfo>) getArguments().getSerializable(ARG_FOOD_INFO_SELECTED_LIST);
            mFoodDisabledList = getArguments().getStringArrayList(ARG_FOOD_DISABLED_LIST);
            // Turned into a Date here because the menu query in setupAdapterAndPager takes a Date,
            // not the string.
            mSelectedDate = FormatUtils.getDateTimeFromString(getArguments().getString(ARG_SELECTED_DATE));
            // Kept as an enum for local filtering with getFoodInfoList; each tab's newInstance
            // gets it back in database string form.
            mOptPostSubtype = PostUtils.parsePostSubtype(getArguments().getString(ARG_OPT_POST_SUBTYPE));
            mOptMultipleChoice = getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("FOOD_SELECTION","onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pager, container, false);

        mPager = (ViewPager) view.findViewById(R.id.viewpager);

        setupAdapterAndPager();

                // Give the TabLayout the ViewPager
        setTabLayout(mPager);
        // With zero or one tab, for example only the all-foods tab when no date is set or no menu
        // has foods of this subtype, the tab strip is hidden.
        if (mAdapter != null && mAdapter.getCount() <= 1) {
            hideTabLayout();
        }

        return view;
    }

    @Override
    protected void setupAdapterAndPager() {
        // Built on the activity's fragment manager, so the tab fragments are registered with the
        // activity rather than as children of this fragment.
        mAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        mAdapter.addFragment(FoodSelectionAllTabFragment.newInstance(
                getActivity().getString(R.string.food_selection_tab_all),
                mFoodInfoSelectedList,
                mFoodDisabledList,
                PostUtils.getPostSubtype_dbFormat(mOptPostSubtype),
                mOptMultipleChoice
        ));
        if (mSelectedDate != null) {
            List<Map<String, Object>> foodMenuDateInfoList = DatabaseQuery.foodMenuDateByDate_allData(mSelectedDate);

            for (int i = 0; i < foodMenuDateInfoList.size(); i++) { // Go through all the menus of the date
                // Create new instance of foodMenuInfo
                FoodMenuDateInfo foodMenuInfo = new FoodMenuDateInfo(foodMenuDateInfoList.get(i));
                // Menus with no foods of the current subtype get no tab; a tab that is added
                // reloads that menu's foods by id in its own onCreateView.
                if (foodMenuInfo.getFoodInfoList(mOptPostSubtype).size() > 0) {
                    mAdapter.addFragment(FoodSelectionMenuTabFragment.newInstance(
                            foodMenuInfo.getMenuName(),
                            foodMenuInfo.getId(),
                            mFoodInfoSelectedList,
                            mFoodDisabledList,
                            PostUtils.getPostSubtype_dbFormat(mOptPostSubtype),
                            mOptMultipleChoice
                    ));
                }
            }
        }

        // Keeps every tab alive off-screen: with 3 tabs the limit is 2, so swiping never destroys
        // one; with a single tab 1 - 1 = 0, and the floor raises it to 1.
        mPager.setOffscreenPageLimit(Math.max(1, mAdapter.getCount() - 1));
        mPager.setAdapter(mAdapter);
    }

    /**
     * Forwards the list to each tab the adapter holds; a menu tab stores it and refreshes its list
     * only if its adapter already exists. This fragment's own mFoodInfoSelectedList is left
     * unchanged.
     */
    public void updateFoodSelectedList(ArrayList<FoodInfo> foodInfoList){
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i) instanceof FoodSelectionAllTabFragment)
                ((FoodSelectionAllTabFragment) mAdapter.getItem(i)).updateFoodInfoSelectedList(foodInfoList);

            if (mAdapter.getItem(i) instanceof FoodSelectionMenuTabFragment)
                ((FoodSelectionMenuTabFragment) mAdapter.getItem(i)).updateFoodInfoSelectedList(foodInfoList);

        }
    }
}
