/*
 * Lets a parent record an absence justification for one kid, made of a start date, an optional end
 * date and notes. The record is posted to the server when the single action bar item is tapped.
 * Both dates live in mDateStart and mDateStop, and every change goes through
 * setDateStart/setDateStop so the buttons always show them. The end date counts only while its
 * check box is ticked; otherwise the start date is sent as both start and stop. The save runs on
 * an inner AsyncTask that is handed to the next activity instance across configuration changes
 * through the non-configuration instance and attach/detach. A successful POST finishes with
 * RESULT_OK, while a failure shows an error dialog and keeps the form.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentJustificationInsertActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button   mDateStartButton;
    private CheckBox mDateStopCheck;
    private Button   mDateStopButton;

    private EditText mNotesTextEdit;

    /**
     * Set in onCreate before any listener is attached; onSaveInstanceState reads both without a
     * null check.
     */
    private Date mDateStart;
    private Date mDateStop;

    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";

    /**
     * Non-null while a save is in flight; the task's onPostExecute clears it on the instance it
     * reports to.
     */
    private RequestJustificationInsertTask mRequestJustificationInsertTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_activity_justification_insert);

        mDateStartButton = (Button)   findViewById(R.id.date_start_button);
        mDateStopCheck   = (CheckBox) findViewById(R.id.date_stop_check_box);
        mDateStopButton  = (Button)   findViewById(R.id.date_stop_button);

        mNotesTextEdit = (EditText) findViewById(R.id.text_edit);

        // A save still running from before a configuration change now reports to this screen.
        mRequestJustificationInsertTask = (RequestJustificationInsertTask) getLastCustomNonConfigurationInstance();
        // attach points the running task at this new instance and shows a fresh progress dialog
        // here, because the old instance hid its dialog in onDestroy.
        if (mRequestJustificationInsertTask != null)
            mRequestJustificationInsertTask.attach(this);

        // First launch defaults both dates to now. On recreation the saved values are used, with
        // now as the fallback for a missing key.
        if (savedInstanceState == null) {
            setDateStart(FormatUtils.getCurrentDateTime());

            setDateStop(FormatUtils.getCurrentDateTime());
        } else {
            setDateStart(new Date(savedInstanceState.getLong("mDateStart", FormatUtils.getCurrentDateTime().getTime())));

            setDateStopLayout(savedInstanceState.getBoolean("mDateStopCheck", false));

            setDateStop(new Date(savedInstanceState.getLong("mDateStop", FormatUtils.getCurrentDateTime().getTime())));

            mNotesTextEdit.setText(savedInstanceState.getString("mNotesTextEdit", ""));
        }

        // Listeners
        mDateStartButton.setOnClickListener(this);
        // The check box listener is attached only after the restore above, so the setChecked call
        // inside setDateStopLayout during setup does not run onCheckedChanged.
        mDateStopCheck.setOnCheckedChangeListener(this);
        mDateStopButton.setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the current date
        savedInstanceState.putLong("mDateStart", mDateStart.getTime());

        // Save check box
        savedInstanceState.putBoolean("mDateStopCheck", mDateStopCheck.isChecked());

        // Save the end date
        savedInstanceState.putLong("mDateStop", mDateStop.getTime());

        // Save the notes text
        savedInstanceState.putString("mNotesTextEdit", mNotesTextEdit.getText().toString());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the running task, or null, to the next instance, which picks it up through
        // getLastCustomNonConfigurationInstance in onCreate.
        return mRequestJustificationInsertTask;
    }

    @Override
    protected void onDestroy() {
        // Only hides this instance's progress dialog. The task keeps running, and its tActivity
        // still points here until the next instance calls attach.
        if (mRequestJustificationInsertTask != null)
            mRequestJustificationInsertTask.detach();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back; no result is set, so the caller does not receive RESULT_OK.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_action, menu);

        MenuItem singleAction = menu.findItem(R.id.single_action);
        singleAction.setTitle(R.string.action_save);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.single_action) {
            Date dateStart = mDateStart;
            // An unticked end date means a single-day justification, so start and stop both get
            // mDateStart.
            Date dateStop  = (mDateStopCheck.isChecked()? mDateStop : dateStart);

            mRequestJustificationInsertTask = new RequestJustificationInsertTask(this);
            // The argument order must match the casts in doInBackground: kid id, start, stop,
            // trimmed notes.
            mRequestJustificationInsertTask.execute(
                    getIntent().getStringExtra(EXTRA_KID_ID),
                    dateStart,
                    dateStop,
                    mNotesTextEdit.getText().toString().trim());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == mDateStartButton) {
            DatePickerDialog datePicker = AppUtils.createDatePickerDialog(this,
                    mDateStartPickerSetListener,
                    FormatUtils.getYear(mDateStart),
                    FormatUtils.getMonth(mDateStart) - 1,   // Important (the month is from 0 to 11)
                    FormatUtils.getDay(mDateStart),
                    FormatUtils.getCurrentDate()
            );
            datePicker.show();
        } else if (v == mDateStopButton) {
            DatePickerDialog datePicker = AppUtils.createDatePickerDialog(this,
                    mDateStopPickerSetListener,
                    FormatUtils.getYear(mDateStop),
                    FormatUtils.getMonth(mDateStop) - 1,    // Important (the month is from 0 to 11)
                    FormatUtils.getDay(mDateStop),
                    mDateStart
            );
            datePicker.show();
        }
    }

    protected DatePickerDialog.OnDateSetListener mDateStartPickerSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date dateStart = FormatUtils.getDate(year, month+1, day);  // Important (the month is from 0 to 11)
            setDateStart(dateStart);

            // Keeps the range ordered. If the end date is active and falls before the new start,
            // it is moved up: stop on the 3rd with a new start on the 5th gives a stop on the 5th.
            // An unticked end date is left alone because it is not sent.
            if (mDateStopCheck.isChecked()) {
                if (dateStart != null && dateStart.compareTo(mDateStop) > 0)
                    setDateStop(dateStart);
            }
        }
    };

    protected DatePickerDialog.OnDateSetListener mDateStopPickerSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date dateStop = FormatUtils.getDate(year, month+1, day);   // Important (the month is from 0 to 11)
            setDateStop(dateStop);
            // Picking an end date also shows the button and ticks the box. The setChecked(true)
            // call re-enters onCheckedChanged, but the button is already visible by then, so
            // neither branch runs.
            setDateStopLayout(true);
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking hides the end date. Ticking while the button is hidden undoes the tick and
        // opens the end-date picker instead, so the box ends up ticked only once a date is
        // actually set through the stop listener.
        if (buttonView == mDateStopCheck && !isChecked)
            setDateStopLayout(false);
        else if (buttonView == mDateStopCheck && mDateStopButton.getVisibility() == View.GONE) {
            mDateStopCheck.setChecked(false);
            mDateStopButton.performClick();
        }
    }

    private void setDateStopLayout(boolean showDateStop) {
        if (showDateStop) {
            mDateStopButton.setVisibility(View.VISIBLE);
            mDateStopCheck.setText(getString(R.string.translate_date_stop_two_points));
            // Applying the text appearance also resets the text size, which is why 16sp is
            // reapplied after it in both branches.
            TextViewCompat.setTextAppearance(mDateStopCheck, R.style.TextAppearance_AppCompat_Body2);
            mDateStopCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Ticks the box whenever the end date is shown, so the visible button and the checked
            // state stay in step.
            mDateStopCheck.setChecked(true);
        } else {
            mDateStopCheck.setText(getString(R.string.translate_date_stop));
            TextViewCompat.setTextAppearance(mDateStopCheck, R.style.TextAppearance_AppCompat_Body1);
            mDateStopCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mDateStopButton.setVisibility(View.GONE);
        }
    }

    private void setDateStart(Date dateStart) {
        mDateStart = dateStart;
        mDateStartButton.setText(FormatUtils.printDate(mDateStart));
    }

    private void setDateStop(Date dateStop) {
        mDateStop = dateStop;
        mDateStopButton.setText(FormatUtils.printDate(mDateStop));
    }

    /**
     * Posts the justification on a background thread and reports back to tActivity. The parameters
     * are kid id, start date, stop date and notes, in that order.
     */
    private class RequestJustificationInsertTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * The activity that started the task; it stays in use for the first progress dialog and
         * for the request even after a recreation.
         */
        private final Context tContext;
        private String        tCustomerCode;
        private ProgressDialog tProgressDialog;

        private RequestResult tConnResult;

        /**
         * Defaults to the creating activity and is replaced by attach after a configuration
         * change, so results reach the live screen.
         */
        private ParentJustificationInsertActivity tActivity = ParentJustificationInsertActivity.this;

        RequestJustificationInsertTask(Context context) {
            tContext = context;
        }

        void attach(ParentJustificationInsertActivity activity) {
            tActivity = activity;
            tProgressDialog = AppUtils.showProgress(activity);
        }

        void detach() {
            AppUtils.hideProgress(tProgressDialog);
        }

        @Override
        protected void onPreExecute() {
            // Show the progress dialog
            tProgressDialog = AppUtils.showProgress(tContext);

            // Get the current customer code
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String idKid    = (String) params[0];
            Date dateStart  = (Date) params[1];
            Date dateStop   = (Date) params[2];
            String notes    = (String) params[3];

            // Fill data to upload
            JSONObject justificationJson = new JSONObject();
            try {
                justificationJson.put("kid", idKid);
                justificationJson.put("dateStart", FormatUtils.getISO8601_yyyyMMdd(dateStart));
                justificationJson.put("dateStop", FormatUtils.getISO8601_yyyyMMdd(dateStop));
                // Empty notes are left out of the JSON entirely instead of being sent as an empty
                // string.
                if (notes != null && !notes.isEmpty())
                    justificationJson.put("notes", notes);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Builds the URL from the API base plus a path resource, replacing its $CUSTOMER
            // placeholder with the code read in onPreExecute.
            String apiRequestUrl = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_attendancesKidJ_post).replace("$CUSTOMER", tCustomerCode);

            String postParameters = RequestUtils.buildPostParameters(justificationJson, RequestUtils.MimeType.JSON);
            tConnResult = RequestUtils.makeRequest(tContext, "POST", apiRequestUrl, "application/json; charset=utf-8", postParameters);

            // 200 == HTTP_OK
            if (tConnResult.responseCode == 200) {
                // Google Analytics
                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.DIARY_ATTENDANCES_J, GoogleAnalyticsUtils.Action.INSERT);

                // Analytics are sent only for a 200 response. Any other code returns false and
                // leaves tConnResult set, so the error dialog can read its error type.
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference on whichever instance is currently attached, so a later
            // rotation hands no finished task to the next instance.
            tActivity.mRequestJustificationInsertTask = null;

            // Hide the progress dialog
            AppUtils.hideProgress(tProgressDialog);

            tActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!success) {
                        String errorTitle = tActivity.getString(R.string.msg_error_while_saving_data);
                        String errorText  = tActivity.getString(R.string.msg_check_connection_and_try_again);
                        // The server's error type picks the message. ATTENDANCES_J_BAD_DATE,
                        // compared ignoring case, gets the dedicated bad-date texts; any other
                        // type, including null, keeps the generic connection message.
                        if (tConnResult.errorType != null && tConnResult.errorType.compareToIgnoreCase(RequestUtils.ErrorType.ATTENDANCES_J_BAD_DATE.toString()) == 0) {
                            errorTitle = tActivity.getString(R.string.attendance_kid_j_save_bad_date_request_error_message_title);
                            errorText  = tActivity.getString(R.string.attendance_kid_j_save_bad_date_request_error_message_text);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(tActivity);
                        // Not cancelable, so OK is the only way out. OK just closes the dialog and
                        // leaves the form open for another try.
                        builder.setCancelable(false);
                        builder.setTitle(errorTitle);
                        builder.setMessage(errorText);
                        builder.setPositiveButton(tActivity.getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        builder.show();
                    } else {
                        Intent dataIntentOut = new Intent();
                        // An empty intent with RESULT_OK tells the caller that the justification
                        // was stored.
                        tActivity.setResult(Activity.RESULT_OK, dataIntentOut);
                        tActivity.finish();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            // On cancellation no result is set and the activity stays open; only the task
            // reference and the progress dialog are cleared.
            mRequestJustificationInsertTask = null;

            // Hide the progress dialog
            AppUtils.hideProgress(tProgressDialog);
        }
    }
}
