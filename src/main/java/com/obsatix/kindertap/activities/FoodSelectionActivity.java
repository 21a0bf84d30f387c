/*
 * Hosts a FoodSelectionFragment for picking foods, either a single one that returns at once or
 * several confirmed through a menu action. onCreate reads the custom titles, the preselected and
 * disabled lists, the date, the subtype and the multiple-choice flag from the intent. It hands
 * them to a fragment that is created only when none is already in the content frame.
 * onClickFoodMultipleSelection and onConfirmSingleSelection take selection events: the first keeps
 * the current selection and refreshes the title, the menu and the fragment, and the second returns
 * straight away. A pause that is not part of finishing cancels the screen.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.FoodInfo;
import com.obsatix.kindertap.fragments.FoodSelectionFragment;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FoodSelectionActivity extends AppCompatActivity {

	public static final String EXTRA_FOOD_DISABLED_LIST = "EXTRA_FOOD_DISABLED_LIST";
	/**
	 * The key string differs from the constant's name, so callers must use the constant rather
	 * than the literal.
	 */
	public static final String EXTRA_FOOD_INFO_SELECTED_LIST = "EXTRA_FOOD_SELECTED_LIST";
	public static final String EXTRA_PERSONALIZED_TITLE_NO_SELECTION = "EXTRA_PERSONALIZED_TITLE_NO_SELECTION";
	public static final String EXTRA_PERSONALIZED_TITLE_ONE_SELECTION = "EXTRA_PERSONALIZED_TITLE_ONE_SELECTION";
	public static final String EXTRA_PERSONALIZED_TITLE_N_SELECTION = "EXTRA_PERSONALIZED_TITLE_N_SELECTION";

	//Optional
	public static final String EXTRA_SELECTED_DATE = "EXTRA_SELECTED_DATE";
	public static final String EXTRA_OPT_POST_SUBTYPE = "EXTRA_OPT_POST_SUBTYPE";
	/**
	 * Defaults to false, which means single choice and no menu action.
	 */
	public static final String EXTRA_OPT_MULTIPLE_CHOICE = "EXTRA_OPT_MULTIPLE_CHOICE";

	//Used to specify the action the user have
	public static final String EXTRA_SET_ACTION_SAVE = "EXTRA_SET_ACTION_SAVE";
	/**
	 * RETURN_CANCELED_ON_PAUSE is set, to true, only by onPause; other cancel results leave it
	 * out.
	 */
	public static final String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";
	public static final String RETURN_FOOD_INFO_SELECTED_LIST = "RETURN_FOOD_INFO_SELECTED_LIST";
	private FoodSelectionFragment foodSelectionFragment;
	private ArrayList<FoodInfo> mFoodInfoSelectedList; //Stores food categories selected by the user

	private String mTitle_noSelection;   //Custom title when nothing is selected
	private String mTitle_oneSelection;  //Custom title when one food is selected
	private String mTitle_nSelection;    //Custom title when several foods are selected

	private boolean mMultipleChoice;

  /*Lifecycle*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_selection);

		//Setting intent info
		mTitle_noSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_NO_SELECTION);
		mTitle_oneSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_ONE_SELECTION);
		mTitle_nSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_N_SELECTION);
		// A missing preselection becomes an empty list so the title and menu logic start from
		// zero, while a missing disabled list stays null.
		mFoodInfoSelectedList = (getIntent().getExtras().containsKey(EXTRA_FOOD_INFO_SELECTED_LIST)) ?
				(ArrayList<FoodInfo>) getIntent().getSerializableExtra(EXTRA_FOOD_INFO_SELECTED_LIST) : new ArrayList<FoodInfo>();
		ArrayList<String> foodSelectionDisabledList = (getIntent().getExtras().containsKey(EXTRA_FOOD_DISABLED_LIST)) ?
				getIntent().getStringArrayListExtra(EXTRA_FOOD_DISABLED_LIST) : null;
		String dateSelected = getIntent().getStringExtra(EXTRA_SELECTED_DATE);
		String postSubtype = getIntent().getStringExtra(EXTRA_OPT_POST_SUBTYPE);
		mMultipleChoice = getIntent().getBooleanExtra(EXTRA_OPT_MULTIPLE_CHOICE, false);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setToolbarTitle();


		FragmentManager fragmentManager = getSupportFragmentManager();
		foodSelectionFragment = (FoodSelectionFragment) fragmentManager
				.findFragmentById(R.id.content_frame);
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// built and committed only on first creation.
		if (foodSelectionFragment == null) {
			// Create the fragment
			foodSelectionFragment = FoodSelectionFragment.newInstance(
					mFoodInfoSelectedList, foodSelectionDisabledList, dateSelected, postSubtype, mMultipleChoice);
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, foodSelectionFragment)
					.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.e("FOOD_SELECTION", "onPause");
		// Unlike the food insert screen, no extra can turn this self-cancel off.
		if (!isFinishing()) {
			LogUtils.e("FOOD_SELECTION", "Canceled onPause");
			Intent data = new Intent();
			data.putExtra(RETURN_CANCELED_ON_PAUSE, true);
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		}

	}

  /*Event catcher*/

	@Override
	public boolean onSupportNavigateUp() {
		//Return without modify
		Intent data = new Intent();
		// In multiple-choice mode the current selection goes back even on cancel; in single-choice
		// mode the result carries no list.
		if (mMultipleChoice) {
			data.putExtra(RETURN_FOOD_INFO_SELECTED_LIST, mFoodInfoSelectedList);
		}
		setResult(Activity.RESULT_CANCELED, data);
		finish();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mMultipleChoice) {
			getMenuInflater().inflate(R.menu.menu_single_action, menu);
			MenuItem action = menu.findItem(R.id.single_action);
			// The action is disabled while nothing is selected, and invalidateOptionsMenu rebuilds
			// this menu after each change so it follows the selection. Its label is Save or
			// Forward depending on EXTRA_SET_ACTION_SAVE.
			action.setEnabled(mFoodInfoSelectedList != null && mFoodInfoSelectedList.size() > 0);
			menu.findItem(R.id.single_action).setTitle(getIntent().getBooleanExtra(EXTRA_SET_ACTION_SAVE, false) ?
					R.string.action_save : R.string.action_forward);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		LogUtils.e("FOOD_SELECTION", "onOptionsItemSelected!! " + item.getItemId());
		if (id == R.id.single_action) { //Save
			onConfirmMultipleSelection();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

  /*Auxiliary*/

	private void setToolbarTitle() {
		// For example, with no custom titles and three foods selected, {{value}} in the
		// n-selection string becomes 3. A custom title is used as given, with no substitution.
		if (mFoodInfoSelectedList == null || mFoodInfoSelectedList.size() <= 0) {
			setTitle((mTitle_noSelection == null) ? getString(R.string.food_selection_no_selection) : mTitle_noSelection);
		} else if (mFoodInfoSelectedList.size() == 1) {
			setTitle((mTitle_oneSelection == null) ? getString(R.string.food_selection_one_selection) : mTitle_oneSelection);
		} else {
			setTitle((mTitle_nSelection == null) ? getString(R.string.food_selection_n_selection).replace("{{value}}", String.valueOf(mFoodInfoSelectedList.size())) : mTitle_nSelection);
		}
	}

  /*Public functions*/

	//** MULTIPLE CHOICE **//
	public void onClickFoodMultipleSelection(ArrayList<FoodInfo> foodInfoSelectedList) {
		// The selection is replaced first, then the title, the menu and the fragment's copy are
		// refreshed, so all of them read the same list.
		this.mFoodInfoSelectedList = foodInfoSelectedList;
		setToolbarTitle();
		invalidateOptionsMenu();
		foodSelectionFragment.updateFoodSelectedList(this.mFoodInfoSelectedList);
	}

	//** SINGLE CHOICE **//
	public void onConfirmSingleSelection(FoodInfo foodInfo) {
		Intent data = new Intent();
		// A single choice comes back as a one-element list under the same key as a multiple
		// choice, so callers read both the same way.
		data.putExtra(RETURN_FOOD_INFO_SELECTED_LIST, new ArrayList<>(Arrays.asList(foodInfo)));
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public void onConfirmMultipleSelection() {
		Intent data = new Intent();
		// Reached from the menu action, which exists only in multiple-choice mode and is enabled
		// only when the selection is non-empty.
		data.putExtra(RETURN_FOOD_INFO_SELECTED_LIST, mFoodInfoSelectedList);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
