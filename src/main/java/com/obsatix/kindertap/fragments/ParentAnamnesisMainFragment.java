/*
 * Shows a paged list of anamnesis records for one kid, fetched from a remote API, and lets the
 * user start a new record from a model fetched by a second request. attemptRequestAnamnesis starts
 * RequestAnamnesisTask. Its background step builds the URL from the chosen interval and page and
 * updates the paging fields. Its UI-thread step appends the parsed rows to mAnamnesisInfoList and
 * hands them to AnamnesisAdapter through updateAnamnesisList. The floating button runs
 * RequestModelsTask, whose result startAnamnesisModelSelection flattens into mKidModels and sends
 * either to a selection screen or straight to startInsert. The interval chosen from the toolbar
 * dialog sets the request dates and sort order and is kept across saved state.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.activities.ParentAnamnesisModelSelectionActivity;
import com.obsatix.kindertap.components.AnamnesisInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.EndlessRecyclerViewScrollListener;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAnamnesisMainFragment extends MainFragment {
    public static final String TAG = "ParentAnamnesisFragment";


    /**
     * The same key is used for the creation arguments and for the saved-state bundle, so onCreate
     * reads the kid id the same way from either source.
     */
    private static final String ARG_KID_ID = "ARG_KID_ID";
    /**
     * Page size sent with each list request. It is also the threshold for the last page: a page
     * with fewer rows than this ends paging.
     */
    private static final int ANAMNESIS_REQUEST_ROWS_PER_PAGE = 25;
    /**
     * Compared in onResume as milliseconds: 180 seconds gives 180,000 ms.
     */
    private static final int UPDATE_ANAMNESIS_LIST_ON_RESUME_AFTER_SEC = 60 * 3; //3 minuti
    /**
     * Request codes that let onActivityResult tell the model-selection result apart from the
     * edit-screen result.
     */
    private static final int SELECT_ANAMNESIS_MODEL = 1;
    private static final int ADD_ANAMNESIS = 2;

    private View mLoadingLayout;
    private View mEmptyLayout;
    private View mErrorLayout;
    private View mAnamnesisLayout;
    private RecyclerView mRecyclerView;
    private AnamnesisAdapter mAnamnesisAdapter;
    /**
     * Stays null until a successful load returns rows. After that first load it is the very list
     * object the adapter holds, so later addAll and clear calls change the adapter's data
     * directly.
     */
    private List<AnamnesisInfo> mAnamnesisInfoList = null;
    /**
     * Stamped when a request is started, not when it finishes. onResume measures the reload delay
     * from this moment.
     */
    private Date mAnamnesisLastUpdate;
    /**
     * Set when the edit screen reports a change. It is consumed and reset by the next onResume.
     */
    private boolean mRefreshNeeded = false;

    /**
     * searchIntervalIndex indexes this array. Index 0 selects a 30-day window ending today, sorted
     * descending. Index 1 selects from today on, sorted ascending.
     */
    private final String[] searchIntervals = new String[]{"lastMonth", "fromToday"};
    private int searchIntervalIndex = 0;

    /**
     * Non-null while a list request runs. attemptRequestAnamnesis uses it to drop or replace
     * overlapping requests.
     */
    private RequestAnamnesisTask mRequestAnamnesisTask = null;
    /**
     * Non-null while a models request runs, so repeated taps on the floating button start no
     * second request.
     */
    private RequestModelsTask mRequestModelsTask = null;
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Page number for the next request. A reload resets it to 0, and each successful response sets
     * it to the returned page plus one.
     */
    private int mRequestNextPage = 0;
    /**
     * True once a page came back shorter than the page size. onLoadMore then stops asking for
     * pages until a reload clears it.
     */
    private boolean mRequestEnd = false;
    /**
     * Flat list of models from every location. Each model carries added location and internalId
     * keys, and startInsert looks models up by internalId.
     */
    private ArrayList<HashMap<String, Object>> mKidModels;
    /**
     * Raw response: an array of locations, each read for "id", "name" and a "models" array.
     */
    private JSONArray mAllModelsByLocation;


    public ParentAnamnesisMainFragment() {
    }

    /**
     * Stores the kid id in the arguments so that onCreate can read it back after the fragment is
     * recreated by the system.
     */
    public static ParentAnamnesisMainFragment newInstance(String kidId) {
        ParentAnamnesisMainFragment fragment = new ParentAnamnesisMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Uses the interval title while the index is valid (0 or 1). Any other index falls back to the
     * section title.
     */
    @Override
    public String getTitle() {
        if (searchIntervalIndex >= 0 && searchIntervalIndex < searchIntervals.length) {
            return getIntervalTitle(searchIntervalIndex);
        } else {
            return getString(R.string.parent_title_section_anamnesis);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so a restored fragment keeps the interval the
        // user picked. A fresh instance starts at index 1; with neither bundle the index stays 0.
        if (savedInstanceState != null) {
            setKidId(savedInstanceState.getString(ARG_KID_ID));
            searchIntervalIndex = savedInstanceState.getInt("searchIntervalIndex");
        } else if (getArguments() != null) {
            setKidId(getArguments().getString(ARG_KID_ID));
            searchIntervalIndex = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.parent_fragment_anamnesis_main, container, false);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mAnamnesisLayout = rootView.findViewById(R.id.anamnesis_layout);
        mLoadingLayout = rootView.findViewById(R.id.loading_layout);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);

        // The retry button on the error view reloads from page 0.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRequestAnamnesis(true);
            }
        });

        hideTabLayout();
        setFAB(0);
        setToolbarVisibility(View.VISIBLE);
        // Title clicks and spinner clicks both go to the custom handlers below, and each of them
        // opens the interval dialog.
        setToolbarTitleClickable(true, MainFragment.ToolbarTitleClickFunction.CUSTOM);
        setToolbarSpinnerEnabled(true, MainFragment.ToolbarSpinnerClickFunction.CUSTOM);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Starts with an empty list, which updateAnamnesisList later replaces with
        // mAnamnesisInfoList.
        mAnamnesisAdapter = new AnamnesisAdapter(getContext(), new ArrayList<AnamnesisInfo>());
        mRecyclerView.setAdapter(mAnamnesisAdapter);

        // On scroll, asks for the next page unless the last page has already arrived.
        // attemptRequestAnamnesis(false) also drops the call while a request is running, so fast
        // scrolling cannot queue duplicate pages.
        mScrollListener = (new EndlessRecyclerViewScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!mRequestEnd) attemptRequestAnamnesis(false);
            }
        });
        mRecyclerView.addOnScrollListener(mScrollListener);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tutorial flag defaults to true and is cleared before the dialog shows, so the
        // tutorial appears once per install.
        if (PreferenceUtils.getBooleanValue(R.string.preference_parent_tutorial_anamnesis_boolean, true)) {
            PreferenceUtils.setBooleanValue(R.string.preference_parent_tutorial_anamnesis_boolean, false);
            AppUtils.showAlertDialog(getContext(), getString(R.string.parent_anamnesis_tutorial_message), getString(R.string.parent_anamnesis_tutorial_title), R.drawable.ic_info);
        }
        Date now = FormatUtils.getCurrentDateTime();
        boolean needUpdateAnamnesis = false;
        // Three causes force a reload: no load has started yet; more than 180,000 ms have passed
        // since the last start (after 200 s, 200,000 > 180,000 triggers it); or NotificationUtils
        // reports that the user should be taken to the anamnesis list.
        needUpdateAnamnesis |= (mAnamnesisLastUpdate == null);
        needUpdateAnamnesis |= (mAnamnesisLastUpdate != null && (now.getTime() - mAnamnesisLastUpdate.getTime()) > 1000 * UPDATE_ANAMNESIS_LIST_ON_RESUME_AFTER_SEC);
        needUpdateAnamnesis |= NotificationUtils.needGoToAnamnesis();
        // mRefreshNeeded, set by the edit screen's result, also forces a reload, and it is reset
        // so that it fires only once.
        if (mRefreshNeeded || needUpdateAnamnesis) {
            mRefreshNeeded = false;
            attemptRequestAnamnesis(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A models request still running has no screen left to answer.
        if (mRequestModelsTask != null) mRequestModelsTask.cancel(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the kid id and the chosen interval so that onCreate can restore both.
        outState.putString(ARG_KID_ID, getKidId());
        outState.putInt("searchIntervalIndex", searchIntervalIndex);
    }


    @Override
    public void onClickFAB() {
        // Ignored while a models request runs. onPostExecute and onCancelled clear the field so
        // the button works again.
        if (mRequestModelsTask != null) return;
        mRequestModelsTask = new RequestModelsTask(getActivity());
        mRequestModelsTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first id in the returned selection is used to open the edit screen.
        if (requestCode == SELECT_ANAMNESIS_MODEL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").size() >= 1) {
                    startInsert(data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0));
                }
            }
        }
        // The edit screen's result only raises a flag here. The reload itself happens in onResume,
        // which runs when this screen returns to the foreground.
        if (requestCode == ADD_ANAMNESIS) {
            if (data != null) {
                boolean refresh = data.getBooleanExtra("RETURN_REFRESH_NEEDED", false);
                if (refresh) {
                    mRefreshNeeded = true;
                }
            }
        }

    }


    @Override
    protected void onToolbarTitleClickCustom() {
        super.onToolbarTitleClickCustom();
        onIntervalSelect();
    }

    @Override
    protected void onToolbarSpinnerClickCustom() {
        super.onToolbarSpinnerClickCustom();
        onIntervalSelect();
    }

    /**
     * Lists every interval title. Picking the current one does nothing. Picking another updates
     * the toolbar title and reloads from page 0 with the new dates and sort.
     */
    private void onIntervalSelect() {

        AlertDialog.Builder alertDialog = AppUtils.createAlertDialog(getActivity(), null, getString(R.string.translate_select_period_title), -1);

        CharSequence[] sequences = new CharSequence[searchIntervals.length];
        for (int i = 0; i < searchIntervals.length; i++) {
            sequences[i] = getIntervalTitle(i);
        }
        alertDialog.setItems(sequences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != searchIntervalIndex) {
                    searchIntervalIndex = which;
                    setToolbarTitle(getTitle());
                    attemptRequestAnamnesis(true);
                }
            }
        });


        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * The parameter shadows the field of the same name. Any index other than 0 or 1 yields an
     * empty title.
     */
    private String getIntervalTitle(int searchIntervalIndex) {
        if (searchIntervalIndex == 0) {
            return getString(R.string.translate_interval_last_month);
        } else if (searchIntervalIndex == 1) {
            return getString(R.string.translate_interval_from_today);
        } else {
            return "";
        }
    }

    /**
     * For index 0 the start is 30 days before today: 86,400,000 ms × 30 = 2,592,000,000 ms. The
     * long casts matter because that product exceeds the int range of 2,147,483,647 and would wrap
     * around as an int.
     */
    private Date getIntervalDateStart() {
        Date dateIntervalStart = FormatUtils.getCurrentDate();
        if (searchIntervalIndex == 0) {
            return new Date(dateIntervalStart.getTime() - ((long) 86400000 * (long) 30));
        }
        return dateIntervalStart;
    }

    /**
     * Index 0 ends today. Index 1 ends at the fixed date built from 2050, 1, 1. Any other index
     * ends today.
     */
    private Date getIntervalDateStop() {
        Date to = FormatUtils.getCurrentDate();
        if (searchIntervalIndex == 0) {
            return DateUtils.addDays(to, 0);
        } else if (searchIntervalIndex == 1) {
            return FormatUtils.getDate(2050, 1, 1);
        }
        return to;
    }

    private String getIntervalSort() {
        if (searchIntervalIndex == 0) {
            return "desc";
        }
        return "asc";
    }

    /**
     * Expects mKidModels to have been filled by startAnamnesisModelSelection. The model map is
     * copied, and if several maps share the id the last one wins. A null or unknown id sends a
     * null model map.
     */
    private void startInsert(String internalId) {
        HashMap<String, Object> selectedModel = null;
        for (HashMap<String, Object> map : mKidModels) {
            if (internalId != null && internalId.equals(map.get("internalId"))) {
                selectedModel = new HashMap<>(map);
            }
        }

        // Opens the editor in parent add mode with no record id and the current date-time in
        // database format. Its result comes back under ADD_ANAMNESIS.
        Intent goToAnamsesis = new Intent(getContext(), AnamnesisEditActivity.class);
        goToAnamsesis.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goToAnamsesis.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.ADD_PARENT);
        goToAnamsesis.putExtra("EXTRA_ANAMNESIS_ID", (String) null);
        goToAnamsesis.putExtra("EXTRA_ANAMNESIS_MODEL_MAP", selectedModel);
        goToAnamsesis.putExtra("EXTRA_DATE", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
        goToAnamsesis.putExtra("EXTRA_KID_ID", getKidId());
        goToAnamsesis.putExtra("EXTRA_ADULT_ID", (String) null);
        startActivityForResult(goToAnamsesis, ADD_ANAMNESIS);
    }

    /**
     * Opens an existing record read-only by its id. No result is expected, so the list is not
     * refreshed afterwards.
     */
    private void startView(String anamnesisId) {
        Intent goToAnamsesis = new Intent(getContext(), AnamnesisEditActivity.class);
        goToAnamsesis.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goToAnamsesis.putExtra("EXTRA_MODE", AnamnesisEditActivity.Mode.VIEW_PARENT);
        goToAnamsesis.putExtra("EXTRA_ANAMNESIS_ID", anamnesisId);
        goToAnamsesis.putExtra("EXTRA_ANAMNESIS_MODEL_INTERNAL_ID", (String) null);
        goToAnamsesis.putExtra("EXTRA_KID_ID", (String) null);
        goToAnamsesis.putExtra("EXTRA_ADULT_ID", (String) null);
        startActivity(goToAnamsesis);
    }

    /**
     * Fills the error view with the request's title and description and hides the loading, list
     * and empty views, so only the error and its retry button show.
     */
    private void showError(String title, String description) {
        ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(title);
        ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(description);
        mLoadingLayout.setVisibility(View.GONE);
        mAnamnesisLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Creates an empty list when none exists yet, so the adapter never gets null. A zero count
     * shows the empty view with section text; otherwise the list is shown.
     */
    private void updateAnamnesisList() {
        if (mAnamnesisInfoList == null) {
            mAnamnesisInfoList = new ArrayList<>();
        }
        if (mAnamnesisAdapter != null) {
            mAnamnesisAdapter.setAnamnesisInfoList(mAnamnesisInfoList);
            if (mAnamnesisAdapter.getItemCount() <= 0) {
                mAnamnesisLayout.setVisibility(View.GONE);
                ((TextView) mEmptyLayout.findViewById(R.id.empty_title)).setText(App.getContext().getString(R.string.parent_title_section_anamnesis));
                ((TextView) mEmptyLayout.findViewById(R.id.empty_description)).setText(App.getContext().getString(R.string.parent_anamnesis_empty_info));
                mEmptyLayout.findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mAnamnesisLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flattens every location's models into mKidModels and opens the next screen: more than one
     * model goes to the selection screen, exactly one goes straight to the editor, and none does
     * nothing.
     */
    private void startAnamnesisModelSelection() {
        mKidModels = new ArrayList<>();
        int internalIdCounterStart = 0;

        for (int i = 0; i < mAllModelsByLocation.length(); i++) {
            JSONObject jsonLocation = mAllModelsByLocation.optJSONObject(i);
            if (jsonLocation != null) {
                String locationId = jsonLocation.optString("id");
                String locationName = jsonLocation.optString("name");
                try {
                    JSONArray jsonModels = jsonLocation.optJSONArray("models");
                    if (jsonModels != null) {
                        for (int j = 0; j < jsonModels.length(); j++) {
                            //setto il set dei dati per gli item presenti
                            HashMap<String, Object> mappedModel = JsonUtils.jsonToHashMap(jsonModels.getJSONObject(j));
                            mappedModel.put("location", locationId);
                            mappedModel.put("locationName", locationName);
                            // The counter is pre-incremented and shared across locations, so ids
                            // are unique and start at "1". For example, locations with 2 and 1
                            // models give "1", "2" and "3".
                            mappedModel.put("internalId", String.valueOf(++internalIdCounterStart));
                            // Drops the parentEdit key so that it is not passed on in the extras.
                            mappedModel.remove("parentEdit");

                            mKidModels.add(mappedModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        final Activity activity = getActivity();
        if (activity != null) {
            // The start of the next screen is posted on the UI thread, and it is skipped when the
            // fragment is no longer attached to an activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mKidModels.size() > 1) {
                        Intent goToModels = new Intent(getContext(), ParentAnamnesisModelSelectionActivity.class);
                        goToModels.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        goToModels.putExtra("EXTRA_MODELS", mKidModels);
                        startActivityForResult(goToModels, SELECT_ANAMNESIS_MODEL);
                    } else if (mKidModels.size() == 1) {
                        startInsert((String) (mKidModels.get(0).get("internalId")));

                    }
                }
            });
        }
    }





    /**
     * With reload true, clears the loaded rows, resets paging, scrolls to the top and resets the
     * scroll listener. With reload false, it only fetches the page held in mRequestNextPage.
     */
    private void attemptRequestAnamnesis(boolean reload) {
        // Only one list request runs at a time. A page asked for while one is loading is dropped,
        // while a reload replaces the running request.
        if (mRequestAnamnesisTask != null) {
            if (!reload) return;
            mRequestAnamnesisTask.cancel(true);
        }

        if (reload) {
            if (mAnamnesisInfoList != null) {
                mAnamnesisInfoList.clear();
            }
            mRequestNextPage = 0;
            mRequestEnd = false;
            mRecyclerView.scrollToPosition(0);
            mScrollListener.resetState();
        }

        mAnamnesisLastUpdate = FormatUtils.getCurrentDateTime();

        // The list is hidden during a reload, so old rows do not flash. While a further page loads
        // it stays visible under the loading view.
        mAnamnesisLayout.setVisibility(reload || mRequestEnd ? View.GONE : View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        mRequestAnamnesisTask = new RequestAnamnesisTask(getActivity());
        mRequestAnamnesisTask.execute((Void) null);
    }

    /**
     * Fetches one page of records for the current kid, interval and page. Its background step
     * writes mRequestEnd and mRequestNextPage, and its UI-thread step merges the rows into the
     * list.
     */
    private class RequestAnamnesisTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;
        private JSONArray tResultEvents;

        RequestAnamnesisTask(Context context) {
            this.tContext = context;
            this.tResultEvents = null;

        }

        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The path template holds placeholders for the customer code, kid, date range, sort,
            // page and page size. Each is replaced with the matching value.
            String request = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_anamnesis);

            request = request.
                    replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode()).
                    replace("(kid)", getKidId()).
                    replace("(dateStart)", FormatUtils.getISO8601_yyyyMMdd(getIntervalDateStart())).
                    replace("(dateStop)", FormatUtils.getISO8601_yyyyMMdd(getIntervalDateStop())).
                    replace("(sort)", getIntervalSort()).
                    replace("(page)", String.valueOf(mRequestNextPage)).
                    replace("(rowsPerPage)", String.valueOf(ANAMNESIS_REQUEST_ROWS_PER_PAGE));

            tConnResult = RequestUtils.makeRequest(tContext, "GET", request, "application/x-www-form-urlencoded", null);
            // Success needs both status 200 and a JSON object body. Anything else goes to the
            // error view. A replaced request leaves the paging values to the one that replaced it.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null && !isCancelled()) {
                //OK
            } else {
                return false;
            }

            // A response without "rows" counts as an empty page. Since 0 < 25, it ends paging.
            tResultEvents = tConnResult.responseJSONObject.optJSONArray("rows");
            if (tResultEvents == null) {
                tResultEvents = new JSONArray();
            }
            // With a page size of 25, a response of 25 rows keeps paging open and a response of 12
            // ends it. A response with page 2 makes the next request ask for page 3. A missing
            // page counts as 0, so the next request asks for page 1.
            mRequestEnd = (tResultEvents.length() < ANAMNESIS_REQUEST_ROWS_PER_PAGE);
            mRequestNextPage = tConnResult.responseJSONObject.optInt("page", 0) + 1;

            GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ANAMNESIS, GoogleAnalyticsUtils.Action.GET);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a new request can start even when this one failed.
            mRequestAnamnesisTask = null;
            if (success) {
                List<AnamnesisInfo> infolist = new ArrayList<>();
                for (int i = 0; i < tResultEvents.length(); i++) {
                    JSONObject jsonEvent = tResultEvents.optJSONObject(i);
                    if (jsonEvent != null) {
                        try {
                            HashMap<String, Object> mapEvent = JsonUtils.jsonToHashMap(jsonEvent);
                            AnamnesisInfo anamnesisInfo = new AnamnesisInfo(mapEvent);
                            infolist.add(anamnesisInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The first load keeps the parsed rows, or null when there are none. Later pages
                // append to the existing list. Rows that fail to parse are skipped without
                // stopping the others.
                if (mAnamnesisInfoList == null) {
                    mAnamnesisInfoList = (infolist.size() > 0 ? infolist : null);
                } else {
                    mAnamnesisInfoList.addAll(infolist);
                }
                updateAnamnesisList();
            } else {
                // A failed request switches to the error view. Unreachable-server and timeout
                // errors also send their own analytics events.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
                if (tConnResult.error == RequestResult.RequestError.NOT_REACHABLE) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ANAMNESIS_UNREACHABLE, GoogleAnalyticsUtils.Action.GET);
                } else if (tConnResult.error == RequestResult.RequestError.TIMEOUT) {
                    GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ANAMNESIS_TIMEOUT, GoogleAnalyticsUtils.Action.GET);
                }
            }
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A request replaced by a reload leaves the new one in place.
            if (mRequestAnamnesisTask != this) return;
            // Runs only for the task still on record, so the loading view is not hidden under a
            // newer request.
            mRequestAnamnesisTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the models available for the kid. Success requires status 200 and a JSON array body,
     * which startAnamnesisModelSelection then reads.
     */
    private class RequestModelsTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;

        RequestModelsTask(Context context) {
            this.tContext = context;

        }

        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String request = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_anamnesis_models);

            request = request.
                    replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode()).
                    replace("(kid)", getKidId());

            tConnResult = RequestUtils.makeRequest(tContext, "GET", request, "application/x-www-form-urlencoded", null);
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONArray != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestModelsTask = null;
            if (success) {
                mAllModelsByLocation = tConnResult.responseJSONArray;
                startAnamnesisModelSelection();
            } else {
                // On failure, shows a non-cancellable dialog whose only button dismisses it. The
                // user must tap the floating button again to retry.
                AlertDialog.Builder dialog = new AlertDialog.Builder(tContext);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.msg_error_while_loading_data));
                dialog.setMessage(getString(R.string.msg_check_connection_and_try_again));
                dialog.setPositiveButton(getString(R.string.action_ok), null);
                dialog.show();
            }
            mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            mRequestModelsTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * One list row. A tap opens the bound record read-only through startView.
     */
    private class AnamnesisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mRowLayout;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mDate;
        private final TextView mTime;
        private final ImageView mParentImage;
        private final ImageView mWarningImage;
        private final ImageView mImage;
        private final ImageView mImageBadge;
        private Context mContext;
        private AnamnesisInfo mAnamnesisInfo;

        AnamnesisViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            mImage = itemView.findViewById(R.id.identity_image);
            mImageBadge = itemView.findViewById(R.id.identity_image_badge);
            mTitle = itemView.findViewById(R.id.identity_title);
            mDescription = itemView.findViewById(R.id.identity_description);
            mDate = itemView.findViewById(R.id.date_label);
            mTime = itemView.findViewById(R.id.time_label);
            mParentImage = itemView.findViewById(R.id.parent_image);
            mWarningImage = itemView.findViewById(R.id.warning_image);
            mRowLayout = itemView.findViewById(R.id.row_layout);
            itemView.setOnClickListener(this);
        }

        /**
         * Resets the visibility of every optional view on each bind, because recycled rows keep
         * the state of the record they showed before.
         */
        public void bindRow(AnamnesisInfo anamnesisInfo) {
            mAnamnesisInfo = anamnesisInfo;

            mImage.setVisibility(View.GONE);
            mImageBadge.setVisibility(View.GONE);
            mTime.setVisibility(View.VISIBLE);
            mParentImage.setVisibility(View.GONE);
            mWarningImage.setVisibility(View.GONE);

            // Only records whose person type is KID fill the title, author, date and time. Any
            // other record, or null, blanks the title and description.
            if (anamnesisInfo != null && anamnesisInfo.getPersonType() == AnamnesisInfo.PersonType.KID) {
                mTitle.setText(anamnesisInfo.getFormName());
                mDescription.setText(anamnesisInfo.printAuthor());
                // Hides the description when the author text is empty, so the row does not keep a
                // blank line.
                mDescription.setVisibility(mDescription.getText().length() > 0 ? View.VISIBLE : View.GONE);
                mDate.setText(FormatUtils.printDateFriendly(anamnesisInfo.getDate()));
                mTime.setText(FormatUtils.printTime(anamnesisInfo.getDate()));
            } else {
                mTitle.setText("");
                mDescription.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            if (mAnamnesisInfo != null) {
                ParentAnamnesisMainFragment.this.startView(mAnamnesisInfo.getId());
            }

        }
    }


    /**
     * Shows the records list. Its context must be an Activity, because the notify calls are posted
     * through a cast to Activity.
     */
    public class AnamnesisAdapter extends RecyclerView.Adapter<AnamnesisViewHolder> {

        private List<AnamnesisInfo> anamnesisInfoList = null;
        private Context context = null;

        AnamnesisAdapter(Context context, List<AnamnesisInfo> anamnesisInfoList) {
            this.context = context;
            this.anamnesisInfoList = anamnesisInfoList;
        }

        /**
         * Swaps in the list and posts notifyDataSetChanged to the UI thread, so the call also
         * works from a background thread.
         */
        void setAnamnesisInfoList(List<AnamnesisInfo> anamnesisInfoList) {
            this.anamnesisInfoList = anamnesisInfoList;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnamnesisAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Redraws the current list without replacing it.
         */
        public void redraw() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnamnesisAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for a position past the end or when the list is null, and bindRow turns
         * null into blank text.
         */
        public Object getItem(int position) {
            return ((anamnesisInfoList != null && anamnesisInfoList.size() > position) ? anamnesisInfoList.get(position) : null);
        }


        @Override
        public AnamnesisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_anamnesis_row, parent, false);
            return new AnamnesisViewHolder(this.context, view);
        }

        @Override
        public void onBindViewHolder(AnamnesisViewHolder viewHolder, int position) {
            final AnamnesisInfo vAnamnesisInfo = (AnamnesisInfo) getItem(position);
            viewHolder.bindRow(vAnamnesisInfo);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows. updateAnamnesisList then shows the empty view.
            return (anamnesisInfoList != null ? anamnesisInfoList.size() : 0);
        }
    }


}
