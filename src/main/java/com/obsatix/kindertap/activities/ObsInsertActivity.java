/*
 * Guides the user through creating one observation (obs): choosing an obs model, which is skipped
 * when exactly one exists, then choosing a kid through child selection activities, then a date and
 * time, and on the single menu action inserting the obs and opening ObsEditActivity on it. The
 * flow keeps its state in the m* fields, and onSaveInstanceState and onCreate save and restore
 * them when the activity is recreated. For a model flagged inherit, the new obs copies values,
 * activity, place and notes from the kid's latest locally stored obs of that model, or from a
 * server request when none is stored. The activity's result carries the inserted obs id under
 * RETURN_INSERTED_OBS_ID, or null on cancel or failure.
 */
package com.obsatix.kindertap.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ObsInfo;
import com.obsatix.kindertap.components.ObsModelInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.JsonUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.ObsUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObsInsertActivity extends AppCompatActivity {

    public static final String TAG = "ObsInsertActivity";

    /**
     * Optional intent extra; its value is passed unchanged to every ObsUtils.insertObs call as the
     * media to attach.
     */
    public static final String EXTRA_ADD_MEDIA_ID = "EXTRA_ADD_MEDIA_ID";
    /**
     * Result extra key; it is set to the obs id after editing, and to null when the activity
     * closes without inserting.
     */
    public static final String RETURN_INSERTED_OBS_ID = "RETURN_INSERTED_OBS_ID";

    // request codes for child activities
    private static final int SELECT_OBS_MODEL = 1;
    private static final int SELECT_KID = 2;
    private static final int EDIT_OBS = 3;

    /**
     * Read from the intent only on a fresh start; it may be null when no media is attached.
     */
    private String mAddMediaId;
    /**
     * Id of the chosen obs model; it stays null until a model is chosen, and a restore that finds
     * it null closes the activity.
     */
    private String mAddObsModelId;
    /**
     * True only when model selection was skipped; cancelling kid selection then closes the
     * activity, because there is no model screen to return to.
     */
    private boolean mBypassObsModelSelection;
    /**
     * Kid id, resolved against MainActivity.sKidInfoList whenever names or KidInfo are needed.
     */
    private String mAddKidId;
    /**
     * Id returned by the insert; a non-null value on restore means ObsEditActivity is already
     * open, and its result may replace this value.
     */
    private String mAddedObsId;
    /**
     * Time of day in the database string format; parseDateTime takes only hours and minutes from
     * it and only the calendar day from mDate.
     */
    private String mTime;
    private Date mDate;

    private TextView mModelDescription;
    private TextView mKidDescription;
    private Button mDateButton;
    private Button mTimeButton;

    /**
     * Non-null only while a server request runs; onPostExecute, onCancelled and onDestroy each
     * reset it to null.
     */
    private RequestObsLastTask mRequestObsLastTask = null;
    /**
     * Kept so the Retry button of the request error dialog can run the menu action again.
     */
    private Menu mOptionsMenu;

    /**
     * mDate is saved as epoch milliseconds; onCreate always sets it before anything else, so it is
     * non-null here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mAddMediaId", mAddMediaId);
        outState.putString("mAddObsModelId", mAddObsModelId);
        outState.putBoolean("mBypassObsModelSelection", mBypassObsModelSelection);
        outState.putString("mAddKidId", mAddKidId);
        outState.putString("mAddedObsId", mAddedObsId);
        outState.putString("mTime", mTime);
        outState.putLong("mDate", mDate.getTime());
    }

    /**
     * On a fresh start this opens the first selection step; on a restore it rebuilds the labels,
     * or it waits when an obs was already inserted and handed to the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obs_insert);

        mModelDescription = findViewById(R.id.model_description);
        mKidDescription = findViewById(R.id.kid_description);
        mDateButton = findViewById(R.id.date_button);
        mTimeButton = findViewById(R.id.time_button);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // DatePickerDialog months are 0-based, so the month from FormatUtils.getMonth is lowered
        // by one here, and mDatePickerSetListener raises it again.
        mDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runs on the UI thread
                        int year = FormatUtils.getYear(mDate);
                        int month = FormatUtils.getMonth(mDate);
                        int day = FormatUtils.getDay(mDate);
                        DatePickerDialog dialog = AppUtils.createDatePickerDialog(ObsInsertActivity.this, mDatePickerSetListener,year, month - 1, day);
                        dialog.show();
                    }
                });
            }
        });
        // The picker opens at the hour and minute of the current mTime; the chosen value comes
        // back through mTimePickerSetListener.
        mTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runs on the UI thread
                        int hours = FormatUtils.getHourOfDay(mTime);
                        int minutes = FormatUtils.getMinuteOfHour(mTime);
                        TimePickerDialog dialog = AppUtils.createTimePickerDialog(ObsInsertActivity.this, mTimePickerSetListener, hours, minutes, true);
                        dialog.show();
                    }
                });
            }
        });

        // Defaults to now; the restore branch overwrites both with the saved values when a model
        // id was saved.
        setDate(new Date());
        setTime(FormatUtils.getStringTime_dbFormat(new Date()));

        if (savedInstanceState == null) {
            // parse Intent
            mAddMediaId = getIntent().getStringExtra(EXTRA_ADD_MEDIA_ID);

            mAddObsModelId = null;
            mBypassObsModelSelection = false; // will be true if only one model is available
            mAddKidId = null;
            mAddedObsId = null;

            // The number of available models decides the first step: none closes the activity, one
            // skips to kid selection, several open model selection.
            List<Map<String, Object>> lstMmap_obsModels = DatabaseQuery.obsModel_mainData();

            if (lstMmap_obsModels != null && lstMmap_obsModels.size() > 0) {
                if (lstMmap_obsModels.size() == 1) {
                    // get the only model
                    if (lstMmap_obsModels.get(0).containsKey("id")
                            && lstMmap_obsModels.get(0).get("id") != null
                            && !((String) lstMmap_obsModels.get(0).get("id")).isEmpty()
                    ) {
                        // obsModel found
                        mAddObsModelId = (String) lstMmap_obsModels.get(0).get("id");
                        mBypassObsModelSelection = true;
                        // proceed with kid selection
                        startKidSelection();
                    }
                    else {
                        // no valid obsModel id found
                        mBypassObsModelSelection = false;
                        startObsModelSelection();
                    }
                }
                else {
                    // there is more than one model: let user choose
                    mBypassObsModelSelection = false;
                    startObsModelSelection();
                }
            }
            else {
                // no model available: unfortunate error
                AppUtils.showToast(App.getContext(), getString(R.string.obs_insert_no_model_error));
                // Without any model nothing can be inserted, so the activity ends with
                // RESULT_CANCELED.
                closeWithoutInsert();
            }
        }
        else {
            // Restores the flow state; mTime and mDate are read back only in the branch below.
            mAddMediaId = savedInstanceState.getString("mAddMediaId");
            mAddObsModelId = savedInstanceState.getString("mAddObsModelId");
            mBypassObsModelSelection = savedInstanceState.getBoolean("mBypassObsModelSelection", false);
            mAddKidId = savedInstanceState.getString("mAddKidId");
            mAddedObsId = savedInstanceState.getString("mAddedObsId");
            // When mAddedObsId is set, nothing is rebuilt, because the EDIT_OBS result will finish
            // this activity.
            if (mAddedObsId == null) {
                if (mAddObsModelId != null) {
                    ObsModelInfo obsModelInfo = new ObsModelInfo(mAddObsModelId);
                    mModelDescription.setText(obsModelInfo.getName());
                    // This label lookup relies on mAddKidId having been restored together with the
                    // model id.
                    mKidDescription.setText(KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId).printKidName());
                    setTime(savedInstanceState.getString("mTime"));
                    setDate(new Date(savedInstanceState.getLong("mDate")));
                }
                else {
                    if (mAddObsModelId == null) {
                        closeWithoutInsert();
                    }
                }
            }
        }

    }

    /**
     * Cancelling the request stops onPostExecute from inserting into a destroyed activity, and the
     * progress dialog is hidden here so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        if (mRequestObsLastTask != null) {
            mRequestObsLastTask.cancel(true);
            AppUtils.hideProgress(mRequestObsLastTask.tProgressDialog);
            mRequestObsLastTask = null;
        }
        super.onDestroy();
    }

    /**
     * Up does not finish the activity; it reopens kid selection, whose result goes through the
     * SELECT_KID branch and may reopen model selection or close.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // go back to kid selection
        startKidSelection();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu with the single action
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The single action inserts the obs; the model's inherit flag decides whether earlier
        // values are copied into it.
        if (item.getItemId() == R.id.single_action) {
            ObsModelInfo obsModelInfo = new ObsModelInfo(mAddObsModelId);
            // A model without inherit gets an empty obs with the chosen date and time.
            if (!obsModelInfo.isInherit()) {
                // insert an empty obs and proceed with editing
                mAddedObsId = ObsUtils.insertObs(
                        mAddObsModelId,
                        KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId),
                        MainActivity.getCurrentClassId(),
                        MainActivity.getAdultEdit(),
                        parseDateTime(),
                        mAddMediaId,
                        true
                );

                handleInsertedObsId();
            }
            else {
                // inherited obs model: must check if some obs exists, or need a request
                List<Map<String, Object>> lstMmap_obsByKidId = DatabaseQuery.obsByKidId_mainData(mAddKidId);
                Date mDate_lastObs = null;
                String mObsId_last = null;
                // An obs counts only if its obsModel map has a key equal to the model id; with >=,
                // a later list entry with the same date wins, so two obs both dated 10:00 give the
                // second one.
                for(Map<String, Object> mObs : lstMmap_obsByKidId) {
                    if (mObs.containsKey("obsModel") && mObs.get("obsModel") instanceof Map) {
                        Map<String, Object> map_obsModel = (Map<String, Object>) mObs.get("obsModel");
                        if (map_obsModel.containsKey("key") && map_obsModel.get("key") != null) {
                            if (map_obsModel.get("key").toString().compareTo(mAddObsModelId) == 0) {
                                Date obsDate = FormatUtils.getDateTimeFromString_dbFormat((String) mObs.get("date"));
                                if (mDate_lastObs == null || obsDate.getTime() >= mDate_lastObs.getTime()) {
                                    mDate_lastObs = obsDate;
                                    mObsId_last = (String) mObs.get("id");
                                }
                            }
                        }
                    }
                }
                // With no local obs of this model, the last one is requested from the server, and
                // onPostExecute finishes the insert.
                if (mObsId_last == null) {
                    // no previous obs available: require to server
                    mRequestObsLastTask = new RequestObsLastTask(this, mAddKidId, mAddObsModelId);
                    mRequestObsLastTask.execute((Void) null);
                }
                else {
                    // get the last obs values and insert new obs with previous values
                    ObsInfo obsInfo = new ObsInfo(mObsId_last);
                    mAddedObsId = ObsUtils.insertObs(
                            mAddObsModelId,
                            KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId),
                            MainActivity.getCurrentClassId(),
                            MainActivity.getAdultEdit(),
                            parseDateTime(),
                            mAddMediaId,
                            true,
                            obsInfo.getValueCollection(),
                            obsInfo.getActivityMap(),
                            obsInfo.getPlaceMap(),
                            obsInfo.getNotes()
                    );

                    handleInsertedObsId();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null id means the insert failed, and the activity closes as cancelled; otherwise the obs
     * opens in ObsEditActivity, and this activity stays until that editor returns under EDIT_OBS.
     */
    private void handleInsertedObsId() {
        if (mAddedObsId == null) {
            // insert failed
            AppUtils.showToast(App.getContext(), getString(R.string.obs_insert_error));
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RETURN_INSERTED_OBS_ID, (String) null);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        else {
            // launch obsEdit: its result will end this activity with OK and insertedObsId
            Intent intent = new Intent(this, ObsEditActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_OBS_ID", mAddedObsId);
            startActivityForResult(intent, EDIT_OBS);
        }
    }

    /**
     * Each request code is handled by its own if block, and at most one of them matches a given
     * call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        if (requestCode == SELECT_OBS_MODEL ){
            if (resultCode == RESULT_OK) {
                // Single choice was requested, so only the first returned id is used; an empty
                // list leaves the activity open with no next step started.
                ArrayList<String> mSelectedObsModels = returnIntent.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");// String id of obsModel selected;
                if (mSelectedObsModels.size() >= 1) {
                    mAddObsModelId = mSelectedObsModels.get(0);
                    // proceed with next step
                    startKidSelection();
                }
            }
            else {
                // Cancelling model selection ends the whole insert flow.
                closeWithoutInsert();
            }
        }
        if (requestCode == SELECT_KID) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> mSelectedKids = returnIntent.getStringArrayListExtra("RETURN_KID_SELECTED_LIST");// String id of kid selected;
                if (mSelectedKids.size() >= 1) {
                    // Picking a kid refreshes both labels and resets date and time to now, which
                    // also happens when the kid is picked again after Up.
                    mAddKidId = mSelectedKids.get(0);
                    ObsModelInfo obsModelInfo = new ObsModelInfo(mAddObsModelId);
                    mModelDescription.setText(obsModelInfo.getName());
                    mKidDescription.setText(KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId).printKidName());
                    setDate(new Date());
                    setTime(FormatUtils.getStringTime_dbFormat(new Date()));
                }
            }
            else {
                // user have canceled
                if (mBypassObsModelSelection) {
                    // returning to ObsModelSelection has no meaning if was not shown
                    closeWithoutInsert();
                }
                else {
                    // back to obsModel selection
                    startObsModelSelection();
                }
            }
        }
        // Any editor result ends this activity with RESULT_OK, since the obs already exists; on a
        // non-OK result the id from the insert is returned.
        if (requestCode == EDIT_OBS ) {
            if (resultCode == RESULT_OK) {
                mAddedObsId = returnIntent.getStringExtra("RETURN_SAVED_OBS_ID");// String id of obs saved;
            }
            // The success toast is shown only when an id is present and non-empty.
            if (mAddedObsId != null && !mAddedObsId.isEmpty()) {
                AppUtils.showToast(App.getContext(), getString(R.string.obs_insert_ok));
            }
            Intent returnIntentOK = new Intent();
            returnIntentOK.putExtra(RETURN_INSERTED_OBS_ID, mAddedObsId);
            setResult(RESULT_OK, returnIntentOK);
            finish();
        }
    }

    /**
     * Used whenever the flow stops before an insert; the caller gets RESULT_CANCELED and a null
     * id.
     */
    private void closeWithoutInsert() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_INSERTED_OBS_ID, (String) null);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Opens the model list in single-choice mode; the choice comes back under SELECT_OBS_MODEL.
     */
    private void startObsModelSelection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runs on the UI thread
                Intent intent = new Intent(getBaseContext(), ObsModelSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                startActivityForResult(intent, SELECT_OBS_MODEL);
            }
        });
    }

    /**
     * Offers every kid id in MainActivity.sKidInfoList in single-choice mode, grouped by
     * attendance; the choice comes back under SELECT_KID.
     */
    private void startKidSelection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runs on the UI thread
                Intent intent = new Intent(getBaseContext(), KidOfClassSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_KID_LIST", KidUtils.getIdList(MainActivity.sKidInfoList)); // all kids of current class can be selected
                intent.putExtra("EXTRA_OPT_GROUP_BY_ATTENDANCES", true);
                intent.putExtra("EXTRA_OPT_MULTIPLE_CHOICE", false);
                startActivityForResult(intent, SELECT_KID);
            }
        });
    }

    /**
     * Converts the picker's 0-based month back to the 1-based month used by FormatUtils.getDate.
     */
    protected DatePickerDialog.OnDateSetListener mDatePickerSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Date newDate = FormatUtils.getDate(year, month + 1, day); // month start from 0
            setDate(newDate);
        }
    };

    /**
     * Stores the picked time as a database-format string, so parseDateTime and the time button
     * read it the same way as the default.
     */
    protected TimePickerDialog.OnTimeSetListener mTimePickerSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    /**
     * Updates the stored date and the button label together, so the two always match.
     */
    public void setDate(Date date) {
        mDate = date;
        mDateButton.setText(FormatUtils.printDate(date));
    }
    public void setTime(final String time) {
        mTime = time;
        mTimeButton.setText(FormatUtils.printTimeFromDBFormat(time));
    }
    /**
     * Joins the calendar day of mDate with the hour and minute of mTime; for example, mDate on 5
     * March with any time and mTime 14:30 gives 5 March 14:30.
     */
    private Date parseDateTime() {
        return FormatUtils.getDateTime(FormatUtils.getYear(mDate),FormatUtils.getMonth(mDate),FormatUtils.getDay(mDate),FormatUtils.getHourOfDay(mTime),FormatUtils.getMinuteOfHour(mTime));
    }

    /**
     * Runs when the server request for the last obs fails, and offers three choices: insert an
     * empty obs anyway, cancel the flow, or retry.
     */
    public void onRequestError() {
        AlertDialog.Builder builder = AppUtils.createAlertDialog(ObsInsertActivity.this, getString(R.string.obs_insert_request_last_error_message_text), getString(R.string.obs_insert_request_last_error_message_title), R.drawable.ic_warning);
        builder.setPositiveButton(getString(R.string.action_continue_anyway), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // insert a new empty obs
                mAddedObsId = ObsUtils.insertObs(
                        mAddObsModelId,
                        KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId),
                        MainActivity.getCurrentClassId(),
                        MainActivity.getAdultEdit(),
                        parseDateTime(),
                        mAddMediaId,
                        true
                );

                handleInsertedObsId();
            }
        });
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // close activity with Cancel code
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_INSERTED_OBS_ID, (String) null);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        builder.setNeutralButton(getString(R.string.action_retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // retry the insert action
                onOptionsItemSelected(mOptionsMenu.findItem(R.id.single_action));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the kid's last obs of the given model from the server; doInBackground runs off the
     * UI thread, and onPostExecute uses the result to insert and open the editor.
     */
    private class RequestObsLastTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The activity itself, used for the progress dialog and the request call.
         */
        private final Context tContext;
        private String tCustomerCode;
        private String tKidId;
        private String tObsModelId;

        private ProgressDialog tProgressDialog;

        /**
         * Null after a 404, which means the server has no earlier obs; onPostExecute then inserts
         * an empty obs.
         */
        private JSONObject jsonResponse;

        RequestObsLastTask(Context context, String kidId, String obsModelId) {
            tContext = context;
            tKidId = kidId;
            tObsModelId = obsModelId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the customer code is read once here for
            // the URL.
            tProgressDialog = AppUtils.showProgress(tContext);
            tCustomerCode = DatabaseUtils.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String requestUrl;
            RequestResult reqRes;

            // The path comes from a string resource whose placeholders are replaced with the
            // customer code, the kid id and the model id.
            requestUrl = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_obsLast)
                    .replace("$CUSTOMER", tCustomerCode)
                    .replace("(kid)", tKidId)
                    .replace("(obsModel)", tObsModelId)
            ;

            reqRes = RequestUtils.makeRequest(tContext, "GET", requestUrl, "application/x-www-form-urlencoded", null);
            // A 404 and a 200 both count as success; any other code makes onPostExecute show the
            // error dialog.
            if (reqRes.responseCode == 404) {
                // no obs found: it is ok and not an error
                jsonResponse = null;
                return true;
            }
            else if (reqRes.responseCode == 200) {
                jsonResponse = reqRes.responseJSONObject;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Resetting the reference first makes onDestroy skip cancelling a task that has
            // already finished.
            mRequestObsLastTask = null;
            AppUtils.hideProgress(tProgressDialog);
            if (success) {
                if (jsonResponse == null) {
                    // no last obs found
                    mAddedObsId = ObsUtils.insertObs(
                            mAddObsModelId,
                            KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId),
                            MainActivity.getCurrentClassId(),
                            MainActivity.getAdultEdit(),
                            parseDateTime(),
                            mAddMediaId,
                            true
                    );

                    handleInsertedObsId();
                }
                else {
                    // from the requested last obs, get all data
                    HashMap<String, Object> activityMap       = null;
                    HashMap<String, Object> placeMap          = null;
                    HashMap<Double, HashMap<String, Object>> valueCollection = null;
                    String notes = null;

                    if (jsonResponse.has("activity")) {
                        try {
                            activityMap = JsonUtils.jsonToHashMap(jsonResponse.getJSONObject("activity"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonResponse.has("place")) {
                        try {
                            placeMap = JsonUtils.jsonToHashMap(jsonResponse.optJSONObject("place"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonResponse.has("values")) {
                        try {
                            valueCollection = ObsUtils.getObsCompiledValueCollection(
                                    JsonUtils.jsonArrayToArrayList(jsonResponse.optJSONArray("values"))
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A JSON null for notes is treated the same as a missing field.
                    if (jsonResponse.has("notes") && !jsonResponse.isNull("notes")) {
                        notes = jsonResponse.optString("notes");
                    }

                    // insert new obs with retrieved data
                    mAddedObsId = ObsUtils.insertObs(
                            mAddObsModelId,
                            KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, mAddKidId),
                            MainActivity.getCurrentClassId(),
                            MainActivity.getAdultEdit(),
                            parseDateTime(),
                            mAddMediaId,
                            true,
                            valueCollection,
                            activityMap,
                            placeMap,
                            notes
                    );

                    handleInsertedObsId();
                }
            }
            else {
                // request error
                onRequestError();
            }
        }

        /**
         * Reached after cancel, including the one from onDestroy; onPostExecute is not called
         * then, so no insert happens.
         */
        @Override
        protected void onCancelled() {
            mRequestObsLastTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

}
