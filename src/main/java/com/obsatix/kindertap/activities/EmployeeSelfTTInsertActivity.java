/*
 * Records an attendance for the location passed in the launching intent, sending it to the server
 * as a JSON POST. onCreate reads the location id, shows the location's name from the local
 * database and sets the date and time pickers. In live mode the pickers are hidden and no date is
 * sent. The save menu item starts one background task at a time. That task reads mDateTime and
 * mLocationId, posts them, and on success finishes the screen with RESULT_OK plus a refresh flag
 * and the chosen time. A task still running is handed to the recreated screen after a
 * configuration change.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeSelfTTInsertActivity extends AppCompatActivity {

    /**
     * Boolean result extra. It is true only after a save got a 200 response; otherwise it holds
     * whatever mEdited was when finishActivity ran.
     */
    public static final String RETURN_REFRESH_NEEDED = "RETURN_REFRESH_NEEDED";
    /**
     * Result extra holding mDateTime as epoch milliseconds at the moment the screen finishes.
     */
    public static final String RETURN_DATE = "RETURN_DATE";

    /**
     * Location id that is sent in the request and used as the key for the local document lookup.
     */
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    /**
     * When true, the date and time rows are hidden and the request carries no "date" field.
     */
    public static final String EXTRA_LIVE_MODE = "EXTRA_LIVE_MODE";
    public static final String EXTRA_ADULT_ID = "EXTRA_ADULT_ID";

    // UI references.
    private View mContentLayout;
    /**
     * Shown while a save task is pending, including one carried over from a previous instance.
     */
    private View mLoadingLayout;
    private TextView mLocationDescription;

    private View mDateLayout;
    private Button mDateButton;

    private View mTimeLayout;
    private Button mTimeButton;

    private View mLiveSeparator;
    private View mLiveDescription;

    // Auxiliary variables
    private String mLocationId;
    /**
     * The selected moment. Both button labels and the posted "date" value are built from it, and
     * it is saved across recreation as milliseconds.
     */
    private Date mDateTime;
    /**
     * Set to true only in the task's success branch.
     */
    private boolean mEdited;

    // Tasks references.
    private RequestSaveAttendanceTask mRequestSaveAttendanceTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_self_tt_insert);

        NotificationUtils.clearLastDataPayload();

        // Set up the view references.
        mContentLayout = findViewById(R.id.content_layout);
        mLoadingLayout = findViewById(R.id.loading_layout);

        mLocationDescription = (TextView) findViewById(R.id.location_description);

        mDateLayout = findViewById(R.id.date_layout);
        mDateButton = (Button) findViewById(R.id.date_button);

        mTimeLayout = findViewById(R.id.time_layout);
        mTimeButton = (Button) findViewById(R.id.time_button);

        mLiveSeparator = findViewById(R.id.live_separator);
        mLiveDescription = findViewById(R.id.live_description);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Set Up the form
        mContentLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);

        // A save still running from before a configuration change now reports to this screen.
        mRequestSaveAttendanceTask = (RequestSaveAttendanceTask) getLastCustomNonConfigurationInstance();
        if (mRequestSaveAttendanceTask != null) {
            // Points the carried-over task at this instance, so onPostExecute clears and updates
            // this screen rather than the destroyed one.
            mRequestSaveAttendanceTask.tActivity = this;
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // FormatUtils months are one-based and DatePicker months are zero-based,
                        // hence the -1 here and the +1 in onDateSet. For example, March gives 3
                        // here, 2 for the picker, and 3 again when the date is set.
                        int year = FormatUtils.getYear(mDateTime);
                        int month = FormatUtils.getMonth(mDateTime);
                        int day = FormatUtils.getDay(mDateTime);
                        // set date picker to the selected date
                        DatePickerDialog dialog = AppUtils.createDatePickerDialog(
                                EmployeeSelfTTInsertActivity.this,
                                EmployeeSelfTTInsertActivity.this.mDatePickerSetListener,
                                year,month-1,day);
                        dialog.show();
                    }
                });
            }
        });

        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        int hour = FormatUtils.getHourOfDay(mDateTime);
                        int minutes = FormatUtils.getMinuteOfHour(mDateTime);
                        // set time picker to the selected time

                        AppUtils.createTimePickerDialog(
                                EmployeeSelfTTInsertActivity.this,
                                EmployeeSelfTTInsertActivity.this.mTimePickerSetListener,
                                hour,minutes,true).show();
                    }
                });
            }
        });

        mLocationId = getIntent().getStringExtra(EXTRA_LOCATION_ID);

        // This must run after the buttons are found, because setDateTime writes their labels. A
        // restored value keeps the user's choice across rotation; a fresh start uses the current
        // time.
        if (savedInstanceState != null) {
            setDateTime(new Date(savedInstanceState.getLong("mDateTime")));
        } else {
            setDateTime(FormatUtils.getCurrentDateTime());
        }

        // The name is shown only if the document exists and has a "name" entry. Otherwise the
        // layout's own text stays in place.
        Map<String, Object> location = DatabaseUtils.readDocument(mLocationId);
        if (location != null) {
            String name = (String) location.get("name");
            if (name != null) {
                mLocationDescription.setText(name);
            }
        }

        // The same extra is read again in doInBackground to decide whether the date is posted.
        if (getIntent().getBooleanExtra(EXTRA_LIVE_MODE, false) ) {
            mDateLayout.setVisibility(View.GONE);
            mTimeLayout.setVisibility(View.GONE);
            mLiveSeparator.setVisibility(View.VISIBLE);
            mLiveDescription.setVisibility(View.VISIBLE);
        } else {
            mDateLayout.setVisibility(View.VISIBLE);
            mTimeLayout.setVisibility(View.VISIBLE);
            mLiveSeparator.setVisibility(View.GONE);
            mLiveDescription.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending notification navigation closes this screen through finishActivity, which
        // returns RESULT_OK with mEdited as it currently stands.
        if (NotificationUtils.needGoToSpecificSection()) {
            finishActivity();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back under the same key in onCreate.
        savedInstanceState.putLong("mDateTime", mDateTime.getTime());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns null when no save is running, so nothing is restored.
        return mRequestSaveAttendanceTask;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation returns RESULT_CANCELED with no extras, unlike finishActivity.
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.employee_self_tt_insert, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {

            // While a save is pending, further taps are consumed and ignored, so at most one
            // request is in flight.
            if (mRequestSaveAttendanceTask != null) {
                return true;
            }
            mRequestSaveAttendanceTask = new RequestSaveAttendanceTask(this);
            mRequestSaveAttendanceTask.execute();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the only place that returns RESULT_OK; it is used by both onResume and a successful
     * save.
     */
    private void finishActivity() {
        Intent result = new Intent();
        result.putExtra(RETURN_REFRESH_NEEDED, mEdited);
        result.putExtra(RETURN_DATE, mDateTime.getTime());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    protected DatePickerDialog.OnDateSetListener mDatePickerSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Replaces the date and keeps the current hour and minute.
            mDateTime = FormatUtils.getDateTime(year,month+1,day,
                    FormatUtils.getHourOfDay(mDateTime),
                    FormatUtils.getMinuteOfHour(mDateTime));
            setDateTime(mDateTime);
        }
    };


    protected TimePickerDialog.OnTimeSetListener mTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
            // Replaces the hour and minute and keeps the current date.
            mDateTime = FormatUtils.getDateTime(
                    FormatUtils.getYear(mDateTime),
                    FormatUtils.getMonth(mDateTime),
                    FormatUtils.getDay(mDateTime),hour,minutes);
            setDateTime(mDateTime);
        }
    };

    /**
     * This is the single place that updates the button labels; both picker listeners call it after
     * changing the time.
     */
    private void setDateTime(Date date) {
        mDateTime = date;
        mDateButton.setText(FormatUtils.printDate(date));
        mTimeButton.setText(FormatUtils.printTime(mDateTime));
    }

    /**
     * Posts the user's own attendance for the selected location.
     */
    private class RequestSaveAttendanceTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Context used for the network request.
         */
        private final Context tContext;

        /**
         * Read on the UI thread in onPreExecute, before doInBackground builds the URL from it.
         */
        private String tCustomerCode;
        private RequestResult tConnResult;

        /**
         * Defaults to the activity that created the task, and is replaced in onCreate after
         * recreation. onPreExecute, doInBackground and onCancelled still use the outer instance's
         * fields directly.
         */
        private EmployeeSelfTTInsertActivity tActivity = EmployeeSelfTTInsertActivity.this;

        RequestSaveAttendanceTask(Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            tCustomerCode = App.getCurrentCustomerCode();

            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // "location" is always sent; "date" is sent only outside live mode. A JSONException is
            // only printed, and the request goes ahead with whatever was added.
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("location", mLocationId);
                if (!getIntent().getBooleanExtra(EXTRA_LIVE_MODE, false)) {
                    jParams.put("date", FormatUtils
                            .getStringDate_dbAttendanceFormat(mDateTime));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            String postParams = RequestUtils.buildPostParameters(jParams, RequestUtils.MimeType.JSON);

            // The endpoint is the API base plus a path resource with $CUSTOMER replaced by the
            // code captured in onPreExecute.
            String url = RequestUtils.REQUEST_URL_API_BASE
                    + App.getContext().getString(R.string.request_path_attendancesAdult_self_post)
                    .replace("$CUSTOMER",tCustomerCode);

            tConnResult = RequestUtils.makeRequest(tContext, "POST",url,
                    "application/json; charset=utf-8", postParams);
            // Only status 200 counts as success; every other code, including other 2xx codes, goes
            // to the error branch. The analytics event is sent only on success.
            if (tConnResult.responseCode == 200) {
                GoogleAnalyticsUtils.sendEventCustomer(
                        GoogleAnalyticsUtils.CategoryCustomer.EMPLOYEE_SELF_TT,
                        GoogleAnalyticsUtils.Action.INSERT);
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference first so the save item works again after a failure.
            tActivity.mRequestSaveAttendanceTask = null;

            if (success) {
                tActivity.mEdited = true;
                tActivity.finishActivity();
            }
            else {
                // A server error type that matches ATTENDANCES_INNER_DATE, ignoring case, gets its
                // own message. Any other failure, including a null error type, shows the generic
                // connection message.
                if ( (tConnResult.errorType != null) &&
                        (tConnResult.errorType
                                .compareToIgnoreCase(RequestUtils.ErrorType.ATTENDANCES_INNER_DATE.toString()) == 0) ) {
                    AppUtils.showAlertDialog(tActivity,
                            App.getContext().getString(R.string.employee_self_tt_inner_date_time_error_message_text));
                }
                else {
                    AppUtils.showAlertDialog(
                            tActivity,
                            App.getContext().getString(R.string.msg_check_connection_and_try_again),
                            App.getContext().getString(R.string.msg_error_while_saving_data),
                            -1);
                }
            }

            // Runs in both branches; on success finish() has already been requested.
            tActivity.mLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // Clears the task so a later save can start.
            mRequestSaveAttendanceTask = null;

            mLoadingLayout.setVisibility(View.GONE);
        }

    }

}
