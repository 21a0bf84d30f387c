/*
 * Shows the signed-in employee's own attendance records for one chosen month, one row per calendar
 * day, with each day's check-in and check-out entries in a nested list, plus a floating button to
 * add an entry. onCreate works out read and write access from each location's preferences.
 * onResume, the retry button, the month picker and the insert result all go through
 * attemptRequestAttendances. That method runs RequestAttendancesTask, which fetches the month,
 * turns the "inDate"/"outDate" strings into Date objects and hands the array to the month adapter.
 * The adapter then filters it per day. mSearchMonthYear is shared state that sets the request
 * range, the toolbar title, the row count and the date bound to each row.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.EmployeeSelfTTInsertActivity;
import com.obsatix.kindertap.activities.LocationSelectionActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.components.YearMonthPickerDialog;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.ContextRecyclerViewViewHolder;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main-menu fragment that shows the list only when some location grants read access and shows the
 * add button only when some location grants write access.
 */
public class EmployeeSelfTTMainFragment extends MainFragment {
    /**
     * Log tag used by newInstance.
     */
    public static final String TAG = "EmployeeSelfTTMainFragment";

    /*******************************
     * Attributes
     *******************************/
    // Own attributes
    private boolean mRefreshNeeded = false;
    /**
     * Seconds after which onResume reloads on its own; onResume multiplies by 1000, so the
     * threshold is 180000 ms.
     */
    private static final int UPDATE_ATTENDANCES_LIST_ON_RESUME_AFTER_SEC = 3 * 60; // 3 minutes
    /**
     * Request code for the location picker; onActivityResult checks for it before opening the
     * insert screen for the chosen location.
     */
    private static final int SELECT_LOCATION = 1;
    /**
     * Request code for the insert screen; onActivityResult checks for it to decide whether to
     * reload, jump to another month, or reopen the location picker.
     */
    private static final int ADD_ATTENDANCE = 2;

    // User data
    private AdultInfo mUserInfo;
    /**
     * OR-ed over all the user's locations in onCreate, so a single location granting read is
     * enough.
     */
    private boolean mReadEnabled;
    /**
     * True when at least one location grants write; it controls whether the floating button is
     * shown.
     */
    private boolean mWriteEnabled;
    /**
     * Locations whose preference contains "write" but not "live"; a location goes into at most one
     * of this list and mLocationWriteLive.
     */
    private ArrayList<String> mLocationWrite = new ArrayList<>();
    /**
     * Locations whose preference contains both "write" and "live"; membership sets the live-mode
     * extra passed to the insert screen.
     */
    private ArrayList<String> mLocationWriteLive = new ArrayList<>();
    /**
     * Customer document, combined with each location document to build that location's PrefsInfo.
     */
    private Map<String, Object> mCustomerData;

    // Search
    private Date mSearchMonthYear;

    // Layout
    private RecyclerView mRecyclerView;
    private View mLoadingLayout;
    private View mEmptyLayout;
    private View mErrorLayout;
    private View mAttendancesLayout;

    // Data
    private JSONArray mAttendancesJSONArray = new JSONArray();
    /**
     * Time the last request was launched; null until the first request, which makes onResume fetch
     * right away.
     */
    private Date mAttendancesLastUpdate;

    // Adapter
    private AttendancesOfMonthAdapter mAttendancesOfMonthAdapter;

    // Requests
    private RequestAttendancesTask mRequestAttendancesTask = null;

    /********************
     * Others
     ******************/
    public static EmployeeSelfTTMainFragment newInstance() {
        // Only logs and builds the fragment; all setup happens in onCreate.
        LogUtils.e(TAG, "newInstance");
        return new EmployeeSelfTTMainFragment();
    }

    /*******************************
     * MainFragment routines
     *******************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the chosen month from the millisecond value written in onSaveInstanceState; on
        // a fresh start the current date is used.
        if (savedInstanceState != null) {
            mSearchMonthYear = new Date(savedInstanceState.getLong("mSearchMonthYear"));
        } else
            mSearchMonthYear = FormatUtils.getCurrentDate();

        // The current user is rebuilt from the string stored under the login preference; its
        // customer and location IDs drive the permission scan below.
        mUserInfo = new AdultInfo(PreferenceUtils.getStringValue(R.string.preference_login_current_user, ""));
        mCustomerData = DatabaseUtils.readDocument(mUserInfo.getCustomer());

        // Cleared before the scan so the flags and lists reflect only this pass over the
        // locations.
        mReadEnabled = false;
        mWriteEnabled = false;
        mLocationWrite = new ArrayList<>();
        mLocationWriteLive = new ArrayList<>();
        // Locations with neither the attendances nor the manual-attendances module are skipped, so
        // their preferences cannot grant any access.
        for (String locationId : mUserInfo.getLocations()) {
            // Skip locations without an attendances module
            if( ! MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.ATTENDANCES) &&
                ! MainActivity.sSubscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.MANUAL_ATTENDANCES))
                continue;

            // Matching is a case-insensitive substring test; for example a value "ReadWrite" sets
            // both flags and, having no "live", puts the location in mLocationWrite.
            PrefsInfo tmpLocationPrefs = new PrefsInfo(mCustomerData, DatabaseUtils.readDocument(locationId));
            String employeeSelfTTString = tmpLocationPrefs.getEmployeeSelfTT();
            mReadEnabled |= employeeSelfTTString.toLowerCase().contains("read");
            if( employeeSelfTTString.toLowerCase().contains("write") ) {
                mWriteEnabled = true;
                if( employeeSelfTTString.toLowerCase().contains("live") )
                    mLocationWriteLive.add(locationId);
                else
                    mLocationWrite.add(locationId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated by this method, not by the superclass call.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_employee_self_tt_main, container, false);

        // Layout
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        // The empty, error, list and loading panels all share one container; the code below
        // switches their visibility to show one state at a time.
        mErrorLayout = view.findViewById(R.id.error_layout);
        mAttendancesLayout = view.findViewById(R.id.attendances_layout);
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Retrying from the error panel passes true, so the old rows are cleared and the list
        // scrolls back to the top before the new request.
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRequestAttendances(true);
            }
        });

        // Toolbar setup: the add button appears only with write access, and the title and spinner
        // only become month-picker triggers with read access.
        hideTabLayout();
        if (mWriteEnabled)
            setFAB(View.VISIBLE);
        setToolbarVisibility(View.VISIBLE);
        if (mReadEnabled) {
            setToolbarTitleClickable(true, ToolbarTitleClickFunction.CUSTOM);
            setToolbarSpinnerEnabled(true, ToolbarSpinnerClickFunction.CUSTOM);
        }

        // A vertical list with dividers between the day rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Adapter
        this.mAttendancesOfMonthAdapter = new AttendancesOfMonthAdapter(getContext(), new JSONArray());
        mRecyclerView.setAdapter(mAttendancesOfMonthAdapter);

        // With read access the list panel is shown and the loading panel stays as inflated until a
        // request starts or finishes.
        if( mReadEnabled ) {
            // Show layout
            mAttendancesLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            // Without read access the empty panel explains that only reading is restricted, and
            // the loading panel is hidden because no request will ever run.
            mAttendancesLayout.setVisibility(View.GONE);
            TextView emptyTitleTextView = (TextView) mEmptyLayout.findViewById(R.id.empty_title);
            emptyTitleTextView.setText(App.getContext().getString(R.string.menu_employee_self_tt));
            TextView emptyDescriptionTextView = (TextView) mEmptyLayout.findViewById(R.id.empty_description);
            emptyDescriptionTextView.setText(App.getContext().getString(R.string.employee_self_tt_only_read_info));
            mEmptyLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        }
        // The error panel starts hidden in both cases.
        mErrorLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        // Continue normal processing
        super.onResume();

        // Example: the last launch was at 10:00:00; resuming at 10:02:59 gives 179000 ms, which is
        // not above 180000, so nothing reloads unless mRefreshNeeded is set; resuming at 10:03:01
        // reloads.
        boolean refreshList = false;

        // Check last update
        Date currentDate = FormatUtils.getCurrentDateTime();
        refreshList |= (mAttendancesLastUpdate == null);
        refreshList |= (mAttendancesLastUpdate == null || currentDate.getTime() - mAttendancesLastUpdate.getTime() > 1000 * UPDATE_ATTENDANCES_LIST_ON_RESUME_AFTER_SEC);

        // The flag is cleared before the request so a later resume does not reload twice; passing
        // false keeps the current rows visible while loading.
        if (mRefreshNeeded ||
                refreshList) {
            mRefreshNeeded = false;
            attemptRequestAttendances(false);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Stored as epoch milliseconds and read back under the same key in onCreate.
        outState.putLong("mSearchMonthYear", mSearchMonthYear.getTime());
    }

    @Override
    public void onClickFAB() {

        // More than one writable location opens the picker, exactly one opens the insert screen
        // directly, and none does nothing; for example one plain and one live location total 2, so
        // the picker opens.
        if( mLocationWrite.size() + mLocationWriteLive.size() > 1 )
            startLocationSelection();
        else if( mLocationWrite.size() == 1 )
            startInsert(mLocationWrite.get(0));
        else if( mLocationWriteLive.size() == 1 )
            startInsert(mLocationWriteLive.get(0));
    }

    private void startLocationSelection() {
        // Plain-write locations are listed first, then live ones; the picker returns the chosen
        // IDs under "RETURN_SELECTED_ID_LIST".
        ArrayList<String> selectableLocationList = new ArrayList<>();
        selectableLocationList.addAll(mLocationWrite);
        selectableLocationList.addAll(mLocationWriteLive);
        Intent intent = new Intent(getContext(), LocationSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_SELECTABLE_LOCATION_ID_LIST", selectableLocationList);
        startActivityForResult(intent, SELECT_LOCATION);
    }

    private void startInsert(String locationId) {
        Intent intent = new Intent(getContext(), EmployeeSelfTTInsertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_LOCATION_ID", locationId);
        intent.putExtra("EXTRA_ADULT_ID", mUserInfo.getId());
        // Live mode is true only for locations in mLocationWriteLive.
        intent.putExtra("EXTRA_LIVE_MODE", mLocationWriteLive.contains(locationId));
        startActivityForResult(intent, ADD_ATTENDANCE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are handled here; any other code is left to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == SELECT_LOCATION ) {
            // Only the first returned ID is used, even if the picker returns several.
            if (resultCode == Activity.RESULT_OK &&
                    data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").size() >= 1) {
                startInsert(data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST").get(0));
            }
        }

        // On success with "RETURN_REFRESH_NEEDED", a confirmation dialog is shown when a date is
        // returned, and the list is then either moved to that date's month or flagged for reload
        // in onResume.
        if( requestCode == ADD_ATTENDANCE ) {
            if (resultCode == Activity.RESULT_OK) {
                // Only update if changes done
                if( data != null && data.getBooleanExtra("RETURN_REFRESH_NEEDED", false) ) {
                    // Check if new date
                    if( data.hasExtra("RETURN_DATE") ) {
                        // If the extra were missing its type, the current time is the fallback;
                        // the presence check above normally guarantees a value.
                        Date newAttendanceDate = new Date(data.getLongExtra("RETURN_DATE", FormatUtils.getCurrentDateTime().getTime()));
                        Context context = getContext();
                        if( context != null ) {
                            // The "{{date}}" placeholder in the message is replaced with the long
                            // date plus the time.
                            String dateStr = FormatUtils.printDateLong(newAttendanceDate) + " " + FormatUtils.printTime(newAttendanceDate);
                            AppUtils.showAlertDialog(context, context.getString(R.string.employee_self_tt_save_ok_message_text).replace("{{date}}", dateStr), dateStr, R.drawable.ic_attendance_manual, false);
                        }
                        // If the new entry falls in a different month than the one shown, the view
                        // jumps to day 1 of that month; setSearchMonthYear already requests, so
                        // returning skips the extra reload flag.
                        if( FormatUtils.getYear(newAttendanceDate) != FormatUtils.getYear(mSearchMonthYear) ||
                            FormatUtils.getMonth(newAttendanceDate) != FormatUtils.getMonth(mSearchMonthYear) ) {
                            Date newSearchMonthYear = FormatUtils.getDate(FormatUtils.getYear(newAttendanceDate), FormatUtils.getMonth(newAttendanceDate), 1);
                            setSearchMonthYear(newSearchMonthYear);
                            return;
                        }
                    }
                    // Same month: the reload runs in onResume instead of here.
                    mRefreshNeeded = true;
                }
            } else {
                // Cancelling the insert screen with several writable locations reopens the picker,
                // so backing out returns to the location choice; with one location it simply
                // closes.
                if( mLocationWrite.size() + mLocationWriteLive.size() > 1 )
                    startLocationSelection();
            }
        }
    }

    @Override
    public String getTitle() {
        // The toolbar shows the chosen month when reading is allowed, otherwise the menu name.
        return (mReadEnabled) ? getIntervalTitle() : App.getContext().getString(R.string.menu_employee_self_tt);
    }

    /***************************************
     * Date/Interval calculation and editing
     ***************************************/
    @Override
    protected void onToolbarTitleClickCustom(){
        // The title and the spinner both open the same month picker.
        super.onToolbarTitleClickCustom();
        onIntervalSelect();
    }

    @Override
    protected void onToolbarSpinnerClickCustom(){
        super.onToolbarSpinnerClickCustom();
        onIntervalSelect();
    }

    private void onIntervalSelect() {
        // Get current date
        Calendar calendarCurrent = Calendar.getInstance();
        // FormatUtils months are 1-based while Calendar months are 0-based, hence the minus one;
        // for example March gives 3 from getMonth and 2 in Calendar.
        calendarCurrent.set(FormatUtils.getYear(mSearchMonthYear), FormatUtils.getMonth(mSearchMonthYear) - 1, 1);

        // Show date picker dialog
        YearMonthPickerDialog dialog = new YearMonthPickerDialog(
                getContext(),
                calendarCurrent,
                new YearMonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onYearMonthSet(int year, int month) {
                        // The picker's 0-based month goes back to 1-based, and the day is always
                        // set to 1; for example a picked 2 becomes March 1.
                        setSearchMonthYear(FormatUtils.getDate(year, month + 1, 1));
                    }
                });

        dialog.show();
    }

    private void setSearchMonthYear(Date dateMonthYear) {

        // The full date is compared, not just the month, so going from a mid-month date to day 1
        // of the same month also counts as a change and clears the list.
        boolean changedMonth = !ControlUtils.isSameDay(dateMonthYear, mSearchMonthYear);
        mSearchMonthYear = dateMonthYear;
        // The title is refreshed before the request so it shows the new month while loading.
        setToolbarTitle(getTitle());
        attemptRequestAttendances(changedMonth);
    }

    private String getIntervalTitle() {
        // The same month label is used for the toolbar title.
        return FormatUtils.printMonthYear(mSearchMonthYear);
    }

    /**
     * First day of the chosen month, used as the lower bound of the request.
     */
    private Date getIntervalDateStart() {
        return FormatUtils.getDate(FormatUtils.getYear(mSearchMonthYear), FormatUtils.getMonth(mSearchMonthYear), 1);
    }

    /**
     * Last day of the chosen month; for example a 30-day month gives day 30, so the request covers
     * the whole month.
     */
    private Date getIntervalDateStop() {
        return FormatUtils.getDate(FormatUtils.getYear(mSearchMonthYear), FormatUtils.getMonth(mSearchMonthYear), FormatUtils.getNumDaysOfMonth(mSearchMonthYear));
    }

    /**********************************************
     * Requests
     *********************************************/
    /*
     * Start request
     */
    private void attemptRequestAttendances(boolean todayRefresh) {

        // Without read access nothing is requested, and mAttendancesLastUpdate stays null.
        if (!mReadEnabled)
            return;

        // Request already in progress: replace it so the latest month is loaded
        if (mRequestAttendancesTask != null) mRequestAttendancesTask.cancel(true);

        // Clean data if needed
        if (todayRefresh) {
            // True clears the current rows and scrolls to the top; false keeps old rows until the
            // new data replaces them.
            mAttendancesOfMonthAdapter.setAttendancesOfMonth(new JSONArray());
            mRecyclerView.scrollToPosition(0);
        }

        // Get the current date as last update date
        mAttendancesLastUpdate = FormatUtils.getCurrentDateTime();

        // Launch request
        mErrorLayout.setVisibility(View.GONE);
        // The hosting activity serves as the request context.
        mRequestAttendancesTask = new RequestAttendancesTask(getActivity());
        mRequestAttendancesTask.execute((Void) null);
    }

    /*
     * Request the attendances of the selected month
     */
    private class RequestAttendancesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Kept for the network call in doInBackground.
         */
        private final Context tContext;
        /**
         * Filled on the UI thread in onPreExecute and then used off it.
         */
        private String tCustomerCode;
        /**
         * Written in doInBackground and read in onPostExecute for either the data or the error
         * text.
         */
        private RequestResult tConnResult;
        private Date tDateStart;
        private Date tDateStop;

        /**
         * Only stores the context; all other fields are filled when the task runs.
         */
        RequestAttendancesTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Get current customer code
            tCustomerCode = App.getCurrentCustomerCode();
            // The date range is captured before the background step, so a month change during the
            // request does not alter this request's range.
            tDateStart = getIntervalDateStart();
            tDateStop = getIntervalDateStop();

            // Show loading
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread and only performs the request; all view work happens in
         * onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // Build the URL for apiRest
            String urlPath = RequestUtils.REQUEST_URL_API_BASE +
                    App.getContext().getString(R.string.request_path_attendancesAdult_self_get);
            // The customer and date placeholders in the path template are filled in, with dates
            // formatted as yyyyMMdd.
            String urlPathWS = urlPath
                    .replace("$CUSTOMER", tCustomerCode)
                    .replace("(dateStart)", FormatUtils.getISO8601_yyyyMMdd(tDateStart))
                    .replace("(dateStop)", FormatUtils.getISO8601_yyyyMMdd(tDateStop));

            // GET request
            tConnResult = RequestUtils.makeRequest(
                    tContext,
                    "GET",
                    urlPathWS,
                    "application/x-www-form-urlencoded",
                    null);

            // Success needs both HTTP 200 and a parsed JSON array; anything else returns false,
            // and the analytics event is sent only on success.
            if( tConnResult.responseCode == HttpURLConnection.HTTP_OK && tConnResult.responseJSONArray != null ) {
                // Send Google Analytics event
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.EMPLOYEE_SELF_TT, GoogleAnalyticsUtils.Action.GET);
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clear the reference first, because attemptRequestAttendances cancels any task still
            // held. This includes the error button.
            mRequestAttendancesTask = null;

            if(success) {
                // The response objects are enriched in place, then kept as the month's data.
                JSONArray auxJSONArray = tConnResult.responseJSONArray;
                // Set attendance date fields
                for( int attendanceIndex = 0 ; attendanceIndex < auxJSONArray.length() ; attendanceIndex++ ) {
                    // Non-object entries are skipped; they stay in the array but never match a day
                    // in getItem.
                    JSONObject attendanceJSON = auxJSONArray.optJSONObject(attendanceIndex);
                    if( attendanceJSON == null ) continue;

                    // A missing, empty or literal "null" (any case) value is skipped, and a failed
                    // parse leaves no "inDateObj".
                    String dbDateString = attendanceJSON.optString("inDate", "");
                    Date dbUTCDate;
                    if( ! dbDateString.isEmpty() && ( dbDateString.compareToIgnoreCase("null") != 0 )) {
                        dbUTCDate = FormatUtils.getDateTimeFromString(dbDateString);
                        if( dbUTCDate != null ) {
                            try {
                                // The parsed Date is stored as a Java object under "inDateObj";
                                // getItem and the day rows read it back with opt and a cast.
                                attendanceJSON.put("inDateObj", dbUTCDate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Same handling for the check-out time, stored under "outDateObj".
                    dbDateString = attendanceJSON.optString("outDate", "");
                    if( ! dbDateString.isEmpty() && ( dbDateString.compareToIgnoreCase("null") != 0 )) {
                        dbUTCDate = FormatUtils.getDateTimeFromString(dbDateString);
                        if( dbUTCDate != null ) {
                            try {
                                attendanceJSON.put("outDateObj", dbUTCDate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The whole array replaces the previous month's data.
                mAttendancesJSONArray = auxJSONArray;
                updateAttendances();
            } else {
                // The failed request supplies the title and description.
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
            }

            // Loading is hidden after both success and failure.
            mLoadingLayout.setVisibility(View.GONE);
        }

        /*
         * Show error
         */
        private void showError(String errorTitle, String errorMessage) {
            ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(errorTitle);
            ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(errorMessage);
            // The error panel replaces the list until a retry starts a new request.
            mLoadingLayout.setVisibility(View.GONE);
            mAttendancesLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Cancellation runs instead of onPostExecute, so the field is reset here, but only if no
         * newer task has replaced it.
         */
        @Override
        protected void onCancelled() {
            if (mRequestAttendancesTask != this) return;
            mRequestAttendancesTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void updateAttendances() {

        // Empty results still show the list panel, with every day row empty, plus a short notice
        // toast.
        if( this.mAttendancesOfMonthAdapter != null ) {
            this.mAttendancesOfMonthAdapter.setAttendancesOfMonth(mAttendancesJSONArray);
            if( mAttendancesJSONArray == null || mAttendancesJSONArray.length() == 0 )
                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.employee_self_tt_no_attendances_message_text));
            mAttendancesLayout.setVisibility(View.VISIBLE);
        }
    }

    /********** Adapters **********/
    public class AttendancesOfMonthAdapter extends RecyclerView.Adapter<AttendancesOfMonthViewHolder> {

        /*******************************
         * Attributes
         *******************************/
        private JSONArray mAttendancesOfMonth = null;

        // Context
        private Context mContext = null;

        /*******************************
         * Constructor
         *******************************/
        AttendancesOfMonthAdapter(Context context, JSONArray attendancesOfMonth) {

            // The context must be an Activity, because both notify methods cast it to run on the
            // UI thread.
            this.mContext = context;
            this.mAttendancesOfMonth = attendancesOfMonth;
        }

        /***********************************
         * Getters and Setters
         ***********************************/
        void setAttendancesOfMonth(JSONArray attendancesOfMonth) {
            // The new array is stored at once; the refresh runs on the UI thread, and right away
            // when already on it.
            mAttendancesOfMonth = attendancesOfMonth;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AttendancesOfMonthAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /***********************************
         * Class methods
         ***********************************/
        public void redraw() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                // Rebinds every day row without changing the data.
                @Override
                public void run() {
                    AttendancesOfMonthAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /***********************************
         * Adapter methods
         ***********************************/
        public Object getItem(Date attendancesDay) {

            // Check if null
            JSONArray auxAttendancesOfDay = new JSONArray();
            // A new array is always returned, so callers never get null.
            if( this.mAttendancesOfMonth == null )
                return auxAttendancesOfDay;

            // Loop every attendance
            for( int dayIndex = 0 ; dayIndex < this.mAttendancesOfMonth.length() ; dayIndex++ ){
                // Each call scans the whole month; a 31-day month with n entries costs 31 times n
                // checks when every row is bound.
                JSONObject attendancesDayJSON = this.mAttendancesOfMonth.optJSONObject(dayIndex);
                if( attendancesDayJSON == null ) continue;

                // Get date
                Date observationDay = (Date) attendancesDayJSON.opt("inDateObj");

                // If it doesn't match, continue
                if( ! ControlUtils.isSameDay(attendancesDay, observationDay) ) continue;

                // If it matches, add attendance
                auxAttendancesOfDay.put(attendancesDayJSON);
            }

            // Entries are matched on their check-in day only, so an entry that checks out on a
            // later day is listed under its check-in day.
            return auxAttendancesOfDay;
        }

        /***********************************
         * RecyclerView methods
         ***********************************/

        @Override
        public AttendancesOfMonthViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Each row holds one day: labels plus a nested list for that day's entries.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_employee_self_tt_day_row, parent, false);
            final AttendancesOfMonthViewHolder viewHolder = new AttendancesOfMonthViewHolder(this.mContext, view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AttendancesOfMonthViewHolder dayViewHolder, int position) {
            // Position 0 is day 1 of the chosen month, so the rows follow calendar order, not the
            // data.
            Date day = FormatUtils.getDate(FormatUtils.getYear(mSearchMonthYear), FormatUtils.getMonth(mSearchMonthYear), position + 1);
            dayViewHolder.bindRow(day, (JSONArray)this.getItem(day));
        }

        @Override
        public int getItemCount() {

            // One row per day of the chosen month, and none when no month is set.
            if( mSearchMonthYear != null )
                return FormatUtils.getNumDaysOfMonth(mSearchMonthYear);
            else
                return 0;
        }
    }

    /**
     * One day row; its nested adapter is created once per holder and reused each time the holder
     * is rebound.
     */
    private class AttendancesOfMonthViewHolder extends RecyclerView.ViewHolder {

        // Attributes
        private Context mContext;
        private Date mDate;
        private JSONArray mAttendancesOfDay;

        // XML Views
        private final TextView mDayOfWeek;
        private final TextView mDayOfMonth;
        private RecyclerView mAttendancesOfDayRecyclerView;
        private AttendancesOfDayAdapter mAttendancesOfDayAdapter;

        /******************************************
         * Constructor
         ******************************************/
        AttendancesOfMonthViewHolder(Context context, final View view) {
            // The nested list needs its own layout manager before its adapter is attached.
            super(view);

            // Set context
            this.mContext = context;

            // View binding
            this.mDayOfWeek = (TextView) view.findViewById(R.id.day_of_week);
            this.mDayOfMonth = (TextView) view.findViewById(R.id.day_of_month);

            this.mAttendancesOfDayRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // Uses the fragment's context for the nested list's layout.
            this.mAttendancesOfDayRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Starts empty; bindRow swaps in the day's entries.
            this.mAttendancesOfDayAdapter = new AttendancesOfDayAdapter(new JSONArray());
            mAttendancesOfDayRecyclerView.setAdapter(this.mAttendancesOfDayAdapter);
        }

        /*********************************
         * Binding
         *********************************/
        public void bindRow(Date dateDay, JSONArray auxAttendancesOfDay) {

            // Set data
            this.mDate = dateDay;
            // The day and its entries come from the month adapter's getItem.
            this.mAttendancesOfDay = auxAttendancesOfDay;

            // Set date
            mDayOfWeek.setText(FormatUtils.printDayOfWeekShort(this.mDate));
            // The day of the month is shown as a plain number beside the short weekday name.
            mDayOfMonth.setText(String.valueOf(FormatUtils.getDay(this.mDate)));

            // Attendances adapter
            mAttendancesOfDayAdapter.setAttendancesOfDay(mAttendancesOfDay);
        }

        /*************************************
         * Day attendances adapter
         *************************************/
        public class AttendancesOfDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /*******************************
             * Attributes
             *******************************/
            private JSONArray mAttendancesOfDay = null;

            /*******************************
             * Constructor
             *******************************/
            public AttendancesOfDayAdapter(JSONArray items) {
                // Holds one day's entries; bindRow replaces them on each rebind.
                this.mAttendancesOfDay = items;
            }

            /***********************************
             * Getters and Setters
             ***********************************/
            public void setAttendancesOfDay(JSONArray attendancesOfDay) {
                // The data is stored even when the fragment has no activity, but then the nested
                // list is not told to refresh.
                mAttendancesOfDay = attendancesOfDay;
                Activity activity = getActivity();
                if( activity == null )
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AttendancesOfDayAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            /***********************************
             * Adapter methods
             ***********************************/
            public JSONObject getItem(int position) {
                // Out-of-range positions or a missing array return null instead of throwing.
                if( mAttendancesOfDay != null && mAttendancesOfDay.length() > position )
                    return mAttendancesOfDay.optJSONObject(position);
                else
                    return null;
            }

            /***********************************
             * RecyclerView methods
             ***********************************/
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_employee_self_tt_attendance_row, parent, false);
                // mContext here is the outer day holder's field, passed on to each entry holder.
                final AttendancesOfDayViewHolder viewHolder = new AttendancesOfDayViewHolder(mContext, view);

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder genericViewHolder, int position) {
                JSONObject object = this.getItem(position);

                // Every holder this adapter creates is an AttendancesOfDayViewHolder, so the cast
                // matches.
                AttendancesOfDayViewHolder viewHolder = (AttendancesOfDayViewHolder) genericViewHolder;
                viewHolder.bindRow(object);
            }

            @Override
            public int getItemCount() {
                // An unset array counts as zero entries.
                return (mAttendancesOfDay != null) ? mAttendancesOfDay.length() : 0;
            }
        }

        /************************************
         * Attendances recycler views
         ************************************/
        public class AttendancesOfDayViewHolder extends ContextRecyclerViewViewHolder {

            // JSON data
            private JSONObject mAttendance;

            // Layout
            private final TextView mInDate;
            /**
             * Check-out time, left as formatted from "outDateObj", which may be absent.
             */
            private final TextView mOutDate;
            private final ImageView mInManual;
            private final ImageView mOutManual;
            private final TextView mLocation;

            /***********************************
             * Constructor
             ***********************************/
            public AttendancesOfDayViewHolder(final Context context, View view) {
                // The base holder keeps the context; the views below are looked up once per
                // holder.
                super(context, view);

                // Layout
                mInDate = (TextView) view.findViewById(R.id.in_date);
                mOutDate = (TextView) view.findViewById(R.id.out_date);
                mInManual =(ImageView) view.findViewById(R.id.in_manual);
                mOutManual =(ImageView) view.findViewById(R.id.out_manual);
                mLocation = (TextView) view.findViewById(R.id.location);
            }

            /***********************************
             * Bind to row
             ***********************************/
            public void bindRow(JSONObject attendance) {
                // Kept so the row holds the entry it currently shows.
                this.mAttendance = attendance;
                // Set view
                Date inDate = (Date)mAttendance.opt("inDateObj");
                // Either Date may be absent when the server value was missing or could not be
                // parsed.
                Date outDate = (Date)mAttendance.opt("outDateObj");
                mInDate.setText(FormatUtils.printTime(inDate));
                mOutDate.setText(FormatUtils.printTime(outDate));
                // The manual icon shows only when a time was printed and the matching manual flag
                // is true; INVISIBLE keeps its space so the columns stay aligned.
                mInManual.setVisibility((mInDate.getText().length() > 0 && mAttendance.optBoolean("inManual", false)) ? View.VISIBLE : View.INVISIBLE);
                mOutManual.setVisibility((mOutDate.getText().length() > 0 && mAttendance.optBoolean("outManual", false)) ? View.VISIBLE : View.INVISIBLE);
                // Only the first element of "locationsName" is shown; with none, the label is
                // cleared so a reused row shows no stale name.
                String locationName = "";
                JSONArray locationArray = mAttendance.optJSONArray("locationsName");
                if( locationArray != null && locationArray.length() > 0 ) {
                    JSONObject locationObject = locationArray.optJSONObject(0);
                    if( locationObject != null )
                        locationName = locationObject.optString("name", "");
                }
                mLocation.setText(locationName);
            }
        }
    }
}
