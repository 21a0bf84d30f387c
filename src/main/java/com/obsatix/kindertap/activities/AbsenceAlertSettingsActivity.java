/*
 * Lets the user view and edit one kid's absence-alert settings: whether alerts are on, a custom
 * start time, custom weekdays and a list of phone contacts with SMS and voice flags. On first
 * creation it fetches two preference objects from the server in the background, then fills the
 * checkboxes, the time button and the contact list from them. On recreation it rebuilds the same
 * state from the saved Bundle instead of fetching again. setComponentVisibility decides what is
 * shown from the attendance mode and the checkbox states, and is called after every change. The
 * menu action turns the widgets back into JSON and posts it, and the activity finishes once the
 * save is done.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AbsenceAlertSettingsActivity extends AppCompatActivity {

    private static final String TAG = "AbsenceAlertSettingsActivity";

    /**
     * Intent extra holding the kid id; the id is resolved against MainActivity.sKidInfoList, and
     * the activity finishes if no kid matches.
     */
    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";

    private KidInfo mKidInfo;

    /**
     * Per-kid alert preferences from the server response. They stay null until the fetch succeeds,
     * and while null the whole card and the save item are hidden.
     */
    private JSONObject mPrefsAbsenceAlert = null;
    /**
     * Attendance preferences from the same response. Only "absenceAlertEnable" (the visibility
     * mode) and "absenceAlertTimeStart" (the default start time) are read from it.
     */
    private JSONObject mPrefsAttendance = null;

    private View mCardContent;
    private View mDisableDescription;
    private View mEnableDescription;
    private View mEnableBox;
    private CheckBox mEnableCheckBox;
    private View mEnableSeparator;
    private View mCustomTimeEnableBox;
    private CheckBox mCustomTimeCheckBox;
    private View mCustomTimeDescription;
    private View mCustomTimeBox;
    private Button mCustomTimeButton;
    /**
     * Start time as the string FormatUtils produces in database format; it is always set through
     * setCustomTime so the button label matches it.
     */
    private String mCustomTime;
    private View mCustomDaysEnableBox;
    private CheckBox mCustomDaysCheckBox;
    private View mCustomDaysDescription;
    private View mCustomDaysBox;
    private CheckBox mMondayCheckBox;
    private CheckBox mTuesdayCheckBox;
    private CheckBox mWednesdayCheckBox;
    private CheckBox mThursdayCheckBox;
    private CheckBox mFridayCheckBox;
    private CheckBox mSaturdayCheckBox;
    private CheckBox mSundayCheckBox;
    private View mContactsBox;
    /**
     * Contacts list shared by the activity, the adapter and every view holder. Toggles edit its
     * objects in place, while add appends to it and remove swaps in a new array, so every change
     * is followed by setContactsArray to refresh the adapter's reference.
     */
    private JSONArray mContactsArray;
    private ContactAdapter mContactAdapter;
    private RecyclerView mContactsRecyclerView;
    private Button mContactsButton;

    /**
     * Null until onCreateOptionsMenu runs, so every use of it is null-checked; item 0 is taken to
     * be the save action.
     */
    private Menu mOptionsMenu;

    /**
     * Running task references; each task clears its own field when it finishes or is cancelled.
     */
    private RequestAbsenceAlertTask mRequestAbsenceAlertTask = null;
    private RequestSavePrefsAbsenceAlertTask mRequestSavePrefsAbsenceAlertTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence_alert_settings);

        mCardContent = findViewById(R.id.card_content);
        mDisableDescription = findViewById(R.id.disable_description_layout);
        mEnableDescription = findViewById(R.id.enable_description_layout);
        mEnableBox = findViewById(R.id.enable_box);
        mEnableCheckBox = findViewById(R.id.enable_check_box);
        mEnableSeparator = findViewById(R.id.enable_separator);
        mCustomTimeEnableBox = findViewById(R.id.custom_time_enable_box);
        mCustomTimeCheckBox = findViewById(R.id.custom_time_check_box);
        mCustomTimeDescription = findViewById(R.id.custom_time_description_layout);
        mCustomTimeBox = findViewById(R.id.custom_time_box);
        mCustomTimeButton = findViewById(R.id.custom_time_button);
        mCustomDaysEnableBox = findViewById(R.id.custom_days_enable_box);
        mCustomDaysCheckBox = findViewById(R.id.custom_days_check_box);
        mCustomDaysDescription = findViewById(R.id.custom_days_description_layout);
        mCustomDaysBox = findViewById(R.id.custom_days_box);
        mMondayCheckBox = findViewById(R.id.monday_check_box);
        mTuesdayCheckBox = findViewById(R.id.tuesday_check_box);
        mWednesdayCheckBox = findViewById(R.id.wednesday_check_box);
        mThursdayCheckBox = findViewById(R.id.thursday_check_box);
        mFridayCheckBox = findViewById(R.id.friday_check_box);
        mSaturdayCheckBox = findViewById(R.id.saturday_check_box);
        mSundayCheckBox = findViewById(R.id.sunday_check_box);
        mContactsBox = findViewById(R.id.contacts_box);
        mContactsRecyclerView = findViewById(R.id.contacts_recycler_view);
        mContactsButton = findViewById(R.id.contacts_button);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mContactsRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, layoutManager.getOrientation());
        mContactsRecyclerView.addItemDecoration(dividerItemDecoration);

        // Turns off nested scrolling on the list so it does not handle scrolling inside the layout
        // on its own.
        ViewCompat.setNestedScrollingEnabled(mContactsRecyclerView, false);

        // Recreation path: state comes from the Bundle written by onSaveInstanceState, and nothing
        // is fetched from the server.
        if (savedInstanceState != null) {
            //Restore the app data
            String kidId = savedInstanceState.getString("KID_ID");
            mKidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, kidId);
            // A saved string that cannot be parsed leaves its field null, and the null check below
            // then closes the activity. Saving stores null for data that had not loaded yet.
            try {
                mPrefsAbsenceAlert = new JSONObject(savedInstanceState.getString("mPrefsAbsenceAlert"));
                mPrefsAttendance = new JSONObject(savedInstanceState.getString("mPrefsAttendance"));
                mContactsArray = new JSONArray(savedInstanceState.getString("mContactsArray"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mKidInfo == null || mPrefsAbsenceAlert == null || mPrefsAttendance == null || mContactsArray == null) {
                finish();
                return;
            }
            // Checkbox states are restored straight from the Bundle rather than through setData,
            // so edits the user had not saved yet survive the recreation.
            mEnableCheckBox.setChecked(savedInstanceState.getBoolean("mEnableCheckBox"));
            mCustomTimeCheckBox.setChecked(savedInstanceState.getBoolean("mCustomTimeCheckBox"));
            setCustomTime(savedInstanceState.getString("mCustomTime"));
            mCustomDaysCheckBox.setChecked(savedInstanceState.getBoolean("mCustomDaysCheckBox"));
            mMondayCheckBox.setChecked(savedInstanceState.getBoolean("mMondayCheckBox"));
            mTuesdayCheckBox.setChecked(savedInstanceState.getBoolean("mTuesdayCheckBox"));
            mWednesdayCheckBox.setChecked(savedInstanceState.getBoolean("mWednesdayCheckBox"));
            mThursdayCheckBox.setChecked(savedInstanceState.getBoolean("mThursdayCheckBox"));
            mFridayCheckBox.setChecked(savedInstanceState.getBoolean("mFridayCheckBox"));
            mSaturdayCheckBox.setChecked(savedInstanceState.getBoolean("mSaturdayCheckBox"));
            mSundayCheckBox.setChecked(savedInstanceState.getBoolean("mSundayCheckBox"));
            // The adapter gets the restored array itself, so later in-place edits to
            // mContactsArray are seen by it.
            mContactAdapter = new ContactAdapter(this, mContactsArray);
            mContactsRecyclerView.setAdapter(mContactAdapter);
            // The options menu may not exist yet at this point; onCreateOptionsMenu calls
            // setComponentVisibility again once it does.
            setComponentVisibility();
        } else {
            //Get the intent values
            if (getIntent().getExtras().containsKey(EXTRA_KID_ID)) {
                String kidId = getIntent().getStringExtra(EXTRA_KID_ID);
                mKidInfo = KidUtils.getKidInfoFromList(MainActivity.sKidInfoList, kidId);
            }
            if (mKidInfo == null) {
                finish();
                return;
            }
            // Fresh start: the card stays hidden until the GET task's onPostExecute stores both
            // preference objects and calls setData.
            mRequestAbsenceAlertTask = new RequestAbsenceAlertTask(this);
            mRequestAbsenceAlertTask.execute(mKidInfo.getKidId());
        }

        // The three main checkboxes hold their own state; a click only needs the visibility
        // recomputed.
        mEnableCheckBox.setOnClickListener(mCheckBoxOnClickListener);
        mCustomTimeCheckBox.setOnClickListener(mCheckBoxOnClickListener);
        mCustomDaysCheckBox.setOnClickListener(mCheckBoxOnClickListener);
        mCustomTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative hour or minute from either getter means mCustomTime could not
                        // be read, and the picker then opens at 10:00.
                        int defaultHour = FormatUtils.getHourOfDay(mCustomTime);
                        int defaultMinute = FormatUtils.getMinuteOfHour(mCustomTime);
                        if (defaultHour < 0 || defaultMinute < 0) {
                            defaultHour = 10;
                            defaultMinute = 0;
                        }
                        AppUtils.createTimePickerDialog(AbsenceAlertSettingsActivity.this,
                                mCustomTimePickerSetListener, defaultHour, defaultMinute, true).show();
                    }
                });
            }
        });

        {
            // Add-contact dialog: it takes a phone number, checks it against E.164 and either
            // shows an error naming the number or appends a new contact object.
            final Context context = this;
            mContactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.action_add_phone_number));

                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    input.setHint(getString(R.string.translate_contacts_example));
                    input.setSingleLine();

                    FrameLayout container = new FrameLayout(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The 20 dp margin around the input is converted to pixels, because
                    // LayoutParams margins are in pixels.
                    params.leftMargin = (int) FormatUtils.convertDpToPixel(context, 20);
                    params.rightMargin = (int) FormatUtils.convertDpToPixel(context, 20);
                    params.topMargin = (int) FormatUtils.convertDpToPixel(context, 20);
                    params.bottomMargin = (int) FormatUtils.convertDpToPixel(context, 20);
                    input.setLayoutParams(params);
                    container.addView(input);
                    builder.setView(container);

                    builder.setPositiveButton(getString(R.string.action_apply), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String contact = input.getText().toString();
                            if (!ControlUtils.checkPhoneNumberE164(contact)) {
                                AppUtils.showAlertDialog(context,
                                        getString(R.string.absence_alert_contacts_error_message_text).replace("{{number}}", contact),
                                        getString(R.string.absence_alert_contacts_error_message_title),
                                        R.drawable.ic_warning, false);
                            } else {
                                JSONObject newContact = new JSONObject();
                                try {
                                    newContact.put("contact", contact);
                                    // New contacts start with the "sms" and "voice" flags on only
                                    // when the app-wide absence-alert notification setting
                                    // contains that channel name.
                                    newContact.put("sms",
                                            MainActivity.sPrefsInfo.getAbsenceAlertNotifications().contains("sms"));
                                    newContact.put("voice",
                                            MainActivity.sPrefsInfo.getAbsenceAlertNotifications().contains("voice"));
                                    // Appending changes the shared array in place;
                                    // setContactsArray then refreshes the list.
                                    mContactsArray.put(newContact);
                                    mContactAdapter.setContactsArray(mContactsArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            });
        }

        // On the fresh-start path both preference objects are still null here, so this call hides
        // the card until the data arrives.
        setComponentVisibility();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title template has a {{name}} placeholder, which is filled with the kid's printed
        // name.
        setTitle(getString(R.string.absence_alert_settings_title_activity)
                .replace("{{name}}", mKidInfo.printKidName()));
    }

    /**
     * Saves the preference objects and contacts as JSON strings (null if not loaded), and saves
     * each checkbox and the custom time, so onCreate can rebuild the screen exactly.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //Save the app data
        savedInstanceState.putString("KID_ID", mKidInfo.getKidId());
        savedInstanceState.putString("mPrefsAbsenceAlert",
                mPrefsAbsenceAlert != null ? mPrefsAbsenceAlert.toString() : null);
        savedInstanceState.putString("mPrefsAttendance",
                mPrefsAttendance != null ? mPrefsAttendance.toString() : null);
        savedInstanceState.putBoolean("mEnableCheckBox", mEnableCheckBox.isChecked());
        savedInstanceState.putBoolean("mCustomTimeCheckBox", mCustomTimeCheckBox.isChecked());
        savedInstanceState.putString("mCustomTime", mCustomTime);
        savedInstanceState.putBoolean("mCustomDaysCheckBox", mCustomDaysCheckBox.isChecked());
        savedInstanceState.putBoolean("mMondayCheckBox", mMondayCheckBox.isChecked());
        savedInstanceState.putBoolean("mTuesdayCheckBox", mTuesdayCheckBox.isChecked());
        savedInstanceState.putBoolean("mWednesdayCheckBox", mWednesdayCheckBox.isChecked());
        savedInstanceState.putBoolean("mThursdayCheckBox", mThursdayCheckBox.isChecked());
        savedInstanceState.putBoolean("mFridayCheckBox", mFridayCheckBox.isChecked());
        savedInstanceState.putBoolean("mSaturdayCheckBox", mSaturdayCheckBox.isChecked());
        savedInstanceState.putBoolean("mSundayCheckBox", mSundayCheckBox.isChecked());
        savedInstanceState.putString("mContactsArray",
                mContactsArray != null ? mContactsArray.toString() : null);
    }

    /**
     * Shared by the enable, custom-time and custom-days checkboxes.
     */
    protected View.OnClickListener mCheckBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setComponentVisibility();
        }
    };

    /**
     * Drives all visibility from the attendance mode and the checkbox states. For example, in mode
     * "kid" with the enable box unchecked, the enable description, box and checkbox show, but the
     * separator, time, days and contacts boxes stay hidden.
     */
    private void setComponentVisibility() {
        if (mPrefsAbsenceAlert == null || mPrefsAttendance == null) {
            mCardContent.setVisibility(View.GONE);
            if (mOptionsMenu != null) {
                mOptionsMenu.getItem(0).setVisible(false);
            }
            return;
        } else {
            mCardContent.setVisibility(View.VISIBLE);
        }

        //Set options menu visibility
        String absenceAlertEnableLocation = "no";
        try {
            if (mPrefsAttendance != null && mPrefsAttendance.has("absenceAlertEnable")
                    && !mPrefsAttendance.getString("absenceAlertEnable").isEmpty()) {
                absenceAlertEnableLocation = mPrefsAttendance.getString("absenceAlertEnable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mOptionsMenu != null) {
            // The save action is available in every mode except "no". Any other unrecognised value
            // shows the save item but none of the setting boxes.
            mOptionsMenu.getItem(0).setVisible(absenceAlertEnableLocation.compareTo("no") != 0);
        }

        //Set box visibility
        mDisableDescription.setVisibility(absenceAlertEnableLocation.compareTo("no") == 0
                ? View.VISIBLE : View.GONE);
        mEnableDescription.setVisibility(absenceAlertEnableLocation.compareTo("kid") == 0
                ? View.VISIBLE : View.GONE);
        mEnableBox.setVisibility(absenceAlertEnableLocation.compareTo("kid") == 0
                ? View.VISIBLE : View.GONE);
        mEnableCheckBox.setVisibility(absenceAlertEnableLocation.compareTo("kid") == 0
                ? View.VISIBLE : View.GONE);
        mEnableSeparator.
                setVisibility((absenceAlertEnableLocation.compareTo("kid") == 0 && mEnableCheckBox.isChecked())
                ? View.VISIBLE : View.GONE);
        // Settings are editable when the mode is "all", or when it is "kid" and the per-kid enable
        // box is checked.
        boolean active = ((absenceAlertEnableLocation.compareTo("all") == 0) ||
                (absenceAlertEnableLocation.compareTo("kid") == 0 && mEnableCheckBox.isChecked()));
        mCustomTimeEnableBox.setVisibility(active ? View.VISIBLE : View.GONE);
        // The time description and the time box swap: the description shows while the custom time
        // is off, and the box shows once it is on.
        mCustomTimeDescription.setVisibility(active && !mCustomTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mCustomTimeBox.setVisibility(active && mCustomTimeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mCustomDaysEnableBox.setVisibility(active ? View.VISIBLE : View.GONE);
        // Unlike the time section, the days description and the day checkboxes both follow the
        // custom-days checkbox together.
        mCustomDaysDescription.setVisibility(active && mCustomDaysCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mCustomDaysBox.setVisibility(active && mCustomDaysCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        mContactsBox.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts the picked hour and minute to the database time format and stores it through
     * setCustomTime.
     */
    protected TimePickerDialog.OnTimeSetListener mCustomTimePickerSetListener =
            new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setCustomTime(FormatUtils.getStringTime_dbFormat(hourOfDay, minute));
        }
    };

    /**
     * Keeps the raw database-format string for saving, and shows the formatted version on the
     * button.
     */
    public void setCustomTime(String customTime) {
        mCustomTime = customTime;
        mCustomTimeButton.setText(FormatUtils.printTimeFromDBFormat(customTime));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, with no save.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        mOptionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_single_action, menu);
        // The menu can be created after the data has loaded, so the save item's visibility is
        // recalculated here.
        setComponentVisibility();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.single_action) {
            // Builds the save payload from the widgets, not from mPrefsAbsenceAlert. "enable" is
            // the checkbox state even when that box is hidden in mode "all".
            JSONObject prefsAbsenceAlert = new JSONObject();
            try {
                prefsAbsenceAlert.put("enable", mEnableCheckBox.isChecked());
                if (mCustomTimeCheckBox.isChecked()) {
                    prefsAbsenceAlert.put("timeStart", mCustomTime);
                } else {
                    // An empty "timeStart" means no custom time; setData reads an empty value back
                    // as the custom-time checkbox being off.
                    prefsAbsenceAlert.put("timeStart", "");
                }
                if (mCustomDaysCheckBox.isChecked()) {
                    // Day numbers run from Sunday = 0 to Saturday = 6, with Sunday appended last.
                    // For example, Monday, Friday and Sunday give [1,5,0].
                    JSONArray days = new JSONArray();
                    if (mMondayCheckBox.isChecked()) {
                        days.put(1);
                    }
                    if (mTuesdayCheckBox.isChecked()) {
                        days.put(2);
                    }
                    if (mWednesdayCheckBox.isChecked()) {
                        days.put(3);
                    }
                    if (mThursdayCheckBox.isChecked()) {
                        days.put(4);
                    }
                    if (mFridayCheckBox.isChecked()) {
                        days.put(5);
                    }
                    if (mSaturdayCheckBox.isChecked()) {
                        days.put(6);
                    }
                    if (mSundayCheckBox.isChecked()) {
                        days.put(0);
                    }
                    prefsAbsenceAlert.put("days", days);
                } else {
                    // With custom days off, "days" is sent as an empty string rather than an
                    // array; setData then finds no array and leaves custom days off.
                    prefsAbsenceAlert.put("days", "");
                }
                // The array is sent as it stands, so contact additions, removals and flag changes
                // are all included.
                prefsAbsenceAlert.put("contacts", mContactsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The save task finishes the activity whether the save succeeds or fails.
            mRequestSavePrefsAbsenceAlertTask = new RequestSavePrefsAbsenceAlertTask(this);
            mRequestSavePrefsAbsenceAlertTask.execute(mKidInfo.getKidId(), prefsAbsenceAlert);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Send the absence alert preferences to the server
     */
    private class RequestSavePrefsAbsenceAlertTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * Context captured from the activity and used for the progress dialog, the request and the
         * result dialog.
         */
        private final Context tContext;
        private String tCustomerCode;
        private RequestResult tConnResult;
        private ProgressDialog tProgressDialog;

        RequestSavePrefsAbsenceAlertTask (Context context) {
            tContext = context;
        }

        /**
         * Runs on the UI thread before the request: it shows the progress dialog and reads the
         * customer code for use in the background.
         */
        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Object... arg0) {
            String kidId = (String) arg0[0];
            JSONObject prefsAbsenceAlert = (JSONObject) arg0[1];

            // The URL template has $CUSTOMER, (kid) and (location) placeholders; (location)
            // becomes empty when there is no current location. The load task builds the same URL.
            String mRequestUrl = RequestUtils.REQUEST_URL_API_BASE
                    + App.getContext().getString(R.string.request_path_absenceAlert)
                    .replace("$CUSTOMER", tCustomerCode)
                    .replace("(kid)", kidId)
                    .replace("(location)", App.getCurrentLocationId() != null ? App.getCurrentLocationId() : "");
            String reqSavePrefsAbsenceAlertParams =
                    RequestUtils.buildPostParameters(prefsAbsenceAlert, RequestUtils.MimeType.JSON);

            tConnResult = RequestUtils.makeRequest(tContext, "POST", mRequestUrl,
                    "application/json; charset=utf-8", reqSavePrefsAbsenceAlertParams);
            // Only HTTP 200 counts as success, and the analytics update event is sent only then.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK) {
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ABSENCE_ALERT, GoogleAnalyticsUtils.Action.UPDATE);
                return true;
            }
            return false;
        }

        /**
         * On success the activity returns RESULT_OK and finishes. On failure a dialog that cannot
         * be dismissed by touching outside it appears; both its OK button and a cancel close the
         * activity, so the edits are lost.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestSavePrefsAbsenceAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    //Create the alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                    builder.setCancelable(false);
                    builder.setTitle(tContext.getString(R.string.msg_error_while_saving_data));
                    builder.setMessage(tContext.getString(R.string.msg_check_connection_and_try_again));
                    builder.setPositiveButton(tContext.getString(R.string.action_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    builder.show();
                }
            });
        }

        /**
         * Clears the reference and hides the progress dialog, so a cancelled save leaves no
         * spinner behind.
         */
        @Override
        protected void onCancelled() {
            mRequestSavePrefsAbsenceAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Request data from the server
     */
    private class RequestAbsenceAlertTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Same set of fields as the save task; tConnResult is read again in onPostExecute to pull
         * out the response body.
         */
        private final Context tContext;
        private String tCustomerCode;
        private RequestResult tConnResult;
        private ProgressDialog tProgressDialog;

        RequestAbsenceAlertTask (Context context) {
            tContext = context;
        }

        @Override
        protected void onPreExecute() {
            tProgressDialog = AppUtils.showProgress(tContext);
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            String kidId = arg0[0];

            String mRequestUrl = RequestUtils.REQUEST_URL_API_BASE
                    + App.getContext().getString(R.string.request_path_absenceAlert)
                    .replace("$CUSTOMER", tCustomerCode)
                    .replace("(kid)", kidId)
                    .replace("(location)", App.getCurrentLocationId() != null ? App.getCurrentLocationId() : "");

            tConnResult = RequestUtils.makeRequest(tContext, "GET", mRequestUrl,
                    "application/x-www-form-urlencoded", null);
            // Success needs both HTTP 200 and a parsed JSON body; otherwise onPostExecute shows
            // the error dialog.
            if (tConnResult.responseCode == HttpURLConnection.HTTP_OK &&
                    tConnResult.responseJSONObject != null) {
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ABSENCE_ALERT, GoogleAnalyticsUtils.Action.GET);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestAbsenceAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);

            // These locals share the names of the activity fields and hide them, which is why the
            // writes below go through AbsenceAlertSettingsActivity.this.
            JSONObject mPrefsAbsenceAlert = null;
            JSONObject mPrefsAttendance = null;
            if (success && tConnResult.responseJSONObject != null) {
                try {
                    mPrefsAbsenceAlert = tConnResult.responseJSONObject.getJSONObject("prefsAbsenceAlert");
                    mPrefsAttendance = tConnResult.responseJSONObject.getJSONObject("prefsAttendance");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Both objects must be present before either one is stored, so the activity never
            // holds one without the other.
            if (success && mPrefsAbsenceAlert != null && mPrefsAttendance != null) {
                AbsenceAlertSettingsActivity.this.mPrefsAbsenceAlert = mPrefsAbsenceAlert;
                AbsenceAlertSettingsActivity.this.mPrefsAttendance = mPrefsAttendance;
                setData();
            } else {
                //Create the alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);
                builder.setTitle(tContext.getString(R.string.msg_an_error_occurred));
                builder.setMessage(tContext.getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(tContext.getString(R.string.action_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.show();
            }
        }

        /**
         * Clears the reference and hides the progress dialog when the load is cancelled.
         */
        @Override
        protected void onCancelled() {
            mRequestAbsenceAlertTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    /**
     * Copies the stored preference objects into the widgets and builds a new adapter. It does
     * nothing until both objects are set.
     */
    private void setData() {
        if (mPrefsAbsenceAlert == null || mPrefsAttendance == null) {
            return;
        }
        LogUtils.e(TAG, "mPrefsAbsenceAlert: " + mPrefsAbsenceAlert.toString());
        final Context context = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnableCheckBox.setChecked(mPrefsAbsenceAlert.optBoolean("enable", false));
                String timeStart = mPrefsAbsenceAlert.optString("timeStart", "");
                // A non-empty "timeStart" turns the custom-time checkbox on. The button still
                // shows a time either way: the attendance default, or "10:00" when that key is
                // missing.
                mCustomTimeCheckBox.setChecked(timeStart != null && !timeStart.isEmpty());
                String defaultTimeStart = mPrefsAttendance.optString("absenceAlertTimeStart", "10:00");
                setCustomTime((timeStart != null && !timeStart.isEmpty()) ? timeStart : defaultTimeStart);
                JSONArray days_array = mPrefsAbsenceAlert.optJSONArray("days");
                String days = days_array != null ? days_array.toString() : "";
                // Any "days" array, even an empty one, turns custom days on. The empty string sent
                // by a save is not an array, so custom days stay off.
                mCustomDaysCheckBox.setChecked((days_array != null));
                // Each day checkbox tests for its digit in the array's JSON text. For example,
                // "[1,5,0]" checks Monday, Friday and Sunday.
                mMondayCheckBox.setChecked(days.contains("1"));
                mTuesdayCheckBox.setChecked(days.contains("2"));
                mWednesdayCheckBox.setChecked(days.contains("3"));
                mThursdayCheckBox.setChecked(days.contains("4"));
                mFridayCheckBox.setChecked(days.contains("5"));
                mSaturdayCheckBox.setChecked(days.contains("6"));
                mSundayCheckBox.setChecked(days.contains("0"));
                // The contacts array is taken from inside mPrefsAbsenceAlert itself, so in-place
                // edits also change that object. A missing array becomes an empty one so adds
                // still work.
                mContactsArray = mPrefsAbsenceAlert.optJSONArray("contacts");
                if (mContactsArray == null) {
                    mContactsArray = new JSONArray();
                }
                mContactAdapter = new ContactAdapter(context, mContactsArray);
                mContactsRecyclerView.setAdapter(mContactAdapter);
                setComponentVisibility();
            }
        });
    }

    /**
     * Shows contact objects from a JSONArray it holds by reference. The context must be an
     * Activity, because setContactsArray casts it to reach runOnUiThread.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        private Context context = null;

        private JSONArray contactsArray = null;

        public ContactAdapter(Context context, JSONArray contactsArray) {
            super();
            this.context = context;
            this.contactsArray = contactsArray;
        }

        /**
         * Swaps in the array and refreshes every row. The swap is needed after a removal, which
         * replaces mContactsArray with a new array.
         */
        public void setContactsArray(JSONArray contactsArray) {
            this.contactsArray = contactsArray;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null past the end of the array or for an entry that is not an object;
         * bindContact then shows a blank row.
         */
        public Object getItem(int position) {
            if (contactsArray == null || (contactsArray.length() <= position)) {
                return null;
            }
            try {
                return contactsArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_absence_alert_settings_contact_row, parent, false);
            // The holder gets the adapter's context rather than the parent's, and uses it to build
            // the popup menu.
            return new ContactViewHolder(context, itemView);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            holder.bindContact((JSONObject) getItem(position), position);
        }

        @Override
        public int getItemCount() {
            if (contactsArray != null) {
                return contactsArray.length();
            }
            return 0;
        }
    }

    /**
     * Holds one row. Its listeners write straight into the activity's mContactsArray at the
     * position last given to bindContact.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private JSONObject contact;
        /**
         * Set on each bind; the checkbox and remove handlers use it to find the contact to change.
         */
        private int position;

        private final TextView mNumber;
        private final CheckBox mSmsCheckBox;
        private final CheckBox mVoiceCheckBox;
        private final ImageButton mMenuMore;

        public ContactViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;

            mNumber = itemView.findViewById(R.id.number_description);
            mSmsCheckBox = itemView.findViewById(R.id.sms_check_box);
            mVoiceCheckBox = itemView.findViewById(R.id.voice_check_box);
            mMenuMore = itemView.findViewById(R.id.menu_more);

            // Writes the toggled flag back into the shared array, then refreshes. An
            // IllegalStateException from the refresh is ignored, which covers a refresh requested
            // while the list is still binding.
            mSmsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonCompound, boolean value) {
                    try {
                        mContactsArray.getJSONObject(position).put("sms", value);
                        mContactAdapter.setContactsArray(mContactsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        //do nothing
                    }
                }
            });
            mVoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonCompound, boolean value) {
                    try {
                        mContactsArray.getJSONObject(position).put("voice", value);
                        mContactAdapter.setContactsArray(mContactsArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        //do nothing
                    }
                }
            });
            mMenuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.absence_alert_contact_row, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.action_remove) {
                                // Removes a contact by copying every other entry into a new array.
                                // The field and the adapter are then pointed at the copy.
                                JSONArray newArray = new JSONArray();
                                for (int i = 0; i < mContactsArray.length(); i++) {
                                    if (i != position) {
                                        try {
                                            newArray.put(mContactsArray.get(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                mContactsArray = newArray;
                                mContactAdapter.setContactsArray(mContactsArray);
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }

        /**
         * Position is stored before the checkboxes are set, because setChecked can fire the change
         * listeners. They then write this contact's own values back to the right index.
         */
        public void bindContact(JSONObject contact, int position) {
            this.contact = contact;
            this.position = position;

            mNumber.setText(contact != null ? contact.optString("contact", "") : "");
            mSmsCheckBox.setChecked(contact != null ? contact.optBoolean("sms", false) : false);
            mVoiceCheckBox.setChecked(contact != null ? contact.optBoolean("voice", false) : false);
        }
    }
}
