/*
 * Provides an abstract base screen that lists SelectionRowInfo rows, lets the user pick one row
 * (returned at once) or toggle several (confirmed from the action bar), and hands the picks back
 * to the caller as result extras. The caller sets it up through intent extras: preselected,
 * disabled and hidden rows, custom titles, the action label and the choice mode. Subclasses feed
 * rows through setSelectionRowInfoList and answer the search, paging, add, retry, long click and
 * more-button hooks. mSelectedList is shared state: click handlers change it, both adapters and
 * the menu read it, and onClickRowMultipleSelection refreshes the title, menu and rows after each
 * change. A subclass must assign layout_to_inflate before calling super.onCreate, and must not
 * call setSelectionRowInfoList before onCreate has built the adapter.
 */
package com.obsatix.kindertap.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base abstract activity class for add a selection system
 *
 */

public abstract class SelectionActivity extends AppCompatActivity {

    /**
     * Opaque caller values that each of the three result methods here copies back unchanged as
     * RETURN_PARAM_1 and RETURN_PARAM_2, or as null when they were not given.
     */
    public static final String EXTRA_PARAM_1	= "EXTRA_PARAM_1";
    public static final String EXTRA_PARAM_2	= "EXTRA_PARAM_2";

    /**
     * Flags that pick the opening transition; when both are true, the forward one wins because it
     * is checked first.
     */
    public static final String EXTRA_ACTIVITY_ANIMATE_FORWARD     = "EXTRA_ACTIVITY_ANIMATE_FORWARD";
    public static final String EXTRA_ACTIVITY_ANIMATE_BACK        = "EXTRA_ACTIVITY_ANIMATE_BACK";

    /**
     * Optional custom toolbar titles; a null extra falls back to a string resource, and in the
     * N-selection title the text "{{value}}" is replaced with the current selection count.
     */
    public static final String EXTRA_PERSONALIZED_TITLE_SINGLE_SELECTION  = "EXTRA_PERSONALIZED_TITLE_SINGLE_SELECTION";
    public static final String EXTRA_PERSONALIZED_TITLE_NO_SELECTION      = "EXTRA_PERSONALIZED_TITLE_NO_SELECTION";
    public static final String EXTRA_PERSONALIZED_TITLE_ONE_SELECTION     = "EXTRA_PERSONALIZED_TITLE_ONE_SELECTION";
    public static final String EXTRA_PERSONALIZED_TITLE_N_SELECTION       = "EXTRA_PERSONALIZED_TITLE_N_SELECTION";
    /**
     * Boolean options read once in onCreate and never read from the intent again, so changing them
     * later on the intent has no effect.
     */
    public static final String EXTRA_OPT_MULTIPLE_CHOICE                  = "EXTRA_OPT_MULTIPLE_CHOICE";
    public static final String EXTRA_OPT_ALLOW_EMPTY_SELECTION            = "EXTRA_OPT_ALLOW_EMPTY_SELECTION";
    /**
     * When true, onCreate looks up selected_recycler_view and selected_list_layout in the inflated
     * views and shows the horizontal strip of chosen rows.
     */
    public static final String EXTRA_SHOW_SELECTED_LIST                   = "EXTRA_SHOW_SELECTED_LIST";
    /**
     * Labels for the single action button in multiple-choice mode, checked in the order save,
     * apply, forward, add, with apply as the fallback; REMOVE is only looked at in single-choice
     * mode.
     */
    public static final String EXTRA_SET_ACTION_SAVE                      = "EXTRA_SET_ACTION_SAVE";
    public static final String EXTRA_SET_ACTION_APPLY                     = "EXTRA_SET_ACTION_APPLY";
    public static final String EXTRA_SET_ACTION_FORWARD                   = "EXTRA_SET_ACTION_FORWARD";
    public static final String EXTRA_SET_ACTION_ADD                       = "EXTRA_SET_ACTION_ADD";
    public static final String EXTRA_SET_ACTION_REMOVE                    = "EXTRA_SET_ACTION_REMOVE";
    /**
     * Each of the three lists (selected, disabled, hidden) can come as plain IDs or as full rows;
     * when both forms are given and the row list is non-empty, the row list replaces the one built
     * from IDs.
     */
    public static final String EXTRA_SELECTED_ROW_LIST                    = "EXTRA_SELECTED_ROW_LIST";
    public static final String EXTRA_SELECTED_ID_LIST                     = "EXTRA_SELECTED_ID_LIST";
    public static final String EXTRA_DISABLED_ROW_LIST                    = "EXTRA_DISABLED_ROW_LIST";
    public static final String EXTRA_DISABLED_ID_LIST                     = "EXTRA_DISABLED_ID_LIST";
    public static final String EXTRA_HIDED_ROW_LIST                       = "EXTRA_HIDED_ROW_LIST";
    public static final String EXTRA_HIDED_ID_LIST                        = "EXTRA_HIDED_ID_LIST";
    /**
     * Skips sorting in setSelectionRowInfoList, so rows keep the order the subclass supplied.
     */
    public static final String EXTRA_SORT_DISABLED                        = "EXTRA_SORT_DISABLED";

    /**
     * Result extra keys; the ID and row lists keep the same order, so entry i of one matches entry
     * i of the other.
     */
    public static final String RETURN_PARAM_1               = "RETURN_PARAM_1";
    public static final String RETURN_PARAM_2               = "RETURN_PARAM_2";
    public static final String RETURN_SELECTED_ROW_LIST     = "RETURN_SELECTED_ROW_LIST";
    public static final String RETURN_SELECTED_ID_LIST      = "RETURN_SELECTED_ID_LIST";

    /**
     * Timer for introduce a delay before perform the search after next character typed
     */
    private Timer mTextChangeDelayTimer;
    /**
     * Quiet time after the last keystroke before onSearchTextChanged runs. Typing three characters
     * 300 ms apart cancels two pending timers, and the search fires once, 1000 ms after the third
     * character.
     */
    private static final long TEXT_CHANGE_DELAY_MS = 1000;

    //Parametrizable fields
    private boolean mCancelOnPause                      = false;
    /**
     * Read in onCreate after setContentView, so a subclass must assign it before calling
     * super.onCreate; it also decides whether the search box and add button are wired and whether
     * nested scrolling is turned off.
     */
    public  int layout_to_inflate                       = R.layout.content_selection_scrollable_card;
    /**
     * Read in each SelectionViewHolder constructor, so a change only reaches row views created
     * afterwards.
     */
    public  boolean showMenuMoreButton                  = false;

    //Main UI
    private View                            mEmptyLayout;
    /**
     * The empty and error layouts may be absent from the inflated content; every use of either
     * field checks for null first.
     */
    private View                            mErrorLayout;
    private View                            mLoadingLayout;
    /**
     * Protected so subclasses can reach the result list and its paging listener directly.
     */
    protected RecyclerView                  mRecyclerView;
    private SelectionAdapter                mAdapter;
    protected EndlessRecyclerViewScrollListener mScrollListener;

    /**
     * The personalized title in custom mode
     */
    private String mTitle_singleSelection;
    /**
     * Each of these stays null when its extra is missing, which makes setToolbarTitle use the
     * matching string resource.
     */
    private String mTitle_noSelection;
    private String mTitle_oneSelection;
    private String mTitle_nSelection;

    private String mTitle;
    /**
     * Optional parameter that set the mode to MULTIPLE CHOICE
     */
    private boolean mOptMultipleChoice = false;


    /**
     * Optional parameter that allow empty selection on multiple choice mode
     */
    private boolean mOptAllowEmptySelection = false;

    /**
     * Optional parameter that show the selected list row on multiple choice mode
     */
    private boolean mShowSelectedList = false;

    /**
     * List of selected items passed to the activity
     */
    protected ArrayList<SelectionRowInfo> mSelectedList;

    /**
     * List of disabled items passed to the activity
     */
    private ArrayList<SelectionRowInfo> mDisabledList;

    /**
     * List of hided items passed to the activity
     */
    private ArrayList<SelectionRowInfo> mHidedList;

    //Selected List UI
    protected RecyclerView                  mSelectedRecyclerView;
    /**
     * Created only when mShowSelectedList is true and null otherwise, which is why
     * onClickRowMultipleSelection checks that flag before using it.
     */
    private SelectedAdapter                 mSelectedAdapter;

    /**
     * Cancel the activity when paused and not in finishing state
     *
     * @param cancelOnPause
     */
    protected void setCancelOnPause(boolean cancelOnPause) {
        // onCreate sets this to true, so a subclass that wants the screen to survive going to the
        // background must call this with false after super.onCreate.
        mCancelOnPause = cancelOnPause;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the selection is saved; disabled and hidden rows are rebuilt from the intent on
        // each onCreate, while the selection is restored from here so toggles made before a
        // rotation are kept.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("mSelectedList", mSelectedList);
    }

    @Override
    protected void onDestroy() {
        // The last search delay would otherwise still fire on the closed screen.
        if (mTextChangeDelayTimer != null) {
            mTextChangeDelayTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before the ViewStub lookup below, because the stub lives in
        // activity_selection.
        setContentView(R.layout.activity_selection);

        //Optional animation
        if (getIntent().getBooleanExtra(EXTRA_ACTIVITY_ANIMATE_FORWARD, false)) {
            // overridePendingTransition right after creation replaces the default opening
            // animation for this screen.
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else if (getIntent().getBooleanExtra(EXTRA_ACTIVITY_ANIMATE_BACK, false)) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        //Set personalized title
        mTitle_singleSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_SINGLE_SELECTION);
        mTitle_noSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_NO_SELECTION);
        mTitle_oneSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_ONE_SELECTION);
        mTitle_nSelection = getIntent().getStringExtra(EXTRA_PERSONALIZED_TITLE_N_SELECTION);

        //Set mSelectedList from extras or restore
        if (savedInstanceState != null) {
            // When restoring, the intent's selected ID and row extras are ignored entirely, so a
            // selection emptied by the user is not refilled with the caller's preselection.
            mSelectedList = savedInstanceState.getParcelableArrayList("mSelectedList");
        } else {
            //From ID list (more simple and reduced)
            ArrayList<String> mSelectedIdList = null;
            // containsKey is checked first so a missing extra leaves the list null instead of
            // reading an absent value.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_SELECTED_ID_LIST)) {
                mSelectedIdList = getIntent().getStringArrayListExtra(EXTRA_SELECTED_ID_LIST);
            }

            // An empty ID list leaves mSelectedList null. Rows built here carry only an id, and
            // bindRow and onClick match them against adapter rows with contains, so the match
            // rests on SelectionRowInfo.equals.
            if (mSelectedIdList != null && mSelectedIdList.size() > 0) {
                mSelectedList = new ArrayList<>();
                for (String selectedId: mSelectedIdList) {
                    mSelectedList.add(new SelectionRowInfo(selectedId));
                }
            }

            //From Selected row list
            ArrayList<SelectionRowInfo> mSelectedRowInfoList = null;
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_SELECTED_ROW_LIST)) {
                mSelectedRowInfoList = (ArrayList<SelectionRowInfo>) getIntent().getSerializableExtra(EXTRA_SELECTED_ROW_LIST);
            }

            // A non-empty row list replaces any ID-built list and drops duplicates by equals; an
            // input of A, B, A gives A, B.
            if (mSelectedRowInfoList != null && mSelectedRowInfoList.size() > 0) {
                mSelectedList = new ArrayList<>();
                for (SelectionRowInfo mSelectedRowInfo: mSelectedRowInfoList) {
                    if (!mSelectedList.contains(mSelectedRowInfo)) {
                        mSelectedList.add(mSelectedRowInfo);
                    }
                }
            }
        }

        //Set mDisabledList from extras
        //From ID list (more simple and reduced)
        ArrayList<String> mDisabledIdList = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_DISABLED_ID_LIST)) {
            mDisabledIdList = getIntent().getStringArrayListExtra(EXTRA_DISABLED_ID_LIST);
        }

        // Same pattern as the selected list: IDs first, then a non-empty row list overrides them.
        if (mDisabledIdList != null && mDisabledIdList.size() > 0) {
            mDisabledList = new ArrayList<>();
            for (String disabledId: mDisabledIdList) {
                mDisabledList.add(new SelectionRowInfo(disabledId));
            }
        }

        //From disabled row list
        ArrayList<SelectionRowInfo> mDisabledRowInfoList = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_DISABLED_ROW_LIST)) {
            mDisabledRowInfoList = (ArrayList<SelectionRowInfo>) getIntent().getSerializableExtra(EXTRA_DISABLED_ROW_LIST);
        }

        // Disabled rows are greyed out in bindRow and ignore taps in onClick, unless they are also
        // selected, since the selected check comes first.
        if (mDisabledRowInfoList != null && mDisabledRowInfoList.size() > 0) {
            mDisabledList = new ArrayList<>();
            for (SelectionRowInfo mDisabledRowInfo: mDisabledRowInfoList) {
                if (!mDisabledList.contains(mDisabledRowInfo)) {
                    mDisabledList.add(mDisabledRowInfo);
                }
            }
        }

        //Set mHidedList from extras
        //From ID list (more simple and reduced)
        ArrayList<String> mHidedIdList = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_HIDED_ID_LIST)) {
            mHidedIdList = getIntent().getStringArrayListExtra(EXTRA_HIDED_ID_LIST);
        }

        // Hidden rows are removed by equals from every list passed to setSelectionRowInfoList.
        if (mHidedIdList != null && mHidedIdList.size() > 0) {
            mHidedList = new ArrayList<>();
            for (String hidedId: mHidedIdList) {
                mHidedList.add(new SelectionRowInfo(hidedId));
            }
        }

        //From hided row list
        ArrayList<SelectionRowInfo> mHidedRowInfoList = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_HIDED_ROW_LIST)) {
            mHidedRowInfoList = (ArrayList<SelectionRowInfo>) getIntent().getSerializableExtra(EXTRA_HIDED_ROW_LIST);
        }

        // Duplicates are skipped here too; removeAll would drop every equal row anyway, so this
        // only keeps the list short.
        if (mHidedRowInfoList != null && mHidedRowInfoList.size() > 0) {
            mHidedList = new ArrayList<>();
            for (SelectionRowInfo mHiderRowInfo: mHidedRowInfoList) {
                if (!mHidedList.contains(mHiderRowInfo)) {
                    mHidedList.add(mHiderRowInfo);
                }
            }
        }

        //Optional parameter
        mOptMultipleChoice = getIntent().getBooleanExtra(EXTRA_OPT_MULTIPLE_CHOICE, false);
        // Affects only multiple-choice mode: it enables the action button with nothing selected
        // and switches the empty-state title to the N-selection title with 0.
        mOptAllowEmptySelection = getIntent().getBooleanExtra(EXTRA_OPT_ALLOW_EMPTY_SELECTION, false);
        mShowSelectedList = getIntent().getBooleanExtra(EXTRA_SHOW_SELECTED_LIST, false);

        //Content
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        // The stub is replaced by the layout named in layout_to_inflate, so every findViewById
        // below searches that content as well as the base layout.
        stub.setLayoutResource(layout_to_inflate);
        stub.inflate();

        //Cancel when app goes to background
        setCancelOnPause(true);

        //Set personalized title from extras (in custom mode) or from resources
        setToolbarTitle();

        //Enable back button from toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is routed through onSupportNavigateUp, which treats it like back.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //If add button and search is needed
        if (layout_to_inflate == R.layout.content_selection_fixed_card_with_add
                || layout_to_inflate == R.layout.content_selection_fixed_card_without_add) {

            //Search text
            EditText searchText = findViewById(R.id.search_text);
            // Only the two fixed-card layouts are known to hold search_text and add_button, so
            // this wiring is limited to them.
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Restart time delay (for avoid make lot of searches if user is typing many characters fast)
                    if (mTextChangeDelayTimer != null) {
                        // Cancelling the pending timer keeps only the latest keystroke's search;
                        // without it each earlier keystroke would fire its own search as well.
                        mTextChangeDelayTimer.cancel();
                    }
                    // A fresh Timer is created each time because a cancelled java.util.Timer
                    // refuses new tasks.
                    mTextChangeDelayTimer = new Timer();
                    mTextChangeDelayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread, so the hook is posted
                            // to the UI thread before it runs.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onSearchTextChanged(s);
                                }
                            });
                        }
                    }, TEXT_CHANGE_DELAY_MS);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            //Add button
            findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onAddItem is an empty hook here; only subclasses give the add button a
                    // behavior.
                    onAddItem();
                }
            });
        }


        // Empty layout access and reset
        mEmptyLayout = findViewById(R.id.empty_layout);

        if (mEmptyLayout != null) {
            // Forces the empty layout to wrap its content whatever height the layout file gives
            // it.
            mEmptyLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Set default message
            TextView descriptionTextView = mEmptyLayout.findViewById(R.id.empty_description);
            // Sets the default "no results" text; a subclass can replace it after super.onCreate
            // returns.
            String description = App.getContext().getString(R.string.translate_no_results);
            descriptionTextView.setText(description);
        }

        // Error layout access and reset
        mErrorLayout = findViewById(R.id.error_layout);
        if (mErrorLayout != null) {
            // The error layout gets the same wrap-content reset as the empty layout.
            mErrorLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            View mErrorButton;
            mErrorButton = mErrorLayout.findViewById(R.id.error_button);
            mErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button only calls onUpdateSearch; hiding the error is left to
                    // showLoading or the next setSelectionRowInfoList.
                    onUpdateSearch();
                }
            });
        }

        // Loading layout access
        mLoadingLayout = findViewById(R.id.loading_layout);

        // Recycler View for search results
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // The same layout manager is handed to the scroll listener below, which needs it to track
        // the visible positions.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // ItemDecoration for set the row divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, mLayoutManager.getOrientation());
        // Dividers follow the list's vertical orientation, taken from the layout manager.
        mRecyclerView.addItemDecoration(itemDecoration);

        //Disable nested scroll if is inside a scrollable view
        if (layout_to_inflate == R.layout.content_selection_scrollable_card) {
            // In the scrollable card the list sits inside a scrolling parent, so nested scrolling
            // is turned off and the parent scrolls the rows.
            ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        }

        // Search recycler view adapter
        mAdapter = new SelectionAdapter(this);
        // The adapter starts empty, and rows appear only after a subclass calls
        // setSelectionRowInfoList.
        mRecyclerView.setAdapter(mAdapter);

        // Scroll listener for paging
        final Context activity = this;
        // Paging requests from the listener are forwarded unchanged to onAttemptLoadMore, which
        // subclasses override to fetch the next page.
        mScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                onAttemptLoadMore(page, totalItemsCount, view);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // super is called first so the base listener still receives the scroll state
                // before the keyboard is hidden.
                super.onScrollStateChanged(recyclerView, newState);
                // Hide keyboard when scroll
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The captured context is this activity, so the cast always succeeds.
                    AppUtils.hideKeyboard((Activity) activity);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        //Inflate selected list if exists
        if (mShowSelectedList) {
            // The strip lays out the chosen rows horizontally and is made visible only in this
            // branch.
            mSelectedRecyclerView = findViewById(R.id.selected_recycler_view);
            LinearLayoutManager mSelectedLayoutManager = new LinearLayoutManager(this);
            mSelectedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSelectedRecyclerView.setLayoutManager(mSelectedLayoutManager);
            findViewById(R.id.selected_list_layout).setVisibility(View.VISIBLE);

            // Selected recycler view adapter
            mSelectedAdapter = new SelectedAdapter(this, (mSelectedList == null ? new ArrayList<SelectionRowInfo>() : mSelectedList));
            // The adapter keeps its own copy of the selection, empty when mSelectedList is null,
            // so later changes reach it only through setSelectedRowInfoList.
            mSelectedRecyclerView.setAdapter(mSelectedAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The isFinishing check avoids a second back press when a result method has already called
        // finish(). A configuration change recreates the screen instead, with its saved selection.
        if (mCancelOnPause && !isFinishing() && !isChangingConfigurations()) {
            // No result has been set on this path unless a result method already ran, so the
            // caller receives RESULT_CANCELED.
            onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up action as handled after it is treated like back.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action stays enabled when empty selection is allowed or at least one row is
        // selected: with empty not allowed, 0 selected disables it and 2 selected enables it.
        // invalidateOptionsMenu in onClickRowMultipleSelection reruns this method after each
        // toggle.
        if (mOptMultipleChoice) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_single_action, menu);

            //Enabled if not empty allowed and more than zero selected items or always if empty allowed
            menu.findItem(R.id.single_action).setEnabled( (!mOptAllowEmptySelection && mSelectedList != null && mSelectedList.size() > 0) || mOptAllowEmptySelection );

            //Set title
            if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_SAVE, false)) {
                // Label extras are tested in a fixed order, so if several are true, the first one
                // in this chain sets the title.
                menu.findItem(R.id.single_action).setTitle(R.string.action_save);
            } else if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_APPLY, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_apply);
            } else if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_FORWARD, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_forward);
            } else if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_ADD, false)) {
                menu.findItem(R.id.single_action).setTitle(R.string.action_add);
            } else {
                // Apply is the default label when no label extra is set.
                menu.findItem(R.id.single_action).setTitle(R.string.action_apply);
            }
        } else {
            // In single-choice mode the menu exists only with the REMOVE extra; otherwise no item
            // is added, and a tap on a row is the only way to return a result.
            if (getIntent().getBooleanExtra(EXTRA_SET_ACTION_REMOVE, false)) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.menu_single_action, menu);

                //Always enabled
                menu.findItem(R.id.single_action).setEnabled(true);

                //Set title
                menu.findItem(R.id.single_action).setTitle(R.string.action_remove);
            }
        }
        // Returning true shows the menu, even when it has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both modes use the same single_action id, so the mode flag decides whether a tap
        // confirms the selection or removes it.
        int id = item.getItemId();

        // Only for multi selection
        if (mOptMultipleChoice) {
            if (id == R.id.single_action) {
                // The live mSelectedList is passed, which may be null when nothing was preselected
                // or toggled and empty selection is allowed.
                onConfirmMultipleSelection(mSelectedList);
                return true;
            }
        } else {
            // Only for single selection
            if (id == R.id.single_action) {
                onConfirmRemoveSelection();
                return true;
            }
        }

        // Other ids, such as those added by subclasses, fall through to the platform handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for the more button on an enabled row; it runs only when showMenuMoreButton made the
     * button visible.
     */
    protected void onMenuMoreClick(View clickedView, SelectionRowInfo selectionRowInfo) {}

    // ------------------------------------------------------------------------------------
    // ---------------------------------- Logic methods -----------------------------------
    // ------------------------------------------------------------------------------------


    /**
     * Activity behavior when only a selected item is confirmed
     *
     * @param selectionRowInfo
     */
    protected void onConfirmSingleSelection(SelectionRowInfo selectionRowInfo) {
        // Default single-choice behavior; subclasses can override it to act on the row before, or
        // instead of, returning it.
        returnIntentWithSingleSelectionAndFinish(selectionRowInfo);
    }


    /**
     * Return single selection and finish activity
     * Return the selected item id and selected row info in an intent (RETURN_SELECTED_ID_LIST and RETURN_SELECTED_ROW_LIST extras), and the final resultCode
     *
     * IMPORTANT, by default return item id and SelectionRowInfo.
     * You can overwrite this function in child activity for send parameters to parent activity
     *
     * @param mSelectionRowInfo
     */
    protected void returnIntentWithSingleSelectionAndFinish(SelectionRowInfo mSelectionRowInfo) {
        Intent returnIntent = new Intent();
        // Both result lists have exactly one element, the tapped row's id and the row itself, so
        // callers can read the multiple-choice and single-choice results the same way.
        returnIntent.putStringArrayListExtra(RETURN_SELECTED_ID_LIST, new ArrayList<>(Arrays.asList(mSelectionRowInfo.id)));
        // putParcelableArrayListExtra requires Parcelable elements, so SelectionRowInfo must
        // implement Parcelable for this to compile.
        returnIntent.putParcelableArrayListExtra(RETURN_SELECTED_ROW_LIST, new ArrayList<>(Arrays.asList(mSelectionRowInfo)));
        returnIntent.putExtra(RETURN_PARAM_1, getIntent().getStringExtra(EXTRA_PARAM_1));
        returnIntent.putExtra(RETURN_PARAM_2, getIntent().getStringExtra(EXTRA_PARAM_2));
        // RESULT_OK is set before finish so the caller receives it; finish also makes isFinishing
        // true, which stops onPause from pressing back again.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Activity behavior when multiple item are confirmed, like apply button or empty button
     *
     * IMPORTANT, by default return array of item id and a SelectionRowInfo.
     * You can overwrite this function in child activity for send parameters to parent activity
     *
     * @param listSelectionRowInfo
     */
    protected void onConfirmMultipleSelection(ArrayList<SelectionRowInfo> listSelectionRowInfo) {
        // A null list gives null for both result extras; rows with ids a and b give the ID list a,
        // b in the same order.
        ArrayList<String> listSelectionIdInfo = null;
        if (listSelectionRowInfo != null) {
            listSelectionIdInfo = new ArrayList<>();
            for (SelectionRowInfo mSelectionRowInfo: listSelectionRowInfo) {
                listSelectionIdInfo.add(mSelectionRowInfo.id);
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra(RETURN_SELECTED_ID_LIST, listSelectionIdInfo);
        // The row list is the same object the screen was editing, so its order is the order in
        // which the rows were toggled on.
        returnIntent.putParcelableArrayListExtra(RETURN_SELECTED_ROW_LIST, listSelectionRowInfo);
        returnIntent.putExtra(RETURN_PARAM_1, getIntent().getStringExtra(EXTRA_PARAM_1));
        returnIntent.putExtra(RETURN_PARAM_2, getIntent().getStringExtra(EXTRA_PARAM_2));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Activity behavior when user call to remove action
     *
     */
    protected void onConfirmRemoveSelection() {
        Intent returnIntent = new Intent();
        // The remove result is an ID list holding a single null entry and no row list, which is
        // how a caller can tell a removal from a normal pick.
        returnIntent.putStringArrayListExtra(RETURN_SELECTED_ID_LIST, new ArrayList<>(Arrays.asList((String) null)));
        returnIntent.putExtra(RETURN_PARAM_1, getIntent().getStringExtra(EXTRA_PARAM_1));
        returnIntent.putExtra(RETURN_PARAM_2, getIntent().getStringExtra(EXTRA_PARAM_2));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Called by the add button, which exists only in the two fixed-card layouts.
     */
    protected void onAddItem() {}

    /**
     * Called on the UI thread TEXT_CHANGE_DELAY_MS after the last text change.
     */
    protected void onSearchTextChanged(CharSequence charSequence) {}

    /**
     * Receives whatever page and count the paging listener reports; subclasses load more rows and
     * pass the full list to setSelectionRowInfoList.
     */
    protected void onAttemptLoadMore(int page, int totalItemsCount, RecyclerView view) {}

    /**
     * Called by the error layout's retry button.
     */
    protected void onUpdateSearch() {}

    // ------------------------------------------------------------------------------------
    // ----------------------------------- UI methods -------------------------------------
    // ------------------------------------------------------------------------------------

    protected void onRowLongClick(View clickedView, SelectionRowInfo selectionRowInfo) {}

    /**
     * Hides the empty and error views so only the loading view shows while a search runs.
     */
    protected void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the empty and error views as they are; setSelectionRowInfoList or showError decide
     * those afterwards.
     */
    protected void hideLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing at all when the inflated content has no error layout, including leaving the
     * loading view as it is.
     */
    protected void showError(String title, String message) {
        if (mErrorLayout != null) {
            TextView mErrorTitle = mErrorLayout.findViewById(R.id.error_title);
            TextView mErrorDescription = mErrorLayout.findViewById(R.id.error_description);
            mErrorTitle.setText(title);
            mErrorDescription.setText(message);
            mLoadingLayout.setVisibility(View.GONE);
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This may be called from a worker thread; the adapter posts the new rows and its refresh to
     * the UI thread.
     */
    protected void setSelectionRowInfoList(List<SelectionRowInfo> list) {
        // The caller's list is sorted in place unless EXTRA_SORT_DISABLED is set, so a subclass
        // that relies on its own order must pass a copy or set that extra.
        mAdapter.setSelectionRowInfoList(list);
    }

    /**
     * Set toolbar title
     */
    private void setToolbarTitle() {
        // Multiple-choice titles follow the selection count: with 3 selected and no custom title,
        // selection_n_selection_title_activity is used with "{{value}}" replaced by 3.
        if (mOptMultipleChoice) {
            //Set title size
            if (mSelectedList != null && mSelectedList.size() > 0) {
                if (mSelectedList.size() == 1) {
                    setTitle( (mTitle_oneSelection == null ? getString(R.string.selection_one_selection_title_activity) : mTitle_oneSelection) );
                } else {
                    // Only the N-selection title gets "{{value}}" replaced; the other titles are
                    // used as they are.
                    setTitle( (mTitle_nSelection == null ? getString(R.string.selection_n_selection_title_activity) : mTitle_nSelection).replace("{{value}}", String.valueOf(mSelectedList.size())) );
                }
            } else {
                // With no selection, the no-selection title is shown unless empty selection is
                // allowed, in which case the N title reads as a count of 0.
                if (!mOptAllowEmptySelection) {
                    setTitle( (mTitle_noSelection == null ? getString(R.string.selection_no_selection_title_activity) : mTitle_noSelection) );
                } else {
                    setTitle( (mTitle_nSelection == null ? getString(R.string.selection_n_selection_title_activity) : mTitle_nSelection).replace("{{value}}", String.valueOf(0)) );
                }
            }
        } else {
            // In single-choice mode only a custom title changes the toolbar; otherwise the
            // activity keeps its default label.
            if (mTitle_singleSelection != null) {
                setTitle( mTitle_singleSelection );
            }
        }
    }

    /**
     * Refresh title, menu and rows after the multiple selection changed
     */
    public void onClickRowMultipleSelection(ArrayList<SelectionRowInfo> mSelectedRowInfoList){
        // The title, menu and rows all read the shared mSelectedList, so they must be refreshed
        // after each change; the parameter is used only for the selected strip.
        setToolbarTitle();
        // This makes the framework call onCreateOptionsMenu again, so the action's enabled state
        // follows the new count.
        invalidateOptionsMenu();
        // A full rebind is needed because any row's check mark may have changed.
        mAdapter.redraw();

        //If selected row list is enabled, update selected items
        if (mShowSelectedList) {
            // The strip adapter copies the list and animates additions, so it must be given each
            // new state here.
            mSelectedAdapter.setSelectedRowInfoList(mSelectedRowInfoList);
        }
    }

    /**
     * Search holder class
     */
    private class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        /**
         * The holder reads the activity's mSelectedList, mDisabledList and mOptMultipleChoice at
         * bind and click time, so it always reflects the current selection.
         */
        private final Context mContext;

        private SelectionRowInfo mSelectionRowInfo;
        private final ImageView mImage;
        private final ImageView mImageBadgeSmall;
        private final ImageView mImageBadgeBig;
        private final TextView  mTitle;
        private final TextView  mDescription;
        private final ImageView mSelectionImage;
        private final ImageView mMenuMoreButton;

        private final RelativeLayout mRowLayout;


        /**
         * Row taps and more-button taps share one listener; onClick tells them apart by comparing
         * the clicked view.
         */
        public SelectionViewHolder(Context mContext, View itemView) {
            super(itemView);

            this.mContext = mContext;
            mImage = itemView.findViewById(R.id.identity_image);
            mImageBadgeSmall = itemView.findViewById(R.id.identity_image_badge);
            mImageBadgeBig = itemView.findViewById(R.id.identity_image_badge_big);
            mTitle = itemView.findViewById(R.id.identity_title);
            mDescription = itemView.findViewById(R.id.identity_description);
            mSelectionImage = itemView.findViewById(R.id.selection_image);
            mMenuMoreButton = itemView.findViewById(R.id.menu_more);
            mRowLayout = itemView.findViewById(R.id.row_layout);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // Visibility is fixed at construction from showMenuMoreButton, and bindRow does not
            // change it.
            mMenuMoreButton.setVisibility(showMenuMoreButton ? View.VISIBLE : View.GONE);
            mMenuMoreButton.setOnClickListener(this);
        }

        public void bindRow(SelectionRowInfo mSelectionRowInfo) {
            // The bound row is kept for onClick and onLongClick; it is null when the adapter had
            // no row at this position.
            this.mSelectionRowInfo = mSelectionRowInfo;

            // Holders are recycled, so both badges are hidden first, before this row's state is
            // applied.
            mImageBadgeSmall.setVisibility(View.GONE);
            mImageBadgeBig.setVisibility(View.GONE);

            // A null row gets the base placeholder and blank texts so that no text from an earlier
            // row stays visible.
            if (mSelectionRowInfo == null) {
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_base);
                mTitle.setText("");
                mDescription.setText("");
            } else {
                mImage.setVisibility(mSelectionRowInfo.photoVisibility == SelectionRowInfo.PhotoVisibility.GONE ? View.GONE : View.VISIBLE);
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), mSelectionRowInfo.photo, mSelectionRowInfo.placeholderResourceId);

                // Badge visibility has three cases: GONE hides both badges, SMALL shows the small
                // one, and any other value shows the big one.
                if (mSelectionRowInfo.badgeVisibility == SelectionRowInfo.BadgeVisibility.GONE) {
                    mImageBadgeSmall.setVisibility(View.GONE);
                    mImageBadgeBig.setVisibility(View.GONE);
                } else if (mSelectionRowInfo.badgeVisibility == SelectionRowInfo.BadgeVisibility.SMALL) {
                    mImageBadgeSmall.setVisibility(View.VISIBLE);
                    mImageBadgeBig.setVisibility(View.GONE);
                    MediaUtils.loadMediaCircle(mContext, mImageBadgeSmall, MediaUtils.getMediaSizeSmallSquare(), mSelectionRowInfo.badge, mSelectionRowInfo.badgeResourceId);
                } else {
                    mImageBadgeSmall.setVisibility(View.GONE);
                    mImageBadgeBig.setVisibility(View.VISIBLE);
                    MediaUtils.loadMediaCircle(mContext, mImageBadgeBig, MediaUtils.getMediaSizeSmallSquare(), mSelectionRowInfo.badge, mSelectionRowInfo.badgeResourceId);
                }

                mTitle.setText(mSelectionRowInfo.title);
                mDescription.setText(mSelectionRowInfo.description);

                // Description visibility is set for each row because a recycled holder may still
                // carry the previous row's value.
                mDescription.setVisibility(mSelectionRowInfo.descriptionVisibility == SelectionRowInfo.DescriptionVisibility.GONE ? View.GONE : View.VISIBLE);

                //Background
                if (mSelectedList != null && mSelectedList.contains(mSelectionRowInfo)) {
                    // A selected row wins over a disabled one, since this check comes first; in
                    // single-choice mode a selected row shows the same icon as an unselected one,
                    // and only the background differs.
                    mSelectionImage.setImageResource(mOptMultipleChoice ? R.drawable.ic_selection_multiple_checked : R.drawable.ic_selection_single);
                    mSelectionImage.setVisibility(View.VISIBLE);
                    mRowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRowBackgroundSelected));
                    mRowLayout.setAlpha(1f);
                } else {
                    if (mDisabledList != null && mDisabledList.contains(mSelectionRowInfo)) {
                        mSelectionImage.setVisibility(View.GONE);
                        mRowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorRowBackgroundDisabled));
                        // Disabled rows show no selection icon and are drawn at half opacity.
                        mRowLayout.setAlpha(0.5f);
                    } else {
                        mSelectionImage.setImageResource(mOptMultipleChoice ? R.drawable.ic_selection_multiple_unchecked : R.drawable.ic_selection_single);
                        mSelectionImage.setVisibility(View.VISIBLE);
                        TypedValue outValue = new TypedValue();
                        // The theme's selectableItemBackground gives normal rows the standard
                        // touch feedback; resolveAttribute fills outValue with its resource id.
                        mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        mRowLayout.setBackgroundResource(outValue.resourceId);
                        // Opacity is reset to 1 because a recycled holder may have been drawn as
                        // disabled.
                        mRowLayout.setAlpha(1f);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The disabled check comes before the more-button check, so a disabled row ignores
            // taps on both the row and its more button.
            if (mSelectionRowInfo != null) {
                //If selection row is disabled, do nothing
                if (mDisabledList != null && mDisabledList.contains(mSelectionRowInfo)) {

                } else if (view == mMenuMoreButton) {
                    onMenuMoreClick(view, mSelectionRowInfo);
                } else {
                    //If not multiple choice mode, immediately provide the action by default
                    if (!mOptMultipleChoice) {
                        // In single-choice mode a tap returns the row at once and finishes the
                        // screen.
                        onConfirmSingleSelection(mSelectionRowInfo);
                    } else {
                        //Invert state, add or remove (if was previously unselected, select it, and if was previously selected, unselect it)
                        if (mSelectedList != null && mSelectedList.contains(mSelectionRowInfo)) {
                            // Toggling is done by equals: a selected row is removed, and an
                            // unselected one is added at the end. Tapping A then B then A again
                            // leaves only B.
                            mSelectedList.remove(mSelectionRowInfo);
                        } else if (mSelectedList == null || !mSelectedList.contains(mSelectionRowInfo)) {
                            if (mSelectedList == null) {
                                // The list is created lazily on the first toggle when nothing was
                                // preselected.
                                mSelectedList = new ArrayList<>();
                            }
                            mSelectedList.add(mSelectionRowInfo);
                        }
                        // Refreshes the title, menu, result rows and selected strip from the
                        // updated list.
                        onClickRowMultipleSelection(mSelectedList);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Long clicks are passed on even for disabled rows, because no disabled check is made
            // here; an unbound holder returns false so the event is not consumed.
            if (mSelectionRowInfo != null) {
                onRowLongClick(view, mSelectionRowInfo);
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Search adapter class
     */
    private class SelectionAdapter extends RecyclerView.Adapter<SelectionViewHolder> {
        /**
         * Replaced as a whole on the UI thread by setSelectionRowInfoList and never changed in
         * place.
         */
        private List<SelectionRowInfo> selectionRowInfoList = null;
        /**
         * Must be an Activity because redraw and setSelectionRowInfoList cast it to post work with
         * runOnUiThread.
         */
        private Context context = null;

        public SelectionAdapter(Context activityContext) {
            context = activityContext;

            selectionRowInfoList = new ArrayList<>();
        }

        public void setSelectionRowInfoList(List<SelectionRowInfo> _selectionRowInfoList) {

            // Sorting uses the rows' natural order, so SelectionRowInfo must be Comparable.
            if (!SelectionActivity.this.getIntent().getBooleanExtra(EXTRA_SORT_DISABLED, false) && _selectionRowInfoList != null) {
                Collections.sort(_selectionRowInfoList);
            }

            //Get clone
            final List<SelectionRowInfo> rowInfoList = new ArrayList<>();
            // Copying keeps later changes to the caller's list from reaching the adapter; a null
            // or empty input gives an empty list.
            if (_selectionRowInfoList != null && _selectionRowInfoList.size() > 0) {
                rowInfoList.addAll(_selectionRowInfoList);
            }

            //Remove hided rows
            if (mHidedList != null && mHidedList.size() > 0) {
                // Hidden rows are removed by equals from the copy only, never from the caller's
                // list.
                rowInfoList.removeAll(mHidedList);
            }

            // The list the adapter reads and the views change together on the UI thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The swap and notifyDataSetChanged run in the same UI-thread step, so the
                    // list the RecyclerView reads never changes between counting and binding.
                    selectionRowInfoList = rowInfoList;
                    SelectionAdapter.this.notifyDataSetChanged();

                    if (mEmptyLayout != null) {
                        // The empty view follows the count after hiding, so 5 rows that are all
                        // hidden still show the empty view.
                        mEmptyLayout.setVisibility(selectionRowInfoList.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    if (mErrorLayout != null) {
                        // Any successful list replaces an earlier error.
                        mErrorLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Rebinds every row without changing the list, which is how check marks are refreshed
         * after a toggle.
         */
        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SelectionAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Get item
         *
         * @param position
         * @return
         */
        public Object getItem(int position) {
            // Positions at or past the end return null, and bindRow then shows a placeholder.
            if (selectionRowInfoList != null && selectionRowInfoList.size() > position) {
                return selectionRowInfoList.get(position);
            }

            return null;
        }

        @Override
        public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_selection_row, parent, false);
            // The holder gets the activity context, not the parent's, because it loads images and
            // theme values through it.
            return new SelectionViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(SelectionViewHolder rowHolder, int position) {
            // Get element from your dataset at this position of the search result list
            SelectionRowInfo selectionRowInfo = (SelectionRowInfo) getItem(position);

            // Bind the row
            rowHolder.bindRow(selectionRowInfo);
        }

        @Override
        public int getItemCount() {
            if (selectionRowInfoList != null) {
                // The list is never null after construction; the null branch only guards the type.
                return selectionRowInfoList.size();
            } else {
                return 0;
            }
        }
    }


    // ------------------------------------------------------------------------------------
    // ------------------------------ Selected recycler view ------------------------------
    // ------------------------------------------------------------------------------------



    /**
     * Selected holder class
     */
    private class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Holder for one chip in the selected strip; only its remove area reacts to taps.
         */
        private final Context mContext;

        private SelectionRowInfo mSelectionRowInfo;
        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final View mRemoveLayout;
        private final TextView  mTitle;

        private final View mRowLayout;


        public SelectedViewHolder(Context mContext, View itemView) {
            super(itemView);

            this.mContext = mContext;
            mImage = itemView.findViewById(R.id.identity_image);
            mImageBadge = itemView.findViewById(R.id.identity_image_badge);
            mRemoveLayout = itemView.findViewById(R.id.remove_layout);
            mTitle = itemView.findViewById(R.id.identity_title);
            mRowLayout = itemView.findViewById(R.id.row_layout);

            // The rest of the chip is not clickable, so only the remove area can change the
            // selection from the strip.
            mRemoveLayout.setOnClickListener(this);
        }

        public void bindRow(SelectionRowInfo mSelectionRowInfo) {
            this.mSelectionRowInfo = mSelectionRowInfo;

            // The badge is hidden first because holders are recycled.
            mImageBadge.setVisibility(View.GONE);

            if (mSelectionRowInfo == null) {
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_base);
                mTitle.setText("");
            } else {
                mImage.setVisibility(mSelectionRowInfo.photoVisibility == SelectionRowInfo.PhotoVisibility.GONE ? View.GONE : View.VISIBLE);
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), mSelectionRowInfo.photo, mSelectionRowInfo.placeholderResourceId);

                // Unlike the result rows, the strip has a single badge view; any value other than
                // GONE shows it.
                mImageBadge.setVisibility(mSelectionRowInfo.badgeVisibility == SelectionRowInfo.BadgeVisibility.GONE ? View.GONE : View.VISIBLE);
                MediaUtils.loadMediaCircle(mContext, mImageBadge, MediaUtils.getMediaSizeSmallSquare(), mSelectionRowInfo.badge, mSelectionRowInfo.badgeResourceId);

                mTitle.setText(mSelectionRowInfo.title);
            }
        }

        @Override
        public void onClick(View view) {
            // Removal changes the shared mSelectedList and then refreshes the whole screen, which
            // hands this adapter a shorter copy; if the list becomes empty and empty selection is
            // not allowed, the action button turns disabled.
            if (mSelectionRowInfo != null) {
                if (view == mRemoveLayout) {
                    if (mSelectedList != null && mSelectedList.contains(mSelectionRowInfo)) {
                        mSelectedList.remove(mSelectionRowInfo);
                        onClickRowMultipleSelection(mSelectedList);
                    }
                }
            }
        }
    }

    /**
     * Selected adapter class
     */
    private class SelectedAdapter extends RecyclerView.Adapter<SelectedViewHolder> {

        /**
         * A copy of the selection, so toggles on the shared list do not show here until
         * setSelectedRowInfoList is called.
         */
        private List<SelectionRowInfo> selectedRowInfoList = null;
        private Context context = null;
        /**
         * Highest position animated so far; -1 means none, so binding position 0 the first time
         * animates it.
         */
        private int lastPosition = -1;

        public SelectedAdapter(Context activityContext, List<SelectionRowInfo> selectedRowInfoList) {
            context = activityContext;
            this.selectedRowInfoList = new ArrayList<>();
            this.selectedRowInfoList.addAll(selectedRowInfoList);
        }

        public void setSelectedRowInfoList(List<SelectionRowInfo> _selectedRowInfoList) {

            // Store if there are more or less items
            int oldSelectedListSize = (selectedRowInfoList == null ? 0 : selectedRowInfoList.size());
            // Sizes are taken before the list is replaced; they decide both the animation reset
            // and whether to scroll.
            int newSelectedListSize = (_selectedRowInfoList == null ? 0 : _selectedRowInfoList.size());

            //Set last position if is removed an item
            if (newSelectedListSize < oldSelectedListSize) {
                // After a removal, lastPosition drops to the last remaining index; going from 4 to
                // 3 chips sets it to 2, so the existing chips do not animate again, while the next
                // addition at index 3 does.
                lastPosition = newSelectedListSize-1;
            }

            selectedRowInfoList = new ArrayList<>();
            // The list is rebuilt as a copy so later toggles on the shared list do not change it.
            selectedRowInfoList.addAll(_selectedRowInfoList);

            // Final copies let the runnable read the sizes that were current when this call was
            // made.
            final int oldSize = oldSelectedListSize;
            final int newSize = newSelectedListSize;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SelectedAdapter.this.notifyDataSetChanged();
                    if (newSize > oldSize) {
                        // When the selection grew, the strip scrolls to the end, where onClick
                        // appended the new row.
                        mSelectedRecyclerView.scrollToPosition(selectedRowInfoList.size() - 1);
                    }
                }
            });
        }

        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SelectedAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Get item
         *
         * @param position
         * @return
         */
        public Object getItem(int position) {
            if (selectedRowInfoList != null && selectedRowInfoList.size() > position) {
                return selectedRowInfoList.get(position);
            }

            return null;
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_selected_row, parent, false);
            return new SelectedViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder rowHolder, int position) {
            // Get element from your dataset at this position of the search result list
            SelectionRowInfo selectionRowInfo = (SelectionRowInfo) getItem(position);

            // Bind the row
            rowHolder.bindRow(selectionRowInfo);
            // Animation is decided on each bind; setAnimation compares the position with
            // lastPosition, so only newly shown chips grow in.
            setAnimation(rowHolder.itemView, position);
        }

        @Override
        public int getItemCount() {
            if (selectedRowInfoList != null) {
                return selectedRowInfoList.size();
            } else {
                return 0;
            }
        }

        /**
         * With 3 preselected chips, positions 0, 1 and 2 animate once and lastPosition becomes 2;
         * rebinding position 0 later does not animate.
         */
        private void setAnimation(View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition){
                // The chip scales from nothing to full size on both axes, with the pivot at its
                // own center (0.5 relative to itself).
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                // Each chip grows in over 250 ms.
                animation.setDuration(250);
                viewToAnimate.startAnimation(animation);
                // Recording the position stops the same chip from animating again when it is
                // scrolled back into view.
                lastPosition = position;
            }
        }
    }
}
