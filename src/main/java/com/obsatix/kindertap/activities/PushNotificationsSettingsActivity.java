/*
 * Shows the account's push-notification settings as a list of switch rows plus two choice rows,
 * loads them from the server and posts them back when the user leaves. onCreate binds every row
 * and restores a cached copy of the settings and its fetch time. onResume either starts
 * RequestAccountTask or redraws from the cache. The JSON object mPrefsPushNotifications is the one
 * shared state: the load task fills it, onClick and the popup menus edit it in place, refreshData
 * and setNotificationsEnabled draw the screen from it, and RequestSavePrefsPushNotificationsTask
 * sends it on back or up, then closes the screen.
 */
package com.obsatix.kindertap.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick handles taps on every row; each row
 * container registers this activity as its listener, and the handler tells rows apart by comparing
 * view references.
 */
public class PushNotificationsSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "PushNotificationsSettingsActivity";

    /**
     * Freshness window for cached settings, in minutes. onResume turns it into milliseconds as 60
     * * 60 * 1000 = 3,600,000, which fits easily in int arithmetic.
     */
    private static final int UPDATE_ON_RESUME_AFTER_MINUTES = 60;

    /**
     * Settings object as returned under prefs.prefsPushNotifications. It is null until a fetch
     * succeeds or a saved state is restored. Keys written here are "enable", one boolean per
     * category, "delay" (int) and "limit" (string); "alertServiceNotEnabled" is only read.
     */
    private JSONObject mPrefsPushNotifications = null;
    /**
     * Time the last fetch was started, not when it finished; together with the constant above it
     * decides whether onResume refetches.
     */
    private Date mLastUpdate;

    /**
     * Kept so onDestroy can cancel a running fetch and dismiss its progress dialog; the task
     * clears this field itself when it finishes or is cancelled.
     */
    private RequestAccountTask mRequestAccountTask = null;
    /**
     * Same role as the fetch task field, for the save that runs on back or up.
     */
    private RequestSavePrefsPushNotificationsTask mRequestSavePrefsPushNotificationsTask = null;

    /**
     * Alert and section header start hidden in onCreate and are shown by refreshData only once
     * settings exist.
     */
    private View mNotificationsAlertLayout;
    private View mNotificationsHeaderLayout;

    private View mNotificationsGeneralEnabledLayout;
    /**
     * Each category uses a pair: the row container is the click target and the SwitchCompat inside
     * it only shows the state. A tap on the row flips the switch in code, and the matching JSON
     * key is written from the new checked value.
     */
    private SwitchCompat mNotificationsGeneralEnabledSwitch;

    private View mAttendancesEnabledLayout;
    private SwitchCompat mAttendancesEnabledSwitch;

    private View mDiaryGenericEnabledLayout;
    private SwitchCompat mDiaryGenericEnabledSwitch;
    private View mDiaryNoticeEnabledLayout;
    private SwitchCompat mDiaryNoticeEnabledSwitch;
    private View mDiarySnackMorningEnabledLayout;
    private SwitchCompat mDiarySnackMorningEnabledSwitch;
    private View mDiaryActivityEnabledLayout;
    private SwitchCompat mDiaryActivityEnabledSwitch;
    private View mDiaryLunchEnabledLayout;
    private SwitchCompat mDiaryLunchEnabledSwitch;
    private View mDiaryNapEnabledLayout;
    private SwitchCompat mDiaryNapEnabledSwitch;
    private View mDiaryPeeEnabledLayout;
    private SwitchCompat mDiaryPeeEnabledSwitch;
    private View mDiaryPooEnabledLayout;
    private SwitchCompat mDiaryPooEnabledSwitch;
    private View mDiarySnackAfternoonEnabledLayout;
    private SwitchCompat mDiarySnackAfternoonEnabledSwitch;
    private View mDiaryDinnerEnabledLayout;
    private SwitchCompat mDiaryDinnerEnabledSwitch;

    private View mMediasEnabledLayout;
    private SwitchCompat mMediasEnabledSwitch;

    private View mCalendarEventEnabledLayout;
    private SwitchCompat mCalendarEventEnabledSwitch;

    private View mMessagingEnabledLayout;
    private SwitchCompat mMessagingEnabledSwitch;

    private View mDocumentEnabledLayout;
    private SwitchCompat mDocumentEnabledSwitch;

    private View mPaymentDeadlineEnabledLayout;
    private SwitchCompat mPaymentDeadlineEnabledSwitch;

    /**
     * Header of the preferences section holding the delay and limit rows; it is shown only when
     * notifications are enabled and the app state is PARENT.
     */
    private View mNotificationsPreferencesHeaderLayout;

    private View mNotificationsDelayLayout;
    /**
     * Shows the label printDelay derives from the integer "delay" value.
     */
    private TextView mNotificationsDelayText;

    private View mNotificationsLimitLayout;
    /**
     * Shows the label printLimit derives from the string "limit" value.
     */
    private TextView mNotificationsLimitText;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        NotificationUtils.clearLastDataPayload();

        // Must come before the lookups below, which search the inflated content view.
        setContentView(R.layout.activity_push_notifications_settings);

        // Every row is the same included row layout, so children such as identity_title,
        // identity_description, value_switch, value_text and row_layout share ids and are always
        // looked up inside a row, never from the activity.
        mNotificationsAlertLayout = findViewById(R.id.notifications_enabled_alert_layout);
        mNotificationsHeaderLayout = findViewById(R.id.notifications_enabled_header_layout);

        mNotificationsGeneralEnabledLayout = findViewById(R.id.notifications_general_enabled_layout);

        mAttendancesEnabledLayout = findViewById(R.id.notifications_attendances_enabled_layout);

        mDiaryGenericEnabledLayout = findViewById(R.id.notifications_diary_generic_enabled_layout);
        mDiaryNoticeEnabledLayout = findViewById(R.id.notifications_diary_notice_enabled_layout);
        mDiarySnackMorningEnabledLayout = findViewById(R.id.notifications_diary_snack_morning_enabled_layout);
        mDiaryActivityEnabledLayout = findViewById(R.id.notifications_diary_activity_enabled_layout);
        mDiaryLunchEnabledLayout = findViewById(R.id.notifications_diary_lunch_enabled_layout);
        mDiaryNapEnabledLayout = findViewById(R.id.notifications_diary_nap_enabled_layout);
        mDiaryPeeEnabledLayout = findViewById(R.id.notifications_diary_pee_enabled_layout);
        mDiaryPooEnabledLayout = findViewById(R.id.notifications_diary_poo_enabled_layout);
        mDiarySnackAfternoonEnabledLayout = findViewById(R.id.notifications_diary_snack_afternoon_enabled_layout);
        mDiaryDinnerEnabledLayout = findViewById(R.id.notifications_diary_dinner_enabled_layout);

        mMediasEnabledLayout = findViewById(R.id.notifications_medias_enabled_layout);

        mCalendarEventEnabledLayout = findViewById(R.id.notifications_calendar_event_enabled_layout);

        mMessagingEnabledLayout = findViewById(R.id.notifications_messaging_enabled_layout);

        mDocumentEnabledLayout = findViewById(R.id.notifications_document_enabled_layout);

        mPaymentDeadlineEnabledLayout = findViewById(R.id.notifications_payment_deadline_enabled_layout);

        mNotificationsPreferencesHeaderLayout = findViewById(R.id.notifications_preferences_header_layout);

        mNotificationsDelayLayout = findViewById(R.id.notifications_delay_layout);

        mNotificationsLimitLayout = findViewById(R.id.notifications_limit_layout);

        // Setup elements

        mNotificationsAlertLayout.setVisibility(View.GONE);
        ((TextView) mNotificationsAlertLayout.findViewById(R.id.alert_description))
                .setText(getString(R.string.push_notifications_enabled_alert));

        // Hidden until refreshData runs, so the screen shows no section title while the fetch is
        // still pending.
        mNotificationsHeaderLayout.setVisibility(View.GONE);
        ((TextView) mNotificationsHeaderLayout.findViewById(R.id.section_title))
                .setText(getString(R.string.translate_push_notifications));

        // Shared prefix for the diary rows, giving titles of the form "<diary label> - <subtype
        // label>".
        String diaryTitlePrefix = getString(R.string.menu_diary) + " - ";

        // The master row is hidden like the header and shown by refreshData after data arrives.
        mNotificationsGeneralEnabledLayout.setVisibility(View.GONE);
        ((TextView) mNotificationsGeneralEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.push_notifications_enabled_title));
        ((TextView) mNotificationsGeneralEnabledLayout.findViewById(R.id.identity_description))
                .setText(getString(R.string.push_notifications_enabled_text));
        // The switch is made visible here; the delay and limit rows use value_text instead.
        mNotificationsGeneralEnabledSwitch = ((SwitchCompat) mNotificationsGeneralEnabledLayout.findViewById(R.id.value_switch));
        mNotificationsGeneralEnabledSwitch.setVisibility(View.VISIBLE);
        mNotificationsGeneralEnabledLayout.setOnClickListener(this);
        // Every row container is already bound above, which this call needs because it touches all
        // of them. It reads only the master switch, whose state still comes from the inflated
        // layout because no settings are loaded yet; refreshData later sets the real state and
        // calls it again.
        setNotificationsEnabled();

        ((TextView) mAttendancesEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.translate_attendances));
        ((TextView) mAttendancesEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        // The same pattern repeats for each category below: title set, description hidden, switch
        // found and shown, row made clickable.
        mAttendancesEnabledSwitch = ((SwitchCompat) mAttendancesEnabledLayout.findViewById(R.id.value_switch));
        mAttendancesEnabledSwitch.setVisibility(View.VISIBLE);
        mAttendancesEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryGenericEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_generic));
        ((TextView) mDiaryGenericEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryGenericEnabledSwitch = ((SwitchCompat) mDiaryGenericEnabledLayout.findViewById(R.id.value_switch));
        mDiaryGenericEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryGenericEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryNoticeEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_notice));
        ((TextView) mDiaryNoticeEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryNoticeEnabledSwitch = ((SwitchCompat) mDiaryNoticeEnabledLayout.findViewById(R.id.value_switch));
        mDiaryNoticeEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryNoticeEnabledLayout.setOnClickListener(this);

        ((TextView) mDiarySnackMorningEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_snack_morning));
        ((TextView) mDiarySnackMorningEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiarySnackMorningEnabledSwitch = ((SwitchCompat) mDiarySnackMorningEnabledLayout.findViewById(R.id.value_switch));
        mDiarySnackMorningEnabledSwitch.setVisibility(View.VISIBLE);
        mDiarySnackMorningEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryActivityEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_activity));
        ((TextView) mDiaryActivityEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryActivityEnabledSwitch = ((SwitchCompat) mDiaryActivityEnabledLayout.findViewById(R.id.value_switch));
        mDiaryActivityEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryActivityEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryLunchEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_lunch));
        ((TextView) mDiaryLunchEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryLunchEnabledSwitch = ((SwitchCompat) mDiaryLunchEnabledLayout.findViewById(R.id.value_switch));
        mDiaryLunchEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryLunchEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryNapEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_nap));
        ((TextView) mDiaryNapEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryNapEnabledSwitch = ((SwitchCompat) mDiaryNapEnabledLayout.findViewById(R.id.value_switch));
        mDiaryNapEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryNapEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryPeeEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_pee));
        ((TextView) mDiaryPeeEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryPeeEnabledSwitch = ((SwitchCompat) mDiaryPeeEnabledLayout.findViewById(R.id.value_switch));
        mDiaryPeeEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryPeeEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryPooEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_poo));
        ((TextView) mDiaryPooEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_poo));
        ((TextView) mDiaryPooEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        // Row for the "diaryPoo" key; its title gets the diary prefix like the other diary rows.
        mDiaryPooEnabledSwitch = ((SwitchCompat) mDiaryPooEnabledLayout.findViewById(R.id.value_switch));
        mDiaryPooEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryPooEnabledLayout.setOnClickListener(this);

        ((TextView) mDiarySnackAfternoonEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_snack_afternoon));
        ((TextView) mDiarySnackAfternoonEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiarySnackAfternoonEnabledSwitch = ((SwitchCompat) mDiarySnackAfternoonEnabledLayout.findViewById(R.id.value_switch));
        mDiarySnackAfternoonEnabledSwitch.setVisibility(View.VISIBLE);
        mDiarySnackAfternoonEnabledLayout.setOnClickListener(this);

        ((TextView) mDiaryDinnerEnabledLayout.findViewById(R.id.identity_title))
                .setText(diaryTitlePrefix + getString(R.string.diary_subtype_title_dinner));
        ((TextView) mDiaryDinnerEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDiaryDinnerEnabledSwitch = ((SwitchCompat) mDiaryDinnerEnabledLayout.findViewById(R.id.value_switch));
        mDiaryDinnerEnabledSwitch.setVisibility(View.VISIBLE);
        mDiaryDinnerEnabledLayout.setOnClickListener(this);

        ((TextView) mMediasEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.menu_media));
        ((TextView) mMediasEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mMediasEnabledSwitch = ((SwitchCompat) mMediasEnabledLayout.findViewById(R.id.value_switch));
        mMediasEnabledSwitch.setVisibility(View.VISIBLE);
        mMediasEnabledLayout.setOnClickListener(this);

        ((TextView) mCalendarEventEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.translate_calendar_events));
        ((TextView) mCalendarEventEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mCalendarEventEnabledSwitch = ((SwitchCompat) mCalendarEventEnabledLayout.findViewById(R.id.value_switch));
        mCalendarEventEnabledSwitch.setVisibility(View.VISIBLE);
        mCalendarEventEnabledLayout.setOnClickListener(this);

        ((TextView) mMessagingEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.menu_messaging));
        ((TextView) mMessagingEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mMessagingEnabledSwitch = ((SwitchCompat) mMessagingEnabledLayout.findViewById(R.id.value_switch));
        mMessagingEnabledSwitch.setVisibility(View.VISIBLE);
        mMessagingEnabledLayout.setOnClickListener(this);

        ((TextView) mDocumentEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.translate_documents));
        ((TextView) mDocumentEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mDocumentEnabledSwitch = ((SwitchCompat) mDocumentEnabledLayout.findViewById(R.id.value_switch));
        mDocumentEnabledSwitch.setVisibility(View.VISIBLE);
        mDocumentEnabledLayout.setOnClickListener(this);

        ((TextView) mPaymentDeadlineEnabledLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.translate_fees));
        ((TextView) mPaymentDeadlineEnabledLayout.findViewById(R.id.identity_description))
                .setVisibility(View.GONE);
        mPaymentDeadlineEnabledSwitch = ((SwitchCompat) mPaymentDeadlineEnabledLayout.findViewById(R.id.value_switch));
        mPaymentDeadlineEnabledSwitch.setVisibility(View.VISIBLE);
        mPaymentDeadlineEnabledLayout.setOnClickListener(this);

        ((TextView) mNotificationsPreferencesHeaderLayout.findViewById(R.id.section_title))
                .setText(getString(R.string.translate_preferences));

        ((TextView) mNotificationsDelayLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.push_notifications_delay_title));
        ((TextView) mNotificationsDelayLayout.findViewById(R.id.identity_description))
                .setText(getString(R.string.push_notifications_delay_description));
        // Blank until refreshData fills it through printDelay.
        mNotificationsDelayText = mNotificationsDelayLayout.findViewById(R.id.value_text);
        mNotificationsDelayText.setVisibility(View.VISIBLE);
        // A tap opens a popup menu of delay choices instead of toggling a switch.
        mNotificationsDelayLayout.setOnClickListener(this);

        ((TextView) mNotificationsLimitLayout.findViewById(R.id.identity_title))
                .setText(getString(R.string.push_notifications_limit_title));
        ((TextView) mNotificationsLimitLayout.findViewById(R.id.identity_description))
                .setText(getString(R.string.push_notifications_limit_description));
        mNotificationsLimitText = mNotificationsLimitLayout.findViewById(R.id.value_text);
        mNotificationsLimitText.setVisibility(View.VISIBLE);
        // A tap opens a popup menu of limit choices.
        mNotificationsLimitLayout.setOnClickListener(this);

        // Restore state

        if (bundle != null) {
            // Both keys are needed, and onSaveInstanceState writes them only as a pair, so a
            // half-saved state is skipped and leaves the fields null, which forces a fetch in
            // onResume.
            if (bundle.containsKey("mPrefsPushNotifications") && bundle.containsKey("mLastUpdate")) {
                try {
                    String stringValue = bundle.getString("mPrefsPushNotifications");
                    // If parsing throws, the exception is only printed; mPrefsPushNotifications
                    // may stay null and onResume then loads fresh data.
                    mPrefsPushNotifications = new JSONObject(stringValue);
                    // Restoring the original fetch time keeps the one-hour window counting across
                    // recreation instead of restarting it.
                    mLastUpdate = new Date(bundle.getLong("mLastUpdate"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Nav back ActionBar icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If NotificationUtils reports that a specific section must be opened, the screen closes
        // at once without fetching or saving.
        if (NotificationUtils.needGoToSpecificSection()) {
            finish();
            return;
        }

        Date dateNow = FormatUtils.getCurrentDateTime();
        // Stale when no fetch time exists or more than 3,600,000 ms have passed. For example, a
        // fetch at 10:00 and a resume at 10:45 gives 2,700,000 ms, so no fetch; a resume at 11:01
        // gives 3,660,000 ms, so fetch. An exact 60 minutes does not refetch because the test is
        // strict.
        boolean requestNewData = mLastUpdate == null
                || (mLastUpdate != null && (dateNow.getTime()-mLastUpdate.getTime()) > (UPDATE_ON_RESUME_AFTER_MINUTES*60*1000));

        // Fetches when there is no data or the data is stale; otherwise redraws from the cached
        // object without a network call.
        if (mPrefsPushNotifications == null || requestNewData) {
            // Stamped before the request, so the window starts when the fetch begins, whatever its
            // outcome.
            mLastUpdate = FormatUtils.getCurrentDateTime();
            mRequestAccountTask = new RequestAccountTask(this);
            mRequestAccountTask.execute(new Void[0]);
        } else {
            // Redraws all rows from the cached object, for example after a rotation restored both
            // fields.
            refreshData();
        }
    }

    /**
     * Saves only when both the settings and the fetch time exist: the JSON as a string and the
     * date as epoch milliseconds, read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Save state

        if (mPrefsPushNotifications != null && mLastUpdate != null) {
            bundle.putString("mPrefsPushNotifications", mPrefsPushNotifications.toString());
            bundle.putLong("mLastUpdate", mLastUpdate.getTime());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption stops the background request. The dialog is dismissed here
        // directly as well as in onCancelled, so it goes before super.onDestroy.
        if (mRequestAccountTask != null) {
            mRequestAccountTask.cancel(true);
            AppUtils.hideProgress(mRequestAccountTask.tProgressDialog);
        }
        if (mRequestSavePrefsPushNotificationsTask != null) {
            mRequestSavePrefsPushNotificationsTask.cancel(true);
            AppUtils.hideProgress(mRequestSavePrefsPushNotificationsTask.tProgressDialog);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save path as the up arrow, so both leave via a save when
        // settings are loaded. super.onBackPressed is never called, so the screen closes only
        // through finish.
        onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With loaded settings the whole object is posted, and false is returned because the task
        // calls finish after the request. Without settings there is nothing to send, so the screen
        // closes at once.
        if (mPrefsPushNotifications != null) {
            mRequestSavePrefsPushNotificationsTask = new RequestSavePrefsPushNotificationsTask(this, mPrefsPushNotifications);
            mRequestSavePrefsPushNotificationsTask.execute(new Void[0]);
            return false;
        } else {
            finish();
            return true;
        }
    }

    /**
     * Each branch flips a switch, then writes its new checked state under one JSON key, so the
     * object always matches what is on screen. All put calls sit inside one try block, and a
     * JSONException is only printed. The delay and limit branches change the object later, from
     * their popup listeners.
     */
    @Override
    public void onClick(View view) {
        try {

            // Only the master row also calls setNotificationsEnabled, because its switch decides
            // which category rows and preference rows are shown.
            if (view == mNotificationsGeneralEnabledLayout) {
                mNotificationsGeneralEnabledSwitch.setChecked(!mNotificationsGeneralEnabledSwitch.isChecked());
                // Written before setNotificationsEnabled runs, though that method reads the
                // switch, not this key.
                mPrefsPushNotifications.put("enable", mNotificationsGeneralEnabledSwitch.isChecked());
                setNotificationsEnabled();
            }

            // Category rows write only their own key and leave the layout alone.
            if (view == mAttendancesEnabledLayout) {
                mAttendancesEnabledSwitch.setChecked(!mAttendancesEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("attendances", mAttendancesEnabledSwitch.isChecked());
            }

            if (view == mDiaryGenericEnabledLayout) {
                mDiaryGenericEnabledSwitch.setChecked(!mDiaryGenericEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryGeneric", mDiaryGenericEnabledSwitch.isChecked());
            }

            if (view == mDiaryNoticeEnabledLayout) {
                mDiaryNoticeEnabledSwitch.setChecked(!mDiaryNoticeEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryNotice", mDiaryNoticeEnabledSwitch.isChecked());
            }

            if (view == mDiarySnackMorningEnabledLayout) {
                mDiarySnackMorningEnabledSwitch.setChecked(!mDiarySnackMorningEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diarySnackMorning", mDiarySnackMorningEnabledSwitch.isChecked());
            }

            if (view == mDiaryActivityEnabledLayout) {
                mDiaryActivityEnabledSwitch.setChecked(!mDiaryActivityEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryActivity", mDiaryActivityEnabledSwitch.isChecked());
            }

            if (view == mDiaryLunchEnabledLayout) {
                mDiaryLunchEnabledSwitch.setChecked(!mDiaryLunchEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryLunch", mDiaryLunchEnabledSwitch.isChecked());
            }

            if (view == mDiaryNapEnabledLayout) {
                mDiaryNapEnabledSwitch.setChecked(!mDiaryNapEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryNap", mDiaryNapEnabledSwitch.isChecked());
            }

            if (view == mDiaryPeeEnabledLayout) {
                mDiaryPeeEnabledSwitch.setChecked(!mDiaryPeeEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryPee", mDiaryPeeEnabledSwitch.isChecked());
            }

            if (view == mDiaryPooEnabledLayout) {
                mDiaryPooEnabledSwitch.setChecked(!mDiaryPooEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryPoo", mDiaryPooEnabledSwitch.isChecked());
            }

            if (view == mDiarySnackAfternoonEnabledLayout) {
                mDiarySnackAfternoonEnabledSwitch.setChecked(!mDiarySnackAfternoonEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diarySnackAfternoon", mDiarySnackAfternoonEnabledSwitch.isChecked());
            }

            if (view == mDiaryDinnerEnabledLayout) {
                mDiaryDinnerEnabledSwitch.setChecked(!mDiaryDinnerEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("diaryDinner", mDiaryDinnerEnabledSwitch.isChecked());
            }

            if (view == mMediasEnabledLayout) {
                mMediasEnabledSwitch.setChecked(!mMediasEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("medias", mMediasEnabledSwitch.isChecked());
            }

            if (view == mCalendarEventEnabledLayout) {
                mCalendarEventEnabledSwitch.setChecked(!mCalendarEventEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("calendarEvent", mCalendarEventEnabledSwitch.isChecked());
            }

            if (view == mMessagingEnabledLayout) {
                mMessagingEnabledSwitch.setChecked(!mMessagingEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("messaging", mMessagingEnabledSwitch.isChecked());
            }

            if (view == mDocumentEnabledLayout) {
                mDocumentEnabledSwitch.setChecked(!mDocumentEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("document", mDocumentEnabledSwitch.isChecked());
            }

            if (view == mPaymentDeadlineEnabledLayout) {
                mPaymentDeadlineEnabledSwitch.setChecked(!mPaymentDeadlineEnabledSwitch.isChecked());
                mPrefsPushNotifications.put("paymentDeadline", mPaymentDeadlineEnabledSwitch.isChecked());
            }

            // The popup is anchored to the row's value text; its items come from the delay menu
            // resource, and picking one writes an integer under "delay".
            if (view == mNotificationsDelayLayout) {
                PopupMenu popup = new PopupMenu(this, view.findViewById(R.id.value_text));
                popup.getMenuInflater().inflate(R.menu.push_notifications_settings_delay, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()  {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // Each menu id sets one fixed value: 0, 15, 30, 60, 90, 120, 180 or
                            // 240. printDelay treats 0 as disabled.
                            if (item.getItemId() == R.id.action_disabled) {
                                mPrefsPushNotifications.put("delay", 0);
                            }
                            if (item.getItemId() == R.id.action_15) {
                                mPrefsPushNotifications.put("delay", 15);
                            }
                            if (item.getItemId() == R.id.action_30) {
                                mPrefsPushNotifications.put("delay", 30);
                            }
                            if (item.getItemId() == R.id.action_60) {
                                mPrefsPushNotifications.put("delay", 60);
                            }
                            if (item.getItemId() == R.id.action_90) {
                                mPrefsPushNotifications.put("delay", 90);
                            }
                            if (item.getItemId() == R.id.action_120) {
                                mPrefsPushNotifications.put("delay", 120);
                            }
                            if (item.getItemId() == R.id.action_180) {
                                mPrefsPushNotifications.put("delay", 180);
                            }
                            if (item.getItemId() == R.id.action_240) {
                                mPrefsPushNotifications.put("delay", 240);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when no id matched, in which case "delay" is left as it was
                        // and the same label is drawn again. refreshData redraws every row, not
                        // just the delay text.
                        refreshData();
                        return true;
                    }
                });
                popup.show();
            }

            // Same pattern as the delay popup, but "limit" is stored as a string.
            if (view == mNotificationsLimitLayout) {
                PopupMenu popup = new PopupMenu(this, view.findViewById(R.id.value_text));
                popup.getMenuInflater().inflate(R.menu.push_notifications_settings_limit, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()  {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.action_disabled) {
                                // The empty string is the value printLimit shows as disabled; the
                                // other choices are stored as the literal strings below.
                                mPrefsPushNotifications.put("limit", "");
                            }
                            if (item.getItemId() == R.id.action_1_15) {
                                mPrefsPushNotifications.put("limit", "1:15");
                            }
                            if (item.getItemId() == R.id.action_1_30) {
                                mPrefsPushNotifications.put("limit", "1:30");
                            }
                            if (item.getItemId() == R.id.action_1_60) {
                                mPrefsPushNotifications.put("limit", "1:60");
                            }
                            if (item.getItemId() == R.id.action_2_60) {
                                mPrefsPushNotifications.put("limit", "2:60");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Redraws so the limit label reflects the new string.
                        refreshData();
                        return true;
                    }
                });
                popup.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* Requests */

    // Request saving push notifications prefs
    private class RequestSavePrefsPushNotificationsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds what the save request needs: the context for the progress dialog, the object to
         * post (the field reference passed in), the customer code read on the main thread and the
         * request result.
         */
        private final Context tContext;
        private JSONObject tPrefsPushNotifications;
        private String tCustomerCode;
        private ProgressDialog tProgressDialog;
        private RequestResult tConnResult;

        /**
         * The object is assigned, not copied, so the task posts whatever the shared field object
         * holds when doInBackground builds the body.
         */
        RequestSavePrefsPushNotificationsTask(Context at_context, JSONObject at_prefsPushNotifications) {
            tContext = at_context;
            tPrefsPushNotifications = at_prefsPushNotifications;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background step, which shows the progress dialog
            // and reads the customer code there.
            tProgressDialog = AppUtils.showProgress(tContext);
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The URL is the API base plus the account path with "$CUSTOMER" replaced by the
            // customer code. It is the same endpoint RequestAccountTask reads with GET; this one
            // uses POST.
            String requestUrl = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_account)
                    .replace("$CUSTOMER", tCustomerCode);
            String requestMethod = "POST";
            String requestPostContentType = "application/json; charset=utf-8";

            // Builds the body {"prefs":{"prefsPushNotifications":{...}}}, the same nesting
            // RequestAccountTask reads from the response. If a put throws, the exception is
            // printed and the partly built object is still sent.
            JSONObject prefsJSONPost = new JSONObject();
            try {
                JSONObject postJSON = new JSONObject();
                postJSON.put("prefsPushNotifications", tPrefsPushNotifications);

                prefsJSONPost.put("prefs", postJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String content = RequestUtils.buildPostParameters(prefsJSONPost, RequestUtils.MimeType.JSON);
            tConnResult = RequestUtils.makeRequest(tContext, requestMethod, requestUrl, requestPostContentType, content);
            // Only exactly 200 counts as saved; any other code, such as 201 or 204, takes the
            // error path.
            return tConnResult.responseCode == 200;  // Successful response code
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so onDestroy will not cancel or touch a task that has already
            // completed.
            mRequestSavePrefsPushNotificationsTask = null;
            AppUtils.hideProgress(tProgressDialog);
            // onPostExecute already runs on the main thread, so this block runs right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both outcomes end in finish. On failure the user only sees the error dialog
                    // before leaving, and the edits are not sent again.
                    if (success) {
                        finish();  // Go back
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                        builder.setCancelable(false);  // Don't allow to cancel when pressing back or touching outside
                        builder.setTitle(getString(R.string.msg_error_while_saving_data));
                        builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();  // Go back
                            }
                        });
                        // Kept so that even a programmatic cancel of the dialog closes the screen;
                        // the user cannot cancel it because setCancelable is false.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                finish();  // Go back
                            }
                        });
                        builder.show();
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancel, for example from onDestroy; it only
            // clears the field and dismisses the dialog, without closing the screen.
            mRequestSavePrefsPushNotificationsTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }

    // Request account data
    private class RequestAccountTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Same fields as the save task, minus the object to send.
         */
        private final Context tContext;
        private String tCustomerCode;
        private ProgressDialog tProgressDialog;
        private RequestResult tConnResult;

        RequestAccountTask(Context at_context) {
            tContext = at_context;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog and reads the customer code on the main thread before the
            // request.
            tProgressDialog = AppUtils.showProgress(tContext);
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Same URL as the save task, fetched with GET.
            String requestUrl = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_account)
                    .replace("$CUSTOMER", tCustomerCode);
            String requestMethod = "GET";
            String requestPostContentType = "application/x-www-form-urlencoded";
            // GET sends no body, so content is null even though a form content type is passed.
            String content = null;

            tConnResult = RequestUtils.makeRequest(tContext, requestMethod, requestUrl, requestPostContentType, content);
            // Success again means exactly status 200; the JSON body is checked separately in
            // onPostExecute.
            return tConnResult.responseCode == 200;  // Successful response code
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared so onDestroy treats the fetch as finished.
            mRequestAccountTask = null;
            AppUtils.hideProgress(tProgressDialog);

            JSONObject prefsPushNotifications = null;
            // A 200 with no parsed JSON, or without prefs.prefsPushNotifications, leaves the local
            // value null; getJSONObject throws on a missing key, and the exception is only
            // printed.
            if (success && tConnResult.responseJSONObject != null) {
                try {
                    prefsPushNotifications = tConnResult.responseJSONObject
                            .getJSONObject("prefs")
                            .getJSONObject("prefsPushNotifications");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A valid result replaces any cached object and redraws the whole screen from it.
            if (success && prefsPushNotifications != null) {
                mPrefsPushNotifications = prefsPushNotifications;
                refreshData();
            } else {
                // Any failure, whether bad status, missing body or missing nesting, gets the same
                // error dialog, and its only action closes the screen, so the user never edits
                // without loaded settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(tContext);
                builder.setCancelable(false);  // Don't allow to cancel when pressing back or touching outside
                builder.setTitle(getString(R.string.msg_error_while_loading_data));
                builder.setMessage(getString(R.string.msg_check_connection_and_try_again));
                builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();  // Go back
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        finish();  // Go back
                    }
                });
                builder.show();
            }
        }

        @Override
        protected void onCancelled() {
            mRequestAccountTask = null;
            AppUtils.hideProgress(tProgressDialog);
        }
    }



    /* Layout refresh */

    // Set notifications options depending if notifications are enabled or disabled
    private void setNotificationsEnabled() {
        // Reads the master switch, not the JSON, so callers must set the switch first: refreshData
        // checks it from "enable" before calling, and onClick flips it before calling.
        boolean enabled = mNotificationsGeneralEnabledSwitch.isChecked();
        // Most rows are shown only for the PARENT app state; the messaging row is the one
        // exception and depends only on enabled.
        boolean isParent = App.getAppState() == App.AppState.PARENT;

        // The enabled flag is applied to every category row and to the delay and limit rows.
        mAttendancesEnabledLayout.setEnabled(enabled);

        mDiaryGenericEnabledLayout.setEnabled(enabled);
        mDiaryNoticeEnabledLayout.setEnabled(enabled);
        mDiarySnackMorningEnabledLayout.setEnabled(enabled);
        mDiaryActivityEnabledLayout.setEnabled(enabled);
        mDiaryLunchEnabledLayout.setEnabled(enabled);
        mDiaryNapEnabledLayout.setEnabled(enabled);
        mDiaryPeeEnabledLayout.setEnabled(enabled);
        mDiaryPooEnabledLayout.setEnabled(enabled);
        mDiarySnackAfternoonEnabledLayout.setEnabled(enabled);
        mDiaryDinnerEnabledLayout.setEnabled(enabled);

        mMediasEnabledLayout.setEnabled(enabled);

        mCalendarEventEnabledLayout.setEnabled(enabled);

        mMessagingEnabledLayout.setEnabled(enabled);

        mDocumentEnabledLayout.setEnabled(enabled);

        mPaymentDeadlineEnabledLayout.setEnabled(enabled);

        // Hide or show notifications layouts
        mAttendancesEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        mDiaryGenericEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryNoticeEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiarySnackMorningEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryActivityEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryLunchEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryNapEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryPeeEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryPooEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiarySnackAfternoonEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mDiaryDinnerEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        mMediasEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        mCalendarEventEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        // The messaging row ignores isParent, so it is the only category row any state can see
        // while notifications are enabled.
        mMessagingEnabledLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        mDocumentEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        mPaymentDeadlineEnabledLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        // Highlight or dull notifications layouts
        mAttendancesEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mDiaryGenericEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryNoticeEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiarySnackMorningEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryActivityEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryLunchEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryNapEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryPeeEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryPooEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiarySnackAfternoonEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
        mDiaryDinnerEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mMediasEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mCalendarEventEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mMessagingEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mDocumentEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mPaymentDeadlineEnabledLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        // Hide or show preferences layouts
        mNotificationsPreferencesHeaderLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);

        mNotificationsDelayLayout.setEnabled(enabled);
        mNotificationsDelayLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mNotificationsDelayLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);

        mNotificationsLimitLayout.setEnabled(enabled);
        mNotificationsLimitLayout.setVisibility(enabled && isParent ? View.VISIBLE : View.GONE);
        mNotificationsLimitLayout.findViewById(R.id.row_layout).setAlpha(enabled ? 1.0f : 0.4f);
    }

    // Refresh elements
    private void refreshData() {
        // Nothing is drawn before settings exist, so the header and master row stay hidden until a
        // fetch or restore fills the object.
        if (mPrefsPushNotifications == null) return;

        // Wrapped in runOnUiThread so the switches and texts are set on the main thread whichever
        // thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before setNotificationsEnabled below, because that method reads this switch
                // to decide which rows are visible.
                mNotificationsGeneralEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("enable", false));

                // The alert shows only when the server sends "alertServiceNotEnabled" as true; a
                // missing key hides it.
                mNotificationsAlertLayout.setVisibility(mPrefsPushNotifications.optBoolean("alertServiceNotEnabled", false)
                        ? View.VISIBLE
                        : View.GONE);
                // From here on the header and master row stay visible; they are hidden only in
                // onCreate.
                mNotificationsHeaderLayout.setVisibility(View.VISIBLE);
                mNotificationsGeneralEnabledLayout.setVisibility(View.VISIBLE);
                setNotificationsEnabled();

                // optBoolean with false means a key missing from the server response shows as off.
                // Toggling that row later adds the key to the object.
                mAttendancesEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("attendances", false));

                mDiaryGenericEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryGeneric", false));
                mDiaryNoticeEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryNotice", false));
                mDiarySnackMorningEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diarySnackMorning", false));
                mDiaryActivityEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryActivity", false));
                mDiaryLunchEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryLunch", false));
                mDiaryNapEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryNap", false));
                mDiaryPeeEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryPee", false));
                mDiaryPooEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryPoo", false));
                mDiarySnackAfternoonEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diarySnackAfternoon", false));
                mDiaryDinnerEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("diaryDinner", false));

                mMediasEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("medias", false));

                mCalendarEventEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("calendarEvent", false));

                mMessagingEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("messaging", false));

                mDocumentEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("document", false));

                mPaymentDeadlineEnabledSwitch.setChecked(mPrefsPushNotifications.optBoolean("paymentDeadline", false));

                // A missing "delay" becomes 0 and shows the disabled label.
                mNotificationsDelayText.setText(printDelay(mPrefsPushNotifications.optInt("delay", 0)));

                // A missing "limit" becomes "" and also shows the disabled label.
                mNotificationsLimitText.setText(printLimit(mPrefsPushNotifications.optString("limit", "")));
            }
        });
    }

    // Prints delay
    private String printDelay(int value) {
        // Maps minute counts to labels: 0 gives disabled, and 60, 90, 120, 180 and 240 have their
        // own strings. Any other value, such as 15 or 30 from the menu, falls to the default,
        // where "{{value}}" in the minutes template is replaced by the number; 15 becomes the
        // template text with "15".
        switch (value) {
            case 0:
                return getString(R.string.translate_disabled_male);
            case 60:
                return getString(R.string.translate_1_hour);
            case 90:
                return getString(R.string.translate_1_hour_and_half);
            case 120:
                return getString(R.string.translate_2_hours);
            case 180:
                return getString(R.string.translate_3_hours);
            case 240:
                return getString(R.string.translate_4_hours);
            default:
                return getString(R.string.translate_n_minutes).replace("{{value}}", String.valueOf(value));
        }
    }

    // Prints limit
    private String printLimit(String value) {
        // Switch on the stored limit string: "" gives disabled, the four menu strings have their
        // own labels, and any other string a server might send shows the generic "other" label
        // rather than failing.
        switch (value) {
            case "":
                return getString(R.string.translate_disabled_male);
            case "1:15":
                return getString(R.string.translate_notification_limit_1_15);
            case "1:30":
                return getString(R.string.translate_notification_limit_1_30);
            case "1:60":
                return getString(R.string.translate_notification_limit_1_60);
            case "2:60":
                return getString(R.string.translate_notification_limit_2_60);
            default:
                return getString(R.string.translate_other_male);
        }
    }
}
