/*
 * Loads and shows, for one kid, the absence-alert settings and the list of absence justifications
 * from today onward. onResume calls attemptRequestAbsenceAlert, which runs
 * RequestAbsenceAlertTask. On success that task stores the two preference objects and chains to
 * attemptRequestAttendanceKidJ, whose task stores the justification array and calls
 * updateAbsenceAlertData to render both cards. A step the kid is not allowed for is skipped and
 * the chain moves on. The cached JSON fields are shared by all tasks and by the renderer. The time
 * picker posts a new alert start time, and the row menu deletes a justification and then removes
 * it from the cached array.
 */
package com.obsatix.kindertap.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.ParentJustificationInsertActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.AttendancesUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentAbsencesMainFragment extends MainFragment {

    public static final String TAG = "ParentAbsencesMainFragment";

    private static final String ARG_KID_ID = "ARG_KID_ID";

    /**
     * Request code for the justification insert screen; onActivityResult reloads the list when
     * this code comes back, whatever the result code.
     */
    private static final int INSERT_JUSTIFICATION = 1;

    private View mErrorLayout;
    private View mAbsenceAlertLayout;
    private View mLoadingLayout;
    private View mAbsenceAlertCard;

    private View mCustomTimeBox;
    private Button mCustomTimeButton;

    private View mJCard;
    private TextView mJAbsenceAlertDescription;
    private TextView mJEmptyDescription;
    private RecyclerView mJRecyclerView;
    private JustificationAdapter mJAdapter;
    private Button mJButton;

    /**
     * Minimum age of the last load before onResume reloads: 180 s, compared as 180 * 1000 = 180000
     * ms.
     */
    private static final int UPDATE_ABSENCE_ALERT_ON_RESUME_AFTER_SEC = 180;
    /**
     * Set when a load starts, not when it ends. Null before the first load, which forces a load on
     * the first onResume.
     */
    private Date mLastUpdate;

    /**
     * Cached server data, null until loaded. updateAbsenceAlertData hides the matching card while
     * the data it needs is null.
     */
    private JSONObject mPrefsAbsenceAlert = null;
    private JSONObject mPrefsAttendance = null;
    private JSONArray mAttendancesKidJ = null;

    // Tasks
    private RequestAbsenceAlertTask mRequestAbsenceAlertTask = null;
    /**
     * Each task field is non-null only while its task runs, and every task clears its own field in
     * both onPostExecute and onCancelled. The two attempt methods use the absence-alert and
     * justification fields as busy flags.
     */
    private RequestAttendancesKidJTask mRequestAttendancesKidJTask = null;
    private RequestDeleteJustificationTask mRequestDeleteJustificationTask = null;
    private RequestSaveCustomTimeAlertTask mRequestSaveCustomTimeAlertTask = null;

    /**
     * The kid id travels in the arguments bundle so the system can recreate the fragment with the
     * same kid.
     */
    public static ParentAbsencesMainFragment newInstance(String kidId) {
        LogUtils.e(TAG, "newInstance");

        ParentAbsencesMainFragment fragment = new ParentAbsencesMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.parent_title_section_absences);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the kid id here lets onCreate restore it after recreation without relying on the
        // arguments.
        outState.putString(ARG_KID_ID, getKidId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments. When both are null the kid id is left as it was.
        if (savedInstanceState != null) {
            setKidId(savedInstanceState.getString(ARG_KID_ID));
        }
        else if (getArguments() != null) {
            setKidId(getArguments().getString(ARG_KID_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.parent_fragment_absence_alert_main, container, false);

        mErrorLayout = rootView.findViewById(R.id.error_layout);
        mAbsenceAlertLayout = rootView.findViewById(R.id.absence_alert_layout);
        mLoadingLayout = rootView.findViewById(R.id.preview_loading);
        mAbsenceAlertCard = rootView.findViewById(R.id.absence_alert_card);

        mCustomTimeBox = rootView.findViewById(R.id.custom_time_box);
        mCustomTimeButton = rootView.findViewById(R.id.custom_time_button);

        mJCard = rootView.findViewById(R.id.justifications_card);
        mJAbsenceAlertDescription = rootView.findViewById(R.id.justifications_absence_alert_description);
        mJEmptyDescription = rootView.findViewById(R.id.justifications_empty_description);
        mJRecyclerView = rootView.findViewById(R.id.justifications_recycler_view);
        mJButton = rootView.findViewById(R.id.justifications_button);

        LinearLayoutManager jManager = new LinearLayoutManager(getContext());
        mJRecyclerView.setLayoutManager(jManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), jManager.getOrientation());
        mJRecyclerView.addItemDecoration(dividerItemDecoration);
        // Stops nested scrolling on the list so it scrolls together with the enclosing layout
        // instead of on its own.
        ViewCompat.setNestedScrollingEnabled(mJRecyclerView, false);
        // Starts empty; setJArray replaces the array once the justifications arrive.
        mJAdapter = new JustificationAdapter(getContext(), new JSONArray());
        mJRecyclerView.setAdapter(mJAdapter);

        // Error
        mErrorLayout.findViewById(R.id.error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRequestAbsenceAlert();
            }
        });

        // Change custom time
        mCustomTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Prefills the picker from the time shown on the button. If either parsed
                        // part is negative, the picker opens at 10:00 instead.
                        int hour = FormatUtils.getHourOfDay((String) mCustomTimeButton.getText());
                        int minute = FormatUtils.getMinuteOfHour((String) mCustomTimeButton.getText());

                        if (hour < 0 || minute < 0) {
                            hour = 10;
                            minute = 0;
                        }

                        // The chosen time reaches mCustomTimePickerSetListener, which posts it to
                        // the server; the button text changes only after the save succeeds.
                        AppUtils.createTimePickerDialog(getActivity(), mCustomTimePickerSetListener, hour, minute, true).show();
                    }
                });

            }
        });

        // Justifications buttons
        mJButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add new justification
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // SINGLE_TOP plus the request code means returning from the insert screen
                        // triggers onActivityResult and a list reload.
                        Intent intent = new Intent(getContext(), ParentJustificationInsertActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("EXTRA_KID_ID", getKidId());
                        startActivityForResult(intent, INSERT_JUSTIFICATION);
                    }
                });
            }
        });

        // The toolbar is set up for a plain titled screen: no tabs, no floating button, and a
        // title and spinner that cannot be clicked.
        hideTabLayout();
        hideFAB();
        setToolbarVisibility(View.VISIBLE);
        setToolbarTitleClickable(false, ToolbarTitleClickFunction.NONE);
        setToolbarSpinnerEnabled(false, ToolbarSpinnerClickFunction.NONE);
        setToolbarTitle(getTitle());

        return rootView;
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume");
        super.onResume();

        Date now = FormatUtils.getCurrentDateTime();
        // Reloads on the first resume, or when the last load started more than 180000 ms ago. For
        // example, resuming 200 s after the last start reloads (200000 > 180000), while resuming
        // after 120 s does not.
        if (mLastUpdate == null |
                (mLastUpdate != null && now.getTime() - mLastUpdate.getTime() > 1000 * UPDATE_ABSENCE_ALERT_ON_RESUME_AFTER_SEC)) {
            attemptRequestAbsenceAlert();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the justification list is reloaded here; the absence-alert preferences keep their
        // cached values.
        if (requestCode == INSERT_JUSTIFICATION) {
            attemptRequestAttendanceKidJ();
        }
    }

    /**
     * Renders both cards from the cached fields, then picks between the content layout and the
     * error layout and hides the loading view. It returns early when the fragment has no activity,
     * and it posts the view work to the UI thread because callers may not be on it.
     */
    private void updateAbsenceAlertData() {
        Activity activity = getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Absence alert
                boolean show = false;
                // The alert card needs permission for the kid and both preference objects.
                // absenceAlertEnable decides visibility: "all" shows the card, "kid" shows it only
                // when the kid's prefs have enable true, and "no" or a missing key hides it.
                if (ParentAppUtils.isAllowedForAbsenceAlert(getKidId()) && mPrefsAbsenceAlert != null && mPrefsAttendance != null) {
                    String mAbsencesRequested = mPrefsAttendance.optString("absenceAlertEnable", "no"); // all, kid, no
                    boolean mAllowChangeTimeStart = mPrefsAttendance.optBoolean("absenceAlertParentChangeTimeStart", false);
                    show = (mAbsencesRequested.compareTo("all") == 0 || (mAbsencesRequested.compareTo("kid") == 0 && mPrefsAbsenceAlert.optBoolean("enable", false)));
                    mAbsenceAlertCard.setVisibility(show ? View.VISIBLE : View.GONE);

                    String timeStart = mPrefsAbsenceAlert.optString("timeStart", "");
                    // The custom time box appears only when parents may change the start time and
                    // a start time exists. The button text is set from timeStart even when the box
                    // stays hidden.
                    boolean showButton = mAllowChangeTimeStart && !timeStart.isEmpty();
                    mCustomTimeBox.setVisibility(showButton ? View.VISIBLE : View.GONE);
                    mCustomTimeButton.setText(timeStart);
                }
                else {
                    mAbsenceAlertCard.setVisibility(View.GONE);
                }

                if (ParentAppUtils.isAllowedForParentJustification(getKidId()) && mAttendancesKidJ != null) {
                    mJCard.setVisibility(View.VISIBLE);
                    // The absence-alert note inside the justification card follows the alert card,
                    // because show stays false when the alert branch is skipped.
                    mJAbsenceAlertDescription.setVisibility(show ? View.VISIBLE : View.GONE);
                    // The empty-list text shows when the array has zero entries and hides as soon
                    // as there is at least one.
                    mJEmptyDescription.setVisibility(mAttendancesKidJ.length() > 0 ? View.GONE: View.VISIBLE);
                    mJAdapter.setJArray(mAttendancesKidJ);
                }
                else {
                    mJCard.setVisibility(View.GONE);
                }

                // When neither card is visible, for example when the kid is allowed for neither
                // feature, the error layout is reused to say the service is not active.
                if (mAbsenceAlertCard.getVisibility() == View.GONE && mJCard.getVisibility() == View.GONE) {
                    // Show error view
                    ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(App.getContext().getString(R.string.menu_absences));
                    ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(App.getContext().getString(R.string.translate_service_not_active));
                    mAbsenceAlertLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
                else {
                    // Show layouts
                    mAbsenceAlertLayout.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                }
                mLoadingLayout.setVisibility(View.GONE);
            }});
    }

    /**
     * Replaces all content with the error layout and the given texts; the retry button on that
     * layout restarts attemptRequestAbsenceAlert.
     */
    private void showError(String title, String description) {
        // Show error view
        ((TextView) mErrorLayout.findViewById(R.id.error_title)).setText(title);
        ((TextView) mErrorLayout.findViewById(R.id.error_description)).setText(description);
        mLoadingLayout.setVisibility(View.GONE);
        mAbsenceAlertLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once if an absence-alert task is already running, so repeated resumes or retry
     * taps do not start parallel loads. Both content layouts are hidden before loading, and the
     * loading layout is shown by the task's onPreExecute.
     */
    private synchronized void attemptRequestAbsenceAlert() {
        if (mRequestAbsenceAlertTask != null) {
            LogUtils.e("attemptRequestAbsenceAlert", "BUSY");
            return;
        }

        mLastUpdate = FormatUtils.getCurrentDateTime();

        mAbsenceAlertLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);

        if (ParentAppUtils.isAllowedForAbsenceAlert(getKidId())) {
            LogUtils.e(TAG, "attemptRequestAbsenceAlert - START REQUEST");
            mRequestAbsenceAlertTask = new RequestAbsenceAlertTask(getContext());
            mRequestAbsenceAlertTask.execute((Void) null);
        }
        else {
            // Without absence-alert permission the chain goes straight to the justifications, and
            // the cached alert prefs are not refreshed.
            attemptRequestAttendanceKidJ();
        }
    }

    /**
     * Entered either chained from RequestAbsenceAlertTask or alone after inserting a
     * justification. It refuses to start while another justification load runs, and it renders
     * directly when the kid may not send justifications.
     */
    private synchronized void attemptRequestAttendanceKidJ() {
        if (mRequestAttendancesKidJTask != null) {
            LogUtils.e("attemptRequestAttendanceKidJ", "BUSY");
            return;
        }

        mLastUpdate = FormatUtils.getCurrentDateTime();

        if (ParentAppUtils.isAllowedForParentJustification(getKidId())) {
            LogUtils.e(TAG, "attemptRequestAttendanceKidJ - START REQUEST");
            mRequestAttendancesKidJTask = new ParentAbsencesMainFragment.RequestAttendancesKidJTask(getContext());
            mRequestAttendancesKidJTask.execute((Void) null);
        }
        else {
            updateAbsenceAlertData();
        }
    }

    /**
     * Loads the absence alert preferences of the kid
     */
    private class RequestAbsenceAlertTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Context captured at creation; the request helper receives it on the background thread.
         */
        private final Context tContext;
        private RequestResult tConnResult;

        RequestAbsenceAlertTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String customerCode = ParentAppUtils.getCurrentCustomerCode();

            // Fills the customer, kid and location placeholders of the endpoint path. A null
            // current location becomes an empty string rather than the text "null".
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_absenceAlert)
                    .replace("$CUSTOMER", customerCode).replace("(kid)", getKidId())
                    .replace("(location)", App.getCurrentLocationId() == null ? "" : App.getCurrentLocationId());
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);

            // Success needs HTTP 200 and a body parsed as a JSON object; any other outcome leaves
            // tConnResult holding the error texts shown later.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ABSENCE_ALERT, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that the chained justification request and any later retry are not
            // treated as busy.
            mRequestAbsenceAlertTask = null;

            JSONObject resultPrefsAbsenceAlert = null;
            JSONObject prefsAttendance = null;

            // Both objects must be present. A missing key throws JSONException, which is caught
            // and leaves the value null, so the error branch below is taken.
            if (success && tConnResult.responseJSONObject != null) {
                try {
                    resultPrefsAbsenceAlert = tConnResult.responseJSONObject.getJSONObject("prefsAbsenceAlert");
                    prefsAttendance = tConnResult.responseJSONObject.getJSONObject("prefsAttendance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (success && resultPrefsAbsenceAlert != null && prefsAttendance != null) {

                // Save data
                mPrefsAbsenceAlert = resultPrefsAbsenceAlert;
                mPrefsAttendance = prefsAttendance;

                // The loading layout is still visible here, so the chained task skips its progress
                // dialog and the loading view stays up until rendering ends.
                attemptRequestAttendanceKidJ();

            }
            else {
                // Show error view
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            // On cancel only the flag and the loading view are reset; the cached prefs keep their
            // previous values.
            mRequestAbsenceAlertTask = null;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the kid's justifications for dates from today to ten years ahead and stores them in
     * mAttendancesKidJ.
     */
    private class RequestAttendancesKidJTask extends AsyncTask<Void, Void, Boolean> {

        private final Context tContext;
        private ProgressDialog tProgressDialog;
        private RequestResult tConnResult;

        RequestAttendancesKidJTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog is shown only when the loading layout is not already visible, as
            // on a reload after inserting a justification, so the user never sees two loading
            // indicators at once.
            if (mLoadingLayout.getVisibility() != View.VISIBLE)
                tProgressDialog = AppUtils.showProgress(tContext);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The date range runs from today to the same day ten years later, both written in the
            // yyyyMMdd form expected by the path.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_attendancesKidJ)
                    .replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode())
                    .replace("(kid)", getKidId())
                    .replace("(dateStart)", FormatUtils.getISO8601_yyyyMMdd(FormatUtils.getCurrentDateTime()))
                    .replace("(dateStop)", FormatUtils.getISO8601_yyyyMMdd(DateUtils.addYears(FormatUtils.getCurrentDateTime(), 10)));
            tConnResult = RequestUtils.makeRequest(tContext, "GET", url, "application/x-www-form-urlencoded", null);

            // Success needs HTTP 200 and a body parsed as a JSON array; an empty array still
            // counts as success and shows the empty-list text.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONArray != null) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_ATTENDANCES_J, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestAttendancesKidJTask = null;
            // The progress dialog is hidden before either branch; tProgressDialog stays null when
            // onPreExecute skipped it.
            AppUtils.hideProgress(tProgressDialog);

            if (success && tConnResult.responseJSONArray != null) {
                // Save data
                mAttendancesKidJ = tConnResult.responseJSONArray;

                // Rendering happens only after the list arrives, so both cards appear together at
                // the end of the chain.
                updateAbsenceAlertData();
            }
            else {
                // Show error view
                showError(tConnResult.getErrorTitle(), tConnResult.getErrorDescription());
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            mRequestAttendancesKidJTask = null;
            AppUtils.hideProgress(tProgressDialog);
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes one justification by id, given as the first execute parameter, then drops it from
     * the local cache instead of reloading the list.
     */
    private class RequestDeleteJustificationTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;
        private ProgressDialog tProgressDialog;
        private String tCustomerCode;
        private RequestResult tConnResult;
        private String tJustificationId;

        RequestDeleteJustificationTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);

            // The customer code is read on the UI thread before the background work starts.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            tJustificationId = params[0];
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_attendancesKidJ_delete)
                    .replace("$CUSTOMER", tCustomerCode).replace("(id)", tJustificationId);
            tConnResult = RequestUtils.makeRequest(tContext, "DELETE", url,
                    "application/x-www-form-urlencoded", null);

            // Only the status code decides success; the response body is not read.
            if (tConnResult.responseCode == 200) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_ATTENDANCES_J, GoogleAnalyticsUtils.Action.DELETE);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestDeleteJustificationTask = null;
            AppUtils.hideProgress(tProgressDialog);

            ((Activity) tContext).runOnUiThread(new Runnable() {
                public void run() {
                    // The cached array is rebuilt without every entry whose id equals the deleted
                    // one. For example, ids [a, b, a] with a deleted become [b]. Entries that are
                    // not JSON objects throw, are caught, and are dropped.
                    if (success) {
                        JSONArray cleanJArray = new JSONArray();
                        if (mAttendancesKidJ != null) {
                            for (int i = 0; i < mAttendancesKidJ.length(); i++) {
                                try {
                                    if (mAttendancesKidJ.getJSONObject(i).optString("id", "").compareTo(tJustificationId) != 0) {
                                        cleanJArray.put(mAttendancesKidJ.get(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Replacing the cache and re-rendering updates the list and the empty-list
                        // text without a network reload.
                        mAttendancesKidJ = cleanJArray;
                        updateAbsenceAlertData();
                    }
                    else {
                        // On failure a non-cancelable dialog asks the user to check the
                        // connection. Its OK button only closes it, and the cached list is left
                        // unchanged.
                        AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.msg_error_while_saving_data));
                        builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            mRequestDeleteJustificationTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Posts a new absence-alert start time, given as the first execute parameter, to the same
     * endpoint the preferences are read from.
     */
    private class RequestSaveCustomTimeAlertTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;
        private ProgressDialog tProgressDialog;
        private String tCustomerCode;
        private RequestResult tConnResult;
        private String tTimeStart;

        RequestSaveCustomTimeAlertTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);

            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            tTimeStart = params[0];

            // The URL uses the same placeholders as the GET in RequestAbsenceAlertTask, but the
            // customer code comes from App rather than ParentAppUtils.
            String url = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_absenceAlert)
                    .replace("$CUSTOMER", tCustomerCode).replace("(kid)", getKidId())
                    .replace("(location)", App.getCurrentLocationId() == null ? "" : App.getCurrentLocationId());

            // Form JSONObject
            JSONObject jsonObject = new JSONObject();
            try {
                // The body carries only timeStart, serialized as JSON to match the content type
                // used for the POST.
                jsonObject.put("timeStart", tTimeStart);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String postParameters = RequestUtils.buildPostParameters(jsonObject, RequestUtils.MimeType.JSON);

            tConnResult = RequestUtils.makeRequest(tContext, "POST", url,
                    "application/json; charset=utf-8", postParameters);

            // Only HTTP 200 counts as saved; the body is not inspected.
            if (tConnResult.responseCode == 200) {
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.ABSENCE_ALERT, GoogleAnalyticsUtils.Action.UPDATE);
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestSaveCustomTimeAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);

            ((Activity) tContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (success) {
                        // On success only the button text changes to the saved time;
                        // mPrefsAbsenceAlert is not modified here.
                        mCustomTimeButton.setText(tTimeStart);
                    }
                    else {
                        // Same failure dialog as the delete task; the button keeps its previous
                        // time.
                        AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.msg_error_while_saving_data));
                        builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            mRequestSaveCustomTimeAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Called when the picker is confirmed. It formats the chosen hour and minute with
     * getStringTime_dbFormat and starts the save task with that string.
     */
    protected TimePickerDialog.OnTimeSetListener mCustomTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mRequestSaveCustomTimeAlertTask = new RequestSaveCustomTimeAlertTask(getContext());
            mRequestSaveCustomTimeAlertTask.execute(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    /**
     * Adapts the cached justification array to list rows; each row is bound from the JSON object
     * at its position.
     */
    public class JustificationAdapter extends RecyclerView.Adapter<JustificationViewHolder> {

        private JSONArray jArray = null;
        private Context context = null;

        public JustificationAdapter(Context context, JSONArray jArray) {
            this.context = context;
            this.jArray = jArray;
        }

        /**
         * A null array is stored as an empty one so getItemCount and getItem never see null. The
         * refresh is posted through the context, which must be an Activity for the cast to
         * succeed.
         */
        public void setJArray(JSONArray jArray) {
            if (jArray == null)
                this.jArray = new JSONArray();
            else
                this.jArray = jArray;

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null when the position is past the end or the element is not a JSON object;
         * bindJustification blanks the row in that case.
         */
        public Object getItem(int position) {
            if (jArray != null && jArray.length() > position) {
                try {
                    return jArray.getJSONObject(position);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public JustificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.parent_fragment_absence_alert_main_justification_row, parent, false);
            // The adapter's context, not the parent's, is passed on, because the row's popup menu
            // and details dialog are built from it.
            return new JustificationViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(JustificationViewHolder holder, int position) {
            JSONObject justification = (JSONObject) getItem(position);

            holder.bindJustification(justification, position);
        }

        @Override
        public int getItemCount() {
            return jArray != null? jArray.length(): 0;
        }
    }

    /**
     * Holds one justification row. It keeps the bound JSON object so the click handlers set up in
     * the constructor act on whatever entry is bound at click time.
     */
    public class JustificationViewHolder extends RecyclerView.ViewHolder {

        private final View mRowLayout;
        private final TextView mDate;
        private final TextView mDescription;
        private final View mNotesLayout;
        private final TextView mNotes;
        private final ImageButton mMenuMore;

        private JSONObject justification;
        private int position;

        private Context context;

        public JustificationViewHolder(Context context, View itemView) {

            super(itemView);

            this.context = context;

            mRowLayout = itemView.findViewById(R.id.first_line);
            mDate = itemView.findViewById(R.id.justification_title);
            mDescription = itemView.findViewById(R.id.justification_description);
            mNotesLayout = itemView.findViewById(R.id.justification_notes_layout);
            mNotes = itemView.findViewById(R.id.justification_notes);
            mMenuMore = itemView.findViewById(R.id.menu_more);

            // Tapping the row toggles the notes: visible collapsed notes expand to all lines, and
            // any other state collapses them to one ellipsized line.
            mRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNotesLayout.getVisibility() == View.VISIBLE && mNotes.getEllipsize() == TextUtils.TruncateAt.END) {
                        mNotes.setEllipsize(null);
                        mNotes.setMaxLines(Integer.MAX_VALUE);
                    }
                    else {
                        mNotes.setEllipsize(TextUtils.TruncateAt.END);
                        mNotes.setMaxLines(1);
                    }
                }
            });

            mMenuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.absence_alert_justification_row, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Details are shown from a HashMap copy of the bound justification; a
                            // conversion failure is caught and nothing is shown.
                            if (item.getItemId() == R.id.action_details) {
                                try {
                                    AttendancesUtils.showJustificationDetails(context, JsonUtils.jsonToHashMap(justification));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else if (item.getItemId() == R.id.action_remove) {
                                // Removal starts at once without confirmation. A missing id is
                                // sent as an empty string, and the later cache filter then removes
                                // entries with no id.
                                mRequestDeleteJustificationTask = new ParentAbsencesMainFragment.RequestDeleteJustificationTask(getContext());
                                mRequestDeleteJustificationTask.execute(justification.optString("id", ""));
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        public void bindJustification(JSONObject justification, int position) {

            this.justification = justification;
            this.position = position;

            // The date string is parsed from yyyyMMdd and printed in display form; a null
            // justification leaves the field empty.
            mDate.setText(justification == null ? "" : FormatUtils.printDate(FormatUtils.getDateFromString_yyyyMMdd(justification.optString("date", ""))));

            JSONObject adult = justification == null ? null : justification.optJSONObject("adult");
            String name = adult == null ? "" : adult.optString("name", "");

            // The {{name}} placeholder in the info string is replaced with the adult's name, or
            // with an empty string when no adult object is present.
            mDescription.setText(justification == null ? "" : App.getContext().getString(R.string.attendances_justification_info).replace("{{name}}", name));

            // Notes are reset to one ellipsized line on every bind, so a recycled row that was
            // expanded starts collapsed again.
            if (justification != null && !justification.optString("notes", "").isEmpty()) {
                mNotes.setText(justification.optString("notes", ""));
                mNotes.setEllipsize(TextUtils.TruncateAt.END);
                mNotes.setMaxLines(1);
                mNotesLayout.setVisibility(View.VISIBLE);
            }
            else {
                mNotesLayout.setVisibility(View.GONE);
            }
        }
    }
}
