/*
 * Shows a searchable list of all food documents to pick from inside FoodSelectionActivity. A live
 * query keeps a static copy of every food document's id, name and course. Each query change and
 * each edit of the search field rebuilds the adapter's list: it filters that copy by name and, for
 * snack subtypes, by course, then sorts it. The selected foods come from the arguments or from
 * updateFoodInfoSelectedList and are summarized by name above the list. The query starts in
 * onCreateView and stops in onDestroy.
 */
package com.obsatix.kindertap.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.FoodSelectionActivity;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.PageFragment;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FoodCourseUtils;
import com.obsatix.kindertap.utils.FoodUtils;
import com.obsatix.kindertap.utils.PostUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fragment for selecting food in {@link FoodSelectionActivity}
 */
public class FoodSelectionAllTabFragment extends PageFragment {

	private static final String ARG_TAB_TITLE = "ARG_TAB_TITLE";
	private static final String ARG_FOOD_INFO_SELECTED_LIST = "ARG_FOOD_INFO_SELECTED_LIST";
	private static final String ARG_FOOD_DISABLED_LIST = "ARG_FOOD_DISABLED_LIST";
	private static final String ARG_OPT_POST_SUBTYPE = "ARG_OPT_POST_SUBTYPE";
	private static final String ARG_OPT_MULTIPLE_CHOICE = "ARG_OPT_MULTIPLE_CHOICE";

	private String mTabTitle;
	/**
	 * Read from the arguments, given to the adapter when the view is created, and replaced by
	 * updateFoodInfoSelectedList.
	 */
	private ArrayList<FoodInfo> mFoodInfoSelectedList;
	private List<String> mFoodDisabledList;
	private PostUtils.PostSubtype mOptPostSubtype;
	private boolean mOptMultipleChoice;

	// Foodstuff lists
	private static List<Map<String, Object>> sFoodstuffData;

	// LiveQuery to fetch the food data
	private Query mFoodstuffLQ = null;
	/**
	 * Token returned by addChangeListener; stopping the live query needs it together with the
	 * query.
	 */
	private ListenerToken mFoodstuffLQToken = null;

	private RecyclerView mRecyclerView;
	private FoodUtils.FoodSelectionAdapter mAdapter;
	/**
	 * Null means no filter; otherwise it holds the trimmed search text.
	 */
	private CharSequence searchText = null;

	private View mDescriptionSelectedLayout;
	private TextView mDescriptionSelectedTextView;


	public FoodSelectionAllTabFragment() { }

	public static FoodSelectionAllTabFragment newInstance(String tabTitle, ArrayList<FoodInfo> foodInfoSelectedList, ArrayList<String> foodDisabledList, String postSubtype, boolean multipleChoice) {
		FoodSelectionAllTabFragment fragment = new FoodSelectionAllTabFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TAB_TITLE, tabTitle);
		args.putSerializable(ARG_FOOD_INFO_SELECTED_LIST, foodInfoSelectedList);
		args.putStringArrayList(ARG_FOOD_DISABLED_LIST, foodDisabledList);
		args.putString(ARG_OPT_POST_SUBTYPE, postSubtype);
		args.putBoolean(ARG_OPT_MULTIPLE_CHOICE, multipleChoice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mTabTitle = getArguments().getString(ARG_TAB_TITLE);
			mFoodInfoSelectedList = (ArrayList<FoodInfo>) getArguments().getSerializable(ARG_FOOD_INFO_SELECTED_LIST);
			mFoodDisabledList = getArguments().getStringArrayList(ARG_FOOD_DISABLED_LIST);
			// The subtype comes in as a string. Only SNACK_MORNING and SNACK_AFTERNOON change the
			// filtering in setFoodstuffList.
			mOptPostSubtype = PostUtils.parsePostSubtype(getArguments().getString(ARG_OPT_POST_SUBTYPE));
			mOptMultipleChoice = getArguments().getBoolean(ARG_OPT_MULTIPLE_CHOICE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.content_selection_fixed_card_with_add, container, false);

		// Selected List
		mDescriptionSelectedLayout = root.findViewById(R.id.selected_list_layout);
		mDescriptionSelectedTextView = root.findViewById(R.id.selected_list_description);

		// Search text
		EditText searchField = (EditText) root.findViewById(R.id.search_text);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters the in-memory data again; no new database query runs.
				FoodSelectionAllTabFragment.this.onSearchTextChanged(s);
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});

		// Add button
		root.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodUtils.startInsertFood(FoodSelectionAllTabFragment.this.getActivity());
			}
		});

		// RecyclerView
		mRecyclerView = root.findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(layoutManager);

		DividerItemDecoration divider = new DividerItemDecoration(getContext(), ((LinearLayoutManager) layoutManager).getOrientation());
		mRecyclerView.addItemDecoration(divider);

		// The adapter starts empty and is filled by the first live query result through
		// setFoodstuffList. The cast means the host activity must be a FoodSelectionActivity.
		mAdapter = new FoodUtils.FoodSelectionAdapter(getContext(), new ArrayList<FoodInfo>(), ((FoodSelectionActivity) getActivity()), mFoodInfoSelectedList, mFoodDisabledList, mOptMultipleChoice);
		mRecyclerView.setAdapter(mAdapter);

		// Live query
		startLQ_foodstuffData();

		return root;
	}

	@Override
	public CharSequence getPageTitle() {
		// Falls back to the generic all-foods tab title when no title was passed.
		return (mTabTitle == null) ? App.getContext().getString(R.string.food_selection_tab_all) : mTabTitle;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Live query
		stopLQ_foodstuffData();
	}


	protected void onSearchTextChanged(CharSequence s) {
		// Update Search text
		searchText = (s != null && s.toString().trim().length() > 0) ? s.toString().trim() : null;

		// Update the displayed list
		setFoodstuffList();
	}

	/**
	 * Parse {@link #sFoodstuffData}, filter it by the search text and post subtype, sort it and set it to the adapter
	 * @see #onSearchTextChanged(CharSequence)
	 */
	public void setFoodstuffList() {
		// Parse to create and set to Adapter
		ArrayList<FoodInfo> foodInfoSearchedList = new ArrayList<>();
		if (sFoodstuffData != null) {
			for (int i = 0; i < sFoodstuffData.size(); i++) {
				// Case-insensitive substring match, so "pa" matches "Pasta". While a search is
				// active, entries with no name are dropped.
				if (searchText == null || searchText.length() <= 0 ||
						(sFoodstuffData.get(i).get("name") != null && ((String) sFoodstuffData.get(i).get("name")).toLowerCase()
								.contains(searchText.toString().toLowerCase()))) {
					FoodInfo foodInfo = new FoodInfo(sFoodstuffData.get(i));
					// Avoid non-snack food when required snack
					if (mOptPostSubtype == PostUtils.PostSubtype.SNACK_MORNING || mOptPostSubtype == PostUtils.PostSubtype.SNACK_AFTERNOON) {
						// For snack subtypes, foods whose course is first course, second course or
						// side dish are left out. Any other course value stays, including null,
						// since only those three are compared.
						if (foodInfo.getFoodCourse() != FoodCourseUtils.FoodCourse.FIRST_COURSE
								&& foodInfo.getFoodCourse() != FoodCourseUtils.FoodCourse.SECOND_COURSE
								&& foodInfo.getFoodCourse() != FoodCourseUtils.FoodCourse.SIDE_DISH) {
							foodInfoSearchedList.add(foodInfo);
						}
					} else {
						foodInfoSearchedList.add(foodInfo);
					}
				}
			}
		}
		// Sorted by FoodInfo's natural ordering after filtering, so the order does not depend on
		// the query result order.
		Collections.sort(foodInfoSearchedList);
		mAdapter.setFoodInfoList(foodInfoSearchedList);
		showUpdatedSelectedList();
	}

	private void startLQ_foodstuffData() {
		// Stopping first prevents a second listener if onCreateView runs again for the same
		// fragment.
		stopLQ_foodstuffData();

		mFoodstuffLQ = QueryBuilder.select(SelectResult.expression(Meta.id), SelectResult.property("name"), SelectResult.property("course"))
				.from(DataSource.database(DatabaseUtils.getDatabase()))
				.where(Expression.property("type").equalTo(Expression.string("food")));
		mFoodstuffLQToken = mFoodstuffLQ.addChangeListener(new QueryChangeListener() {
			@Override
			public void changed(QueryChange change) {
				// Stored in the static field even when the fragment is detached, so the next
				// setFoodstuffList call uses the latest results. Being static, it is shared by
				// every instance of this fragment.
				sFoodstuffData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "food");
				// Without an activity the views cannot be updated, so only the cached data is
				// refreshed.
				if (FoodSelectionAllTabFragment.this.getActivity() == null) { return; }
				setFoodstuffList();
			}
		});
		DatabaseUtils.startLiveQuery(mFoodstuffLQ);
	}
	private void stopLQ_foodstuffData() { DatabaseUtils.stopLiveQuery(mFoodstuffLQ, mFoodstuffLQToken); }


	private void showUpdatedSelectedList() {
		// The summary is hidden and its text cleared when the selected list is null or empty.
		if (mFoodInfoSelectedList != null && mFoodInfoSelectedList.size() > 0) {
			mDescriptionSelectedTextView.setText(FoodUtils.getFoodstuffNames(mFoodInfoSelectedList));
			mDescriptionSelectedLayout.setVisibility(View.VISIBLE);
		} else {
			mDescriptionSelectedTextView.setText("");
			mDescriptionSelectedLayout.setVisibility(View.GONE);
		}
	}


	public void updateFoodInfoSelectedList(ArrayList<FoodInfo> foodInfoSelectedList) {
		mFoodInfoSelectedList = foodInfoSelectedList;
		// The views and the adapter are null until onCreateView runs, so this may be called before
		// the view exists and only stores the list.
		if (mDescriptionSelectedTextView != null && mDescriptionSelectedLayout != null) {
			showUpdatedSelectedList();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
