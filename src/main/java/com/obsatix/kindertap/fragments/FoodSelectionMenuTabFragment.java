package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.FoodSelectionActivity;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.components.FoodMenuDateInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.PageFragment;
import com.obsatix.kindertap.utils.FoodUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.List;

// TAb Fragment / Tab of a FoodMenuDate (menu of this day)
public class FoodSelectionMenuTabFragment extends PageFragment {
    private static final String ARG_TAB_TITLE = "ARG_TAB_TITLE"; // Name of the argument with title
    private static final String ARG_FOOD_MENU_DATE_ID = "ARG_FOOD_MENU_DATE_ID"; // Name of argument with menu id
    private static final String ARG_FOOD_INFO_SELECTED_LIST = "ARG_FOOD_INFO_SELECTED_LIST"; // Name of the argument with code
    private static final String ARG_FOOD_DISABLED_LIST = "ARG_FOOD_DISABLED_LIST"; // Name of the argument with code
    private static final String ARG_OPT_POST_SUBTYPE = "ARG_OPT_POST_SUBTYPE"; // Name of the argument with code
    private static final String ARG_OPT_MULTIPLE_CHOICE = "ARG_OPT_MULTIPLE_CHOICE"; // Name of the argument with code

    private CardView mCardView; // Variable with CardView
    private RecyclerView mRecyclerView; // Variable with recyclerview
    private FoodUtils.FoodSelectionAdapter mAdapter; // Variable with adapter

    private String mTabTitle; // Variable with titleTab
    private String mFoodMenuDateId; // ID mFoodMenuDate
    private ArrayList<FoodInfo> mFoodInfoSelectedList; // List of foods selected so far
    private List<String> mFoodDisabledList; // List of disabled foods
    private PostUtils.PostSubtype mOptPostSubtype; // type of PostSubtype
    private boolean mOptMultipleChoice; // Use multiple choice

    // Save the data and create the fragment
    public static FoodSelectionMenuTabFragment newInstance(
            String tabTitle,
            String foodMenuDateId,
            ArrayList<FoodInfo> foodInfoSelectedList,
            ArrayList<String> foodDisabledList,
            String optPostSubtype,
            boolean optMultipleChoice
    ) {
        FoodSelectionMenuTabFragment fragment = new FoodSelectionMenuTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_TITLE, tabTitle);
        args.putString(ARG_FOOD_MENU_DATE_ID, foodMenuDateId);
        args.putSerializable(ARG_FOOD_INFO_SELECTED_LIST, foodInfoSelectedList);
        args.putStringArrayList(ARG_FOOD_DISABLED_LIST, foodDisabledList);
        args.putString(ARG_OPT_POST_SUBTYPE, optPostSubtype);
        args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, optMultipleChoice);
        fragment.setArguments(args);
        return fragment;
    }


    public FoodSelectionMenuTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields stay null or false, and the tab title falls back to the
        // default.
        if (getArguments() != null) { // Seats the values of the passed parameters to the variables of the class
            mTabTitle = getArguments().getString(ARG_TAB_TITLE);
            mFoodMenuDateId = getArguments().getString(ARG_FOOD_MENU_DATE_ID);
            mFoodInfoSelectedList = (ArrayList<FoodInfo>) getArguments().getSerializable(ARG_FOOD_INFO_SELECTED_LIST);
            mFoodDisabledList = getArguments().getStringArrayList(ARG_FOOD_DISABLED_LIST);
            mOptPostSubtype = PostUtils.parsePostSubtype(getArguments().getString(ARG_OPT_POST_SUBTYPE));
            mOptMultipleChoice = getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE);
        }
    }

    // Loads the foods of the menu and passes them to the selection adapter
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.content_selection_scrollable_card, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), mLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Rebuilt from the id each time the view is created, filtered by the same post subtype the
        // parent used when it decided to show this tab.
        FoodMenuDateInfo foodMenuDateInfo = new FoodMenuDateInfo(mFoodMenuDateId);
        ArrayList<FoodInfo> foodInfoList = foodMenuDateInfo.getFoodInfoList(mOptPostSubtype);
        // The hosting activity must be a FoodSelectionActivity, or this cast throws
        // ClassCastException.
        mAdapter = new FoodUtils.FoodSelectionAdapter(getContext(), foodInfoList, (FoodSelectionActivity) getActivity(), mFoodInfoSelectedList, mFoodDisabledList, mOptMultipleChoice);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public CharSequence getPageTitle() {
        // Shows a generic menu title when no title argument was given.
        return (mTabTitle == null) ? App.getContext().getString(R.string.food_selection_menu) : mTabTitle;
    }

    /**
     * Before onCreateView, mAdapter is null and only the field is updated; onCreateView then hands
     * this list to the new adapter.
     */
    public void updateFoodInfoSelectedList(ArrayList<FoodInfo> foodInfoSelectedList){
        mFoodInfoSelectedList = foodInfoSelectedList;
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

}
