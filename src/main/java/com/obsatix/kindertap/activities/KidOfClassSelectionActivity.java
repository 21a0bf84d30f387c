/*
 * Hosts KidOfClassSelectionFragment so the user can pick one or several kids, then returns the
 * chosen ids to the caller as an activity result. onCreate reads the candidate, preselected and
 * disabled id lists, option flags and custom titles from the intent. It adds the fragment only
 * when none is already in content_frame. Selection changes arrive through
 * onClickKidMultipleSelection, which refreshes the title, the menu action and the fragment. The
 * menu action returns the list with RESULT_OK, and onConfirmSingleSelection returns a single id.
 * EXTRA_PARAM_1 and EXTRA_PARAM_2 are echoed back in every result, and the activity cancels itself
 * when paused without finishing.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.fragments.KidOfClassSelectionFragment;
import com.obsatix.kindertap.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KidOfClassSelectionActivity extends AppCompatActivity {

    public static final String TAG = "KidOfClassSelectionActivity";

    // configuration of dialog
    private String mTitle_noSelection;
    /**
     * Optional titles supplied by the caller; null falls back to a string resource. In the
     * n-selection title, {{value}} is replaced by the selected count.
     */
    private String mTitle_oneSelection;
    private String mTitle_nSelection;

    // configuration of selected keys
    public static final String EXTRA_SET_ACTION_SAVE = "EXTRA_SET_ACTION_SAVE";
    /**
     * Read only in multiple-choice mode to label the menu action. They are checked in the order
     * save, apply, forward, and with none set the label is forward.
     */
    public static final String EXTRA_SET_ACTION_APPLY = "EXTRA_SET_ACTION_APPLY";
    public static final String EXTRA_SET_ACTION_FORWARD = "EXTRA_SET_ACTION_FORWARD";

    public static final String EXTRA_PERSONALIZED_TITLE_NO_SELECTION = "EXTRA_PERSONALIZED_TITLE_NO_SELECTION";
    public static final String EXTRA_PERSONALIZED_TITLE_ONE_SELECTION = "EXTRA_PERSONALIZED_TITLE_ONE_SELECTION";
    public static final String EXTRA_PERSONALIZED_TITLE_N_SELECTION = "EXTRA_PERSONALIZED_TITLE_N_SELECTION";

    // inputs
    public static final String EXTRA_KID_LIST = "EXTRA_KID_LIST";
    public static final String EXTRA_KID_SELECTED_LIST = "EXTRA_KID_SELECTED_LIST";
    public static final String EXTRA_KID_DISABLED_LIST = "EXTRA_KID_DISABLED_LIST";
    /**
     * Defaults when an option is absent: hiding disabled kids and grouping by attendances are
     * true, while multiple choice, the media policy check and empty selection are false.
     */
    public static final String EXTRA_OPT_HIDE_DISABLED_KIDS = "EXTRA_OPT_HIDE_DISABLED_KIDS";
    public static final String EXTRA_OPT_GROUP_BY_ATTENDANCES = "EXTRA_OPT_GROUP_BY_ATTENDANCES";
    public static final String EXTRA_OPT_MULTIPLE_CHOICE = "EXTRA_OPT_MULTIPLE_CHOICE";
    public static final String EXTRA_OPT_CHECK_MEDIA_POLICY = "EXTRA_OPT_CHECK_MEDIA_POLICY";
    public static final String EXTRA_OPT_ALLOW_EMPTY_SELECTION = "EXTRA_OPT_ALLOW_EMPTY_SELECTION";

    /**
     * Never interpreted here; they are copied unchanged into RETURN_PARAM_1 and RETURN_PARAM_2 of
     * every result the activity sets.
     */
    public static final String EXTRA_PARAM_1 = "EXTRA_PARAM_1";
    public static final String EXTRA_PARAM_2 = "EXTRA_PARAM_2";

    // output
    public static final String RETURN_KID_SELECTED_LIST = "RETURN_KID_SELECTED_LIST";
    public static final String RETURN_PARAM_1 = "RETURN_PARAM_1";
    public static final String RETURN_PARAM_2 = "RETURN_PARAM_2";
    /**
     * Put only on the result produced by onPause, which lets a caller tell that cancellation apart
     * from the up button.
     */
    public static final String RETURN_CANCELED_ON_PAUSE = "RETURN_CANCELED_ON_PAUSE";

    private boolean mMultipleChoice;
    private boolean mCheckMediaPolicy;
    private boolean mAllowEmptySelection;
    /**
     * Current selection. It starts from EXTRA_KID_SELECTED_LIST or null, and each
     * onClickKidMultipleSelection replaces it. It is cast to ArrayList whenever it goes into a
     * result or into the fragment.
     */
    private List<String> mKidSelectedList;

    private String mParam1;
    private String mParam2;

    /**
     * Example: 3 selected gives the n title with {{value}} set to 3, and 1 selected gives the
     * one-selection title. With 0 or null, the title is the n title showing 0 if empty selection
     * is allowed, otherwise the no-selection title.
     */
    private void setToolbarTitle() {
        if (mKidSelectedList != null && mKidSelectedList.size() > 0) {
            if(mKidSelectedList.size() == 1){
                setTitle(mTitle_oneSelection != null ?
                        mTitle_oneSelection : getString(R.string.kid_of_class_selection_one_selection_title_activity));
            } else {
                setTitle((mTitle_nSelection != null ?
                        mTitle_nSelection : getString(R.string.kid_of_class_selection_n_selection_title_activity))
                        .replace("{{value}}", String.valueOf(mKidSelectedList.size())));
            }
        } else {
            if(mAllowEmptySelection){
                setTitle((mTitle_nSelection != null ?
                        mTitle_nSelection : getString(R.string.kid_of_class_selection_n_selection_title_activity))
                        .replace("{{value}}", String.valueOf(0)));
            } else {
                setTitle(mTitle_noSelection != null ?
                        mTitle_noSelection : getString(R.string.kid_of_class_selection_no_selection_title_activity));
            }
        }
    }

    private KidOfClassSelectionFragment kidOfClassSelectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_of_class_selection);

        mTitle_noSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_NO_SELECTION);
        mTitle_oneSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_ONE_SELECTION);
        mTitle_nSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_N_SELECTION);

        // The launching intent must carry extras. Each list is null when its key is missing.
        ArrayList<String> kidList =
                getIntent().getExtras().containsKey(EXTRA_KID_LIST) ?
                getIntent().getStringArrayListExtra(EXTRA_KID_LIST) : null;

        mKidSelectedList =
                getIntent().getExtras().containsKey(EXTRA_KID_SELECTED_LIST) ?
                getIntent().getStringArrayListExtra(EXTRA_KID_SELECTED_LIST) : null;

        ArrayList<String> disabledKidList =
                getIntent().getExtras().containsKey(EXTRA_KID_DISABLED_LIST) ?
                getIntent().getStringArrayListExtra(EXTRA_KID_DISABLED_LIST) : null;

        boolean hideDisabledKids =
                getIntent().getBooleanExtra(EXTRA_OPT_HIDE_DISABLED_KIDS, true);

        boolean groupByAttendances =
                getIntent().getBooleanExtra(EXTRA_OPT_GROUP_BY_ATTENDANCES, true);
        mMultipleChoice = getIntent().getBooleanExtra(EXTRA_OPT_MULTIPLE_CHOICE, false);

        mCheckMediaPolicy = getIntent().getBooleanExtra(EXTRA_OPT_CHECK_MEDIA_POLICY, false);
        mAllowEmptySelection = getIntent().getBooleanExtra(EXTRA_OPT_ALLOW_EMPTY_SELECTION, false);

        mParam1 = getIntent().getStringExtra(EXTRA_PARAM_1);
        mParam2 = getIntent().getStringExtra(EXTRA_PARAM_2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setToolbarTitle();

        // After recreation the fragment manager has already restored the fragment into
        // content_frame, so a new one, built from the intent values, is created and committed only
        // on first launch.
        kidOfClassSelectionFragment = (KidOfClassSelectionFragment)
                getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (kidOfClassSelectionFragment == null) {
            kidOfClassSelectionFragment = KidOfClassSelectionFragment.newInstance(
                    kidList, ((ArrayList<String>) mKidSelectedList), disabledKidList,
                    hideDisabledKids, groupByAttendances, mMultipleChoice, mCheckMediaPolicy);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, kidOfClassSelectionFragment)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing for any reason other than finishing cancels the selection and closes the
        // activity, with RETURN_CANCELED_ON_PAUSE set and no selection list returned.
        if(!isFinishing()){
            LogUtils.e(TAG, "Canceled onPause");
            Intent intent = new Intent();
            intent.putExtra(RETURN_CANCELED_ON_PAUSE, true);
            intent.putExtra(RETURN_PARAM_1, mParam1);
            intent.putExtra(RETURN_PARAM_2, mParam2);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent();
        // Up returns RESULT_CANCELED, but in multiple-choice mode it still carries the current
        // selection, so the caller can read it even though the user did not confirm.
        if(mMultipleChoice) {
            intent.putStringArrayListExtra(RETURN_KID_SELECTED_LIST, (ArrayList<String>) mKidSelectedList);
        }
        intent.putExtra(RETURN_PARAM_1, mParam1);
        intent.putExtra(RETURN_PARAM_2, mParam2);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(mMultipleChoice) {
            getMenuInflater().inflate(R.menu.menu_single_action, menu);
            // The action is disabled while nothing is selected unless empty selection is allowed.
            // onClickKidMultipleSelection calls invalidateOptionsMenu, so this check runs again
            // after each change.
            menu.findItem(R.id.single_action).setEnabled(
                    mAllowEmptySelection || (mKidSelectedList != null && mKidSelectedList.size() > 0));
            if(getIntent().getBooleanExtra(EXTRA_SET_ACTION_SAVE, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_save);
            } else if(getIntent().getBooleanExtra(EXTRA_SET_ACTION_APPLY, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_apply);
            } else if(getIntent().getBooleanExtra(EXTRA_SET_ACTION_FORWARD, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_forward);
            } else {
                menu.findItem(R.id.single_action).setTitle(R.string.action_forward);
            }
        }
        // In single-choice mode no menu is inflated, and confirmation comes only through
        // onConfirmSingleSelection.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LogUtils.e(TAG, "onOptionsItemSelected!! " + item.getItemId());

        if(id == R.id.single_action){
            onConfirmMultipleSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list is stored first so that setToolbarTitle and the menu rebuild both see the new
     * count, and only then is it pushed back to the fragment.
     */
    public void onClickKidMultipleSelection(List<String> kidSelectedList){
        mKidSelectedList = kidSelectedList;
        setToolbarTitle();
        invalidateOptionsMenu();
        kidOfClassSelectionFragment.updateKidSelectedList(kidSelectedList);
    }

    /**
     * Wraps the single id in a one-element list, so callers read RETURN_KID_SELECTED_LIST the same
     * way in both modes.
     */
    public void onConfirmSingleSelection(String kidId) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RETURN_KID_SELECTED_LIST,
                new ArrayList<>(Arrays.asList(kidId)));
        intent.putExtra(RETURN_PARAM_1, mParam1);
        intent.putExtra(RETURN_PARAM_2, mParam2);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * When empty selection is allowed and nothing was preselected or changed, the returned list is
     * null. A list received from the fragment must be an ArrayList for the cast to succeed.
     */
    public void onConfirmMultipleSelection() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RETURN_KID_SELECTED_LIST, (ArrayList<String>) mKidSelectedList);
        intent.putExtra(RETURN_PARAM_1, mParam1);
        intent.putExtra(RETURN_PARAM_2, mParam2);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
