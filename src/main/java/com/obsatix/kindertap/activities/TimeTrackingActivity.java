/*
 * Runs a full-screen kiosk screen where people register attendance by tapping an NFC card or
 * typing a numeric code. Each read is looked up in every active location database and filtered by
 * the person's location links and, for kids, by class date ranges. A match becomes either an exit
 * update on the day's open attendance row or a new entry document. Several java.util.Timer
 * instances drive the clock, the rotating background, the self-hiding code pad, message and
 * preview panels, and the screen-on standby window; each callback posts back to the UI thread. A
 * static periodic timer watches database replication and restarts it when needed. Optional
 * certificate verification runs in a separate activity, and its result resumes a parked
 * registration in onActivityResult.
 */
package com.obsatix.kindertap.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.configurations.NfcConfiguration;
import com.obsatix.kindertap.fragments.DiaryPreviewFragment;
import com.obsatix.kindertap.fragments.SettingsFragment;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.CustomerAppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.SynchronizationStatus;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import dagger.hilt.android.AndroidEntryPoint;

import it.ministerodellasalute.verificaC19sdk.model.CertificateStatus;
import it.ministerodellasalute.verificaC19sdk.model.FirstViewModel;
import it.ministerodellasalute.verificaC19sdk.worker.LoadKeysWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Hilt provides the Hilt_TimeTrackingActivity superclass, which extends the AppCompatActivity
 * named in the annotation, so injected members are ready once super.onCreate has run.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class TimeTrackingActivity extends Hilt_TimeTrackingActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "TimeTrackingActivity";

    /**
     * Debounce window for NFC reads: onNewIntent drops any tag discovery that arrives within 4000
     * ms of the last accepted one, so one tap cannot register twice.
     */
    private static final int IGNORE_CONSECUTIVE_TAG_READING_FOR_SECONDS = 4;
    /**
     * The diary preview panel hides 60 s after the last setPreviewTimeout(true); a touch on the
     * preview area restarts this countdown.
     */
    private static final int SHOW_PREVIEW_FOR_SECONDS = 60;
    /**
     * The numeric pad hides 30 s after it was opened or after the last digit or backspace press.
     */
    private static final int SHOW_CODE_FOR_SECONDS = 30;
    /**
     * Default lifetime of error and success messages. When a success message has a recharges
     * follow-up, the follow-up appears at 4 s and the panel hides at 8 s.
     */
    private static final int SHOW_MESSAGE_FOR_SECONDS = 4;
    /**
     * The background image is re-picked every 30 s, with the first change 30 s after resume.
     */
    private static final int CHANGE_BACKGROUND_IMAGE_EVERY_SECONDS = 30;
    /**
     * Connection timeout passed to RequestUtils.makeRequest for the access-control GET calls made
     * by RequestAccessControlTask.
     */
    public static final int ACCESS_CONTROL_REQUEST_CONNECTION_TIMEOUT_MS = 8000;
    /**
     * Period of the static replication monitor. The same value, minus one second, is the minimum
     * gap the tick guard requires between two runs.
     */
    private static final long CHECK_CONNECTION_PERIOD_MS = 15000;

    /**
     * View references bound once in onCreate. Timer callbacks touch them only through
     * runOnUiThread, because java.util.Timer runs its tasks on its own background thread.
     */
    private ImageView mBackgroundImage;
    private TextView mTimeLabel;
    private TextView mSecondsLabel;
    private TextView mDateLabel;
    private View mCodeLayout;
    private TextView mCodeLabel;
    private ImageButton mCodeBtnCancel;
    private View mWarningLayout;
    private TextView mWarningLabel;
    private View mMessageLayout;
    private ImageView mMessageImage;
    private TextView mMessageTitle;
    private TextView mMessageDescription;
    private AppCompatButton mMessageCloseButton;
    private View mPreviewLayout;
    private TextView mPreviewKidName;
    /**
     * Created once in onCreate and reused: showSuccessMessage points it at a kid and a date and
     * asks it to refresh, instead of replacing the fragment.
     */
    private DiaryPreviewFragment mDiaryPreviewFragment;
    private View mGreenPassLayout;
    private TextView mGreenPassDateLastSyncLabel;

    /**
     * Fetched lazily in onResume and then cached. It is null on devices without NFC; in that case
     * foreground dispatch is skipped and no NFC warning is shown, but code entry still works.
     */
    private NfcAdapter mNfcAdapter;
    /**
     * Time of the last tag read that was accepted. It is null until the first tap, and ignored
     * taps do not move it.
     */
    private Date mLastDiscoveredTagAt;

    /**
     * Kept so that a new scan can cancel a location chooser that is still open from an earlier
     * scan.
     */
    private AlertDialog mLocationSelectionDialog;

    /**
     * Registration parked while GreenPassVerificationActivity runs; onActivityResult inserts it
     * with avoidGP=true or discards it. The registration paths overwrite it, and only the manual
     * scan button clears it.
     */
    private TimeTrackingData mTimeTrackingDataWaitingForGreenPassValidation;

    // GreenPass
    private FirstViewModel mGreenPassFirstViewModel;

    /**
     * The setters below cancel and null each timer before making a new one, so at most one timer
     * per field is live. Cancelling a Timer also ends its background thread.
     */
    private Timer mTimerBackground;
    private Timer mTimerClock;
    private Timer mTimerCode;
    private Timer mTimerPreview;
    private Timer mTimerStandbyTimeout;
    private Timer mTimerMessage;
    private Timer mTimerSecondMessage;
    /**
     * Start time of the last monitor tick that actually ran. It is compared against the current
     * time to skip ticks that arrive too close together.
     */
    private Date mTimerCheckConnectionLastStartAt = null;

    // CodeMode
    private CodeMode mCodeMode;
    /**
     * Decides what code_btn_done does with the typed digits: register attendance or open an
     * access-control gate, check the pin and close, or check the pin and open card association.
     */
    public enum CodeMode {
        CODE_TO_REGISTER,
        CODE_TO_EXIT,
        CODE_TO_CARD_ASSOCIATION
    }

    // Recently cards readings
    private static Map<String, TimeTrackingData> sRecentlyAttendances;  // key = tag/code + location

    // Last synchronized or restart flag
    private static Date sLastSynchronizedOrRestartAt;

    // Check Connection timer
    private static Timer sTimerCheckConnection;

    // Activity on Foreground
    private boolean mIsInForeground = false;

    /**
     * Request code for startActivityForResult with GreenPassVerificationActivity. It is used both
     * for manual scans and for parked registrations, and onActivityResult tells them apart through
     * mTimeTrackingDataWaitingForGreenPassValidation.
     */
    private static final int GREEN_PASS_VERIFICATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the whole screen: it attaches the preview fragment, binds views and listeners,
        // chooses the code button for the current orientation, loads a first background and sets
        // up certificate verification. The timers and NFC are started later, in onResume.
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "onCreate");
        setContentView(R.layout.activity_time_tracking);

        // Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fragments initialization
        mDiaryPreviewFragment = DiaryPreviewFragment.newInstance(null, null, DiaryPreviewFragment.PreviewMode.TIME_TRACKING, true, false);
        // The fragment is created with no kid or date. showSuccessMessage fills these in later,
        // before the preview panel becomes visible.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preview_frame, mDiaryPreviewFragment)
                .commit();

        // Layouts
        mBackgroundImage = findViewById(R.id.background_image);
        // Every clickable control routes to this activity's single onClick, which tells them apart
        // by comparing the clicked view with findViewById results.
        mTimeLabel = findViewById(R.id.time_label);
        mSecondsLabel = findViewById(R.id.seconds_label);
        mDateLabel = findViewById(R.id.date_label);
        mCodeLayout = findViewById(R.id.code_digit_layout);
        mCodeLabel = findViewById(R.id.code_label);
        mCodeBtnCancel = findViewById(R.id.code_btn_cancel);
        mWarningLayout = findViewById(R.id.warning_layout);
        mWarningLabel = findViewById(R.id.warning_label);
        mMessageLayout = findViewById(R.id.message_layout);
        mMessageImage = findViewById(R.id.message_image);
        mMessageTitle = findViewById(R.id.message_title);
        mMessageDescription = findViewById(R.id.message_description);
        mMessageCloseButton = findViewById(R.id.message_close_button);
        // The close button only hides the message panel. It is shown only for certificate results,
        // which have no auto-hide timer.
        mMessageCloseButton.setOnClickListener(this);
        mPreviewLayout = findViewById(R.id.preview_layout);
        mPreviewKidName = findViewById(R.id.preview_kid_name);

        // Layout onLongClick
        mTimeLabel.setOnLongClickListener(this);

        // GreenPass
        mGreenPassLayout = findViewById(R.id.green_pass_layout);
        mGreenPassDateLastSyncLabel = findViewById(R.id.green_pass_last_update_label);

        // Listener
        findViewById(R.id.content_layout).setOnClickListener(this);
        // Portrait and landscape layouts each show only one of these two code buttons. onClick
        // handles both the same way, opening the pad in CODE_TO_REGISTER mode.
        findViewById(R.id.login_with_codeTT_button).setOnClickListener(this);
        findViewById(R.id.login_with_codeTT_horizontal_button).setOnClickListener(this);
        findViewById(R.id.exit_button).setOnClickListener(this);
        findViewById(R.id.preview_close_button).setOnClickListener(this);
        findViewById(R.id.qr_code_button).setOnClickListener(this);

        // Returning false lets the touch continue to the views inside the preview, so the user can
        // still interact with it while each touch restarts the 60 s hide timer.
        findViewById(R.id.preview_click_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reset preview activity
                setPreviewTimeout(true);
                return false;
            }
        });

        // Visibility
        if(!App.isLandscape(getResources())){
            // Portrait
            findViewById(R.id.login_with_codeTT_button).setVisibility(View.VISIBLE);
            findViewById(R.id.login_with_codeTT_horizontal_button).setVisibility(View.GONE);
        }else{
            // Landscape
            findViewById(R.id.login_with_codeTT_button).setVisibility(View.GONE);
            findViewById(R.id.login_with_codeTT_horizontal_button).setVisibility(View.VISIBLE);
        }

        // Background image
        setBackground(true);

        // Numeric code buttons
        findViewById(R.id.code_btn_0).setOnClickListener(this);
        // The digit buttons append their own label text to mCodeLabel. Done and cancel are handled
        // separately, and cancel also has a long-click that clears all digits.
        findViewById(R.id.code_btn_1).setOnClickListener(this);
        findViewById(R.id.code_btn_2).setOnClickListener(this);
        findViewById(R.id.code_btn_3).setOnClickListener(this);
        findViewById(R.id.code_btn_4).setOnClickListener(this);
        findViewById(R.id.code_btn_5).setOnClickListener(this);
        findViewById(R.id.code_btn_6).setOnClickListener(this);
        findViewById(R.id.code_btn_7).setOnClickListener(this);
        findViewById(R.id.code_btn_8).setOnClickListener(this);
        findViewById(R.id.code_btn_9).setOnClickListener(this);
        findViewById(R.id.code_btn_done).setOnClickListener(this);
        findViewById(R.id.code_btn_cancel).setOnClickListener(this);
        findViewById(R.id.code_btn_cancel).setOnLongClickListener(this);

        // GreenPass verification
        setGreenPassVerification();
    }

    /**
     * When an exit code preference is set, back opens the pad in exit mode instead of leaving.
     * verifyExitCode then accepts that code or the customer's pin. With no exit code set, back
     * closes straight away.
     */
    @Override
    public void onBackPressed() {
        final String exitCode = PreferenceUtils.getStringValue(R.string.preference_time_tracker_exit_code);
        if(exitCode != null && !exitCode.isEmpty()) {
            // Show exit code panel
            mCodeMode = CodeMode.CODE_TO_EXIT;
            mCodeLabel.setText("");
            setCodeCancelButton();
            setCodeTimeout(true);
        }else{
            // Try to close tt activity
            closeTimeTrackingActivity();
        }
    }

    /**
     * Puts App back into the CUSTOMER state before finishing. It is reached from the pin-checked
     * exit, from back when no exit code is set, and from the no-location dialog.
     */
    private void closeTimeTrackingActivity() {
        // Close activity
        App.setAppState(App.AppState.CUSTOMER);
        finish();
    }

    /**
     * Starts everything that needs the screen in the foreground: replication, delayed token
     * renewal, the location check, NFC dispatch and the four timers. The foreground flag is set
     * first because the replication monitor reads it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");
        mIsInForeground = true;

        // DB replication
        DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.START_REPLICATION);

        // Handle delay
        AppUtils.delay(RequestUtils.RENEW_TOKEN_DELAY_TIME_TRACKING_ACTIVITY_ON_RESUME_MS, new AppUtils.DelayCallback() {
            // The renewal is posted with runOnUiThread, so it runs on the main thread whichever
            // thread calls afterDelay.
            @Override
            public void afterDelay() {
                TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attempt refresh access token
                        RequestUtils.attemptRenewToken(TimeTrackingActivity.this.getApplicationContext());
                    }
                });
            }
        });

        // Check database list not empty
        List<DatabaseUtils.TimeTrackingLocationAndDatabase> timeTrackingLocationAndDatabaseList = DatabaseUtils.getActiveTimeTrackingDatabaseList(true);

        // With no active location there is nothing to register against. A non-cancelable dialog
        // whose only button closes the activity is shown, while the rest of onResume still runs
        // behind it.
        if(timeTrackingLocationAndDatabaseList.size() <= 0){
            // No TT locations -> cannot perform TT

            // Message
            AlertDialog.Builder builder = new AlertDialog.Builder(TimeTrackingActivity.this);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_warning);
            builder.setTitle(getString(R.string.tt_no_location_error_message_title));
            builder.setMessage(getString(R.string.tt_no_location_error_message_text));
            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeTimeTrackingActivity();
                }
            });
            builder.show();
        }

        // Check nfc
        if(mNfcAdapter == null) {
            // Looked up only on the first resume and kept for later ones. A null result means the
            // device has no NFC.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
        // The warning appears only when the adapter exists but is switched off, and it is cleared
        // on every other resume, so turning NFC on elsewhere removes it on return.
        if ((mNfcAdapter != null) && !mNfcAdapter.isEnabled()) {
            // NFC warning
            mWarningLabel.setText(getString(R.string.tt_nfc_disabled_error));
            mWarningLayout.setVisibility(View.VISIBLE);
        }else{
            mWarningLabel.setText("");
            mWarningLayout.setVisibility(View.GONE);
        }
        // FDP
        if (mNfcAdapter != null) {
            // Foreground dispatch routes tag intents to this running instance through onNewIntent.
            // It must be paired with stopForegroundDispatch in onPause.
            NfcConfiguration.setupForegroundDispatch(this, mNfcAdapter);
        }
        // Standby timeout
        setStandbyTimeout(true);
        // Background image timer
        setBackgroundImageTimer(true);
        // Clock timer
        setClockTimer(true);
        // Check Connection timer
        enabledTimer_checkConnection(true);

        // Status Date Error
        CustomerAppUtils.notifyUserIfStatusDateError(this);
    }

    /**
     * Stops NFC dispatch and the standby, background, code, clock and preview timers. The static
     * replication monitor keeps ticking; only onDestroy stops it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");
        mIsInForeground = false;
        // Stop NFC foreground dispatch
        if(mNfcAdapter != null) {
            NfcConfiguration.stopForegroundDispatch(this, mNfcAdapter);
        }
        // Standby timeout
        setStandbyTimeout(false);
        // Background image timer
        setBackgroundImageTimer(false);
        // Code timer
        setCodeTimeout(false);
        // Clock timer
        setClockTimer(false);
        // Preview timer
        setPreviewTimeout(false);
    }

    /**
     * Stops the static monitor. Because the timer is static and created only while null, a later
     * instance can start a fresh one once this has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        enabledTimer_checkConnection(false);
    }

    /**
     * Every tap first restarts the standby timer, keeping the screen on. The checks below are
     * separate ifs rather than an else-if chain, so each branch tests the view on its own.
     */
    @Override
    public void onClick(View view) {
        // Reset standby timeout
        setStandbyTimeout(true);
        // Close preview
        if(view == findViewById(R.id.preview_close_button)){
            // Closing the preview also cancels its timer, so the timer cannot hide the panel
            // later.
            setPreviewTimeout(false);
        }
        // Reset preview timeout
        if(view == mPreviewLayout){
            // Tapping the preview panel itself counts as activity and restarts its 60 s countdown.
            setPreviewTimeout(true);
        }
        // Close message
        if(view == mMessageCloseButton){
            mMessageLayout.setVisibility(View.GONE);
        }
        // Show code panel
        if(view == findViewById(R.id.login_with_codeTT_button) || view == findViewById(R.id.login_with_codeTT_horizontal_button)) {
            // Show registration code panel
            mCodeMode = CodeMode.CODE_TO_REGISTER;
            // Each opening of the pad starts from empty text, so digits from an earlier mode are
            // never reused.
            mCodeLabel.setText("");
            setCodeCancelButton();
            setCodeTimeout(true);
        }
        // QR Code scan
        if(view == findViewById(R.id.qr_code_button)) {
            // Reset previous employee verification
            mTimeTrackingDataWaitingForGreenPassValidation = null;
            // Start QRCode scan action
            Intent intent = new Intent(getApplicationContext(), GreenPassVerificationActivity.class);
            // EXTRA_MANUAL_SCAN=true asks the verifier to check a certificate on its own. Clearing
            // the parked registration just above makes onActivityResult show the certificate
            // details instead of resuming an attendance.
            intent.putExtra("EXTRA_MANUAL_SCAN", true);  // Not for an employee
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, GREEN_PASS_VERIFICATION);
        }
        // Exit popup menu
        if(view == findViewById(R.id.exit_button)) {
            // Show popup menu
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.time_tracking, popup.getMenu());
            popup.getMenu().findItem(R.id.action_card_association).setActionView(view);
            popup.getMenu().findItem(R.id.action_close).setActionView(view);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Card association opens the pad in association mode. The pin is checked only
                    // when done is pressed.
                    if(item.getItemId() == R.id.action_card_association){
                        // Show association code panel
                        mCodeMode = CodeMode.CODE_TO_CARD_ASSOCIATION;
                        mCodeLabel.setText("");
                        setCodeCancelButton();
                        setCodeTimeout(true);
                    }else if(item.getItemId() == R.id.action_close){
                        // Back pressed
                        onBackPressed();
                    }
                    return true;
                }
            });
            popup.show();
        }
        // Numeric code panel operations
        if(view == findViewById(R.id.code_btn_0) ||
                view == findViewById(R.id.code_btn_1) ||
                view == findViewById(R.id.code_btn_2) ||
                view == findViewById(R.id.code_btn_3) ||
                view == findViewById(R.id.code_btn_4) ||
                view == findViewById(R.id.code_btn_5) ||
                view == findViewById(R.id.code_btn_6) ||
                view == findViewById(R.id.code_btn_7) ||
                view == findViewById(R.id.code_btn_8) ||
                view == findViewById(R.id.code_btn_9)) {
            // Each digit restarts the 30 s pad timeout, appends the button's label text and
            // switches the cancel icon to backspace once there is text.
            setCodeTimeout(true);
            mCodeLabel.append(((Button) view).getText());
            setCodeCancelButton();
        }
        // Stopping the code timer hides the pad before the typed code is acted on, whatever the
        // mode.
        if(view == findViewById(R.id.code_btn_done)){
            setCodeTimeout(false);
            if(mCodeMode == CodeMode.CODE_TO_REGISTER) {
                String codeRegisterTT = mCodeLabel.getText().toString();
                // The code is first tried as an access-control manual code. Only if neither
                // configured gate matched is it looked up as a person's attendance code. For
                // example, if "1234" equals gate 1's manual code and gate 1 has a URL, a GET is
                // sent and no attendance is recorded.
                if(!handleAccessControl(codeRegisterTT)) {
                    attemptsAttendance(null, codeRegisterTT);
                }
            }else if(mCodeMode == CodeMode.CODE_TO_EXIT){
                // A wrong pin leaves the activity open; verifyExitCode has already shown a toast.
                if(verifyExitCode(mCodeLabel.getText().toString())) {
                    // Close activity
                    closeTimeTrackingActivity();
                    return;
                }
            }else if(mCodeMode == CodeMode.CODE_TO_CARD_ASSOCIATION){
                // Association needs the same pin. NFC support and its enabled state are then
                // checked afresh, since the card association screen relies on tag reads.
                if(verifyExitCode(mCodeLabel.getText().toString()) ) {
                    // Association code
                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                    if(nfcAdapter == null) {
                        // nfc not supported
                        AppUtils.showAlertDialog(TimeTrackingActivity.this, getString(R.string.card_association_nfc_not_available_error));
                        return;
                    }
                    if(!nfcAdapter.isEnabled()) {
                        // nfc disabled
                        AppUtils.showAlertDialog(TimeTrackingActivity.this, getString(R.string.card_association_nfc_disabled_error));
                        return;
                    }
                    // NFC enabled
                    Intent cardAssociationIntent = new Intent(getBaseContext(), CardAssociationActivity.class);
                    cardAssociationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(cardAssociationIntent);
                }
            }
        }
        // Cancel acts as backspace while there is text and keeps the pad alive. With empty text it
        // hides the pad at once.
        if(view == findViewById(R.id.code_btn_cancel)){
            if(mCodeLabel.getText().length() > 0){
                setCodeTimeout(true);
                mCodeLabel.setText(mCodeLabel.getText().subSequence(0, mCodeLabel.getText().length()-1));
            }else{
                setCodeTimeout(false);
            }
            setCodeCancelButton();
        }
    }

    /**
     * Handles the result of the certificate verifier. RESULT_OK either completes a parked
     * registration or shows the certificate details. RESULT_CANCELED reports an error only when a
     * registration was waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GREEN_PASS_VERIFICATION) {
            // Handle scan result
            if (resultCode == Activity.RESULT_OK) {
                // Get status
                CertificateStatus status = CertificateStatus.valueOf(data.getStringExtra("RETURN_CERTIFICATE_STATUS"));
                // RETURN_CERTIFICATE_VALID alone decides whether a parked registration goes ahead.
                // A missing extra defaults to false and so counts as invalid.
                boolean last3GpValid = data.getBooleanExtra("RETURN_CERTIFICATE_VALID", false);
                // For NOT_EU_DCC the personal fields are replaced with empty strings instead of
                // being read from the extras.
                String name = status == CertificateStatus.NOT_EU_DCC? "" : data.getStringExtra("RETURN_NAME");
                String lastName = status == CertificateStatus.NOT_EU_DCC? "" : data.getStringExtra("RETURN_LASTNAME");
                String birthDate = status == CertificateStatus.NOT_EU_DCC? "" : data.getStringExtra("RETURN_BIRTHDATE");

                // TimeTrackingData saved?
                if(mTimeTrackingDataWaitingForGreenPassValidation != null) {

                    // TT waiting for green pass validation: last3GP valid?
                    if(last3GpValid){
                        // Last3GP valid
                        insertAttendance(mTimeTrackingDataWaitingForGreenPassValidation, true);
                    }else{
                        // Last3GP not valid
                        showErrorMessage(App.getContext().getString(R.string.gp_unchecked), null, true, 8);
                        // An invalid certificate drops the parked registration and shows an
                        // 8-second error with the alarm beep. The attempt is logged under the
                        // update-error wording.
                        logWrite("An error occurred while registering the entry (update)", mTimeTrackingDataWaitingForGreenPassValidation);
                    }
                }else{

                    // User check, text message formatting
                    int imageRes = R.drawable.ic_cancel;
                    int imageColorRes = R.color.colorError;
                    int textMessageColorRes = R.color.colorError;
                    String textMessage = "";
                    String extraInfo = "";

                    // VALID and PARTIALLY_VALID share the green done icon. Every other status
                    // except NOT_EU_DCC falls through to the not-valid branch with the person's
                    // details.
                    if(status == CertificateStatus.NOT_EU_DCC){
                        textMessage = App.getContext().getString(R.string.gp_not_eu_dcc);
                        textMessageColorRes = R.color.colorError;
                        imageRes = R.drawable.ic_cancel;
                        imageColorRes = R.color.colorError;
                    }else if(status == CertificateStatus.VALID || status == CertificateStatus.PARTIALLY_VALID) {
                        textMessage = App.getContext().getString(R.string.gp_valid);
                        // The description is built as a name label, then "lastName name", a blank
                        // line, a birth-date label and the birth date reformatted through
                        // FormatUtils.
                        extraInfo = App.getContext().getString(R.string.name_title) + "\n" + lastName + " " + name + "\n\n" + App.getContext().getString(R.string.birthdate_title) + "\n" + FormatUtils.printDate(FormatUtils.getDateTimeFromString(birthDate));
                        textMessageColorRes = R.color.colorBlack;
                        imageRes = R.drawable.ic_done;
                        imageColorRes = R.color.colorGreen;
                    }else{
                        textMessage = App.getContext().getString(R.string.gp_not_valid);
                        extraInfo = App.getContext().getString(R.string.name_title) + "\n" + lastName + " " + name + "\n\n" + App.getContext().getString(R.string.birthdate_title) + "\n" + FormatUtils.printDate(FormatUtils.getDateTimeFromString(birthDate));
                        textMessageColorRes = R.color.colorError;
                        imageRes = R.drawable.ic_cancel;
                        imageColorRes = R.color.colorError;
                    }

                    // User checking result UI
                    try {
                        // Running out of memory while loading the drawable is caught, so the text
                        // parts of the message are still applied.
                        mMessageImage.setImageDrawable(ContextCompat.getDrawable(this, imageRes));
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                    mMessageImage.setColorFilter(ContextCompat.getColor(this, imageColorRes));
                    mMessageTitle.setText(textMessage);
                    mMessageTitle.setTextColor(ContextCompat.getColor(this, textMessageColorRes));
                    mMessageDescription.setText(extraInfo);
                    // The description is hidden when extraInfo is empty, which happens only for
                    // NOT_EU_DCC.
                    mMessageDescription.setVisibility(extraInfo.length() > 0? View.VISIBLE : View.GONE);
                    mMessageLayout.setVisibility(View.VISIBLE);
                    // No auto-hide timer is started here, so the result stays on screen until the
                    // close button is tapped or another message replaces it.
                    mMessageCloseButton.setVisibility(View.VISIBLE);
                }
            }
            // A cancelled manual scan shows nothing. A cancelled registration scan counts as a
            // failed check and gets the same 8-second beep error as an invalid certificate.
            if (resultCode == Activity.RESULT_CANCELED) {
                if(mTimeTrackingDataWaitingForGreenPassValidation != null) {

                    showErrorMessage(App.getContext().getString(R.string.gp_unchecked), null, true, 8);
                    logWrite("An error occurred while registering the entry (update)", mTimeTrackingDataWaitingForGreenPassValidation);
                }
            }
        }
    }

    /**
     * Returning true consumes the long press, so the matching onClick does not also fire.
     * Long-pressing cancel clears all digits and restarts the pad timeout. Long-pressing the clock
     * opens a replication status dialog.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == findViewById(R.id.code_btn_cancel)) {
            setCodeTimeout(true);
            mCodeLabel.setText("");
            mCodeBtnCancel.setImageResource(R.drawable.ic_cancel);
            return true;
        }else if (view == mTimeLabel) {
            SynchronizationStatus status = DatabaseUtils.getSynchronizationStatus(getApplication());
            // The dialog's texts and icon come from the current SynchronizationStatus. The neutral
            // button lets staff restart replication by hand.
            AlertDialog.Builder builder = AppUtils.createAlertDialog(this, status.getSecondLine(), status.getFirstLine(), status.getDrawableId());
            builder.setNegativeButton(App.getContext().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel
                }
            });
            builder.setNeutralButton(App.getContext().getString(R.string.restart_db_replication), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // DB replication restarted by user
                    LogUtils.e(TAG, "DB replication restarted by user");
                    DatabaseUtils.addDbReplicationLog("DB replication restarted by user");
                    // This manual restart passes true to restartDatabaseReplication, whereas the
                    // automatic restarts in the monitor timer pass false.
                    DatabaseUtils.restartDatabaseReplication(true);
                }
            });
            // Show popup
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }else{
            return false;
        }
    }

    /**
     * Does nothing beyond hiding the panel unless employee or parent certificate checks are
     * enabled. It can be called again from the monitor timer. ViewModelProvider returns the same
     * view model for this activity, so the old observer is removed first to avoid stacking
     * duplicates.
     */
    private void setGreenPassVerification(){
        if(PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_enabled_boolean, false) ||
                PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_enabled_boolean, false)){
            mGreenPassLayout.setVisibility(View.VISIBLE);
        }else{
            mGreenPassLayout.setVisibility(View.GONE);
            return;
        }

        // GreenPass ViewModel config
        if(mGreenPassFirstViewModel != null) {
            mGreenPassFirstViewModel.getFetchStatus().removeObservers(TimeTrackingActivity.this);
        }
        mGreenPassFirstViewModel = new ViewModelProvider(this).get(FirstViewModel.class);

        // A sync time of 0 or less means the keys were never loaded, and "---" is shown.
        long dateLastSync = mGreenPassFirstViewModel.getDateLastSync();
        String strDate = (dateLastSync > 0) ? FormatUtils.printDateTime(new Date(dateLastSync)) : "---";
        mGreenPassDateLastSyncLabel.setText(strDate);
        // While fetching, the label shows the loading text. The monitor timer compares the label
        // with that text so it will not restart setup during a fetch.
        Observer<Boolean> fetchObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFetching) {
                TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFetching){
                            mGreenPassDateLastSyncLabel.setText(App.getContext().getString(R.string.translate_loading_long));
                        }else {
                            long dateLastSync = mGreenPassFirstViewModel.getDateLastSync();
                            String strDate_internal = (dateLastSync > 0) ? FormatUtils.printDateTime(new Date(dateLastSync)) : "---";
                            mGreenPassDateLastSyncLabel.setText(strDate_internal);
                        }
                    }
                });
            }
        };
        // Bound to this activity's lifecycle, so LiveData delivers updates only while the activity
        // is started and drops the observer on destroy.
        mGreenPassFirstViewModel.getFetchStatus().observe(TimeTrackingActivity.this, fetchObserver);
        setGreenPassCertificateWorkManager();
    }

    /**
     * Enqueues LoadKeysWorker as unique periodic work with a one-day period, run only with
     * network. REPLACE cancels any existing schedule with the same name, so each call restarts the
     * one-day period from now.
     */
    private void setGreenPassCertificateWorkManager(){
        // Get certificate every 1 day
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(LoadKeysWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(
                                new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED)
                                        .build()
                        )
                        .build();

        WorkManager.getInstance(TimeTrackingActivity.this).enqueueUniquePeriodicWork(
                "LoadKeysWorker", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
    }

    /**
     * With text the button shows a backspace icon with 7 dp padding; when empty it shows a cancel
     * icon with 2 dp padding. The dp values are converted to pixels for this screen.
     */
    private void setCodeCancelButton() {
        if(mCodeLabel.getText().length() > 0) {
            mCodeBtnCancel.setImageResource(R.drawable.ic_backspace_empty);
            int padding = (int) FormatUtils.convertDpToPixel(this, 7);
            mCodeBtnCancel.setPadding(padding, padding, padding, padding);
        } else {
            mCodeBtnCancel.setImageResource(R.drawable.ic_cancel);
            int padding = (int) FormatUtils.convertDpToPixel(this, 2);
            mCodeBtnCancel.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Accepts the entered code if it equals either the exit code preference or the "pin" field of
     * the current customer's document. A pin that is not a String is ignored. A miss shows a toast
     * and returns false.
     */
    private boolean verifyExitCode(String enteredPin2){
        // Check pin
        String systemPin = PreferenceUtils.getStringValue(R.string.preference_time_tracker_exit_code);
        // A missing preference is replaced with a non-null value, so equals below never receives
        // null.
        if (systemPin == null) {
            systemPin = "";
        }
        String userPin = null;
        Map<String, Object> customerMap = DatabaseUtils.readDocument(DatabaseUtils.getCurrentCustomerId());
        if (customerMap != null) {
            if (customerMap.containsKey("pin")) {
                userPin = customerMap.get("pin") instanceof String ? (String) customerMap.get("pin") : null;
            }
        }
        // enteredPin2 comes from the pad's TextView and is never null. userPin may be null, and
        // String.equals(null) is simply false.
        if (!enteredPin2.equals(systemPin) &&
                !enteredPin2.equals(userPin)) {
            // Wrong pin
            AppUtils.showToast(getBaseContext(), getString(R.string.tt_toast_exit_code_error));
            return false;
        }else{
            // Correct pin
            return true;
        }
    }

    /**
     * Called for tag intents delivered by foreground dispatch. For example, with the last accepted
     * read at t=0, a read at 3500 ms is dropped (3500 ≤ 4000) and one at 4200 ms is accepted and
     * becomes the new reference.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This method gets called, when a new Intent gets associated with the current activity instance.
        if (intent != null && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Date currentDate = FormatUtils.getCurrentDateTime();
            if(mLastDiscoveredTagAt == null || currentDate.getTime() - mLastDiscoveredTagAt.getTime() > IGNORE_CONSECUTIVE_TAG_READING_FOR_SECONDS*1000) {
                // First scan after few seconds
                mLastDiscoveredTagAt = currentDate;

                // Handle Intent
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // The tag's id bytes become a hex string. It is both the database lookup key and
                // part of the recent-attendance key.
                String tagCode = FormatUtils.convertByteArrayToHexString(tag.getId());

                attemptsAttendance(tagCode, null);
            }

        }
    }

    /**
     * The timer is static and created only while null, so all instances share one monitor. Its
     * task uses the activity instance that created it. The first tick comes 15 s after start and
     * then every 15 s at a fixed rate.
     */
    private void enabledTimer_checkConnection(boolean isEnabled){
        LogUtils.e("TIMER_checkConnection_TT", "HANDLE (enable=" + (isEnabled? "true" : "false") + ")");
        if (isEnabled && sTimerCheckConnection == null) {
            LogUtils.e("TIMER_checkConnection_TT", "START");
            sTimerCheckConnection = new Timer();
            sTimerCheckConnection.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prevent close calls to method execution
                            if(mTimerCheckConnectionLastStartAt != null && FormatUtils.getCurrentDateTime().getTime() - mTimerCheckConnectionLastStartAt.getTime() < CHECK_CONNECTION_PERIOD_MS - 1000){
                                LogUtils.e("TIMER_checkConnection_MAIN", "TICK ABORTED, due to close calls");
                                return;
                            }else {
                                // Set date of latest execution
                                mTimerCheckConnectionLastStartAt = FormatUtils.getCurrentDateTime();
                            }
                            LogUtils.e("TIMER_checkConnection_TT", "TICK");

                            // Green Pass verification
                            if(PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_enabled_boolean, false) ||
                                    PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_enabled_boolean, false)){
                                // When certificate checks are on, setup is re-run if the last key
                                // sync is more than one day old and no fetch is in progress, which
                                // also re-enqueues the key worker.
                                long dateLastSync = mGreenPassFirstViewModel.getDateLastSync();
                                if(FormatUtils.getCurrentDateTime().getTime() - dateLastSync > DateUtils.MILLIS_PER_DAY && mGreenPassDateLastSyncLabel.getText().toString().compareTo(App.getContext().getString(R.string.translate_loading_long)) != 0){
                                    // Attempt to synchronize green pass
                                    setGreenPassVerification();
                                }
                            }

                            // Monitoring
                            SynchronizationStatus status = DatabaseUtils.getSynchronizationStatus(getApplication());
                            // Each tick that finds replication synchronized records the time, both
                            // in the static field and in a preference.
                            if(status.isSynchronized()) {
                                // If the synchronization status is active, memorize the date (sLastSynchronizedOrRestartAt)
                                sLastSynchronizedOrRestartAt = FormatUtils.getCurrentDateTime();
                                // Save the verification date on the settings
                                PreferenceUtils.setDateValue(R.string.preference_status_db_replicated_at, FormatUtils.getCurrentDateTime());
                            }
                            // No automatic restart while the screen is in the foreground and any
                            // of the bad-token flag, the unauthorized-credentials flag or an app
                            // version below the configured minimum is set. In the background these
                            // flags do not block a restart.
                            if((mIsInForeground && PreferenceUtils.getBooleanValue(R.string.preference_api_request_bad_token_boolean)) ||
                                    (mIsInForeground && PreferenceUtils.getBooleanValue(R.string.preference_sync_gateway_unauthorized_credentials_boolean)) ||
                                    (mIsInForeground && ControlUtils.versionCompare(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_app_min_version)) < 0)) {
                                // Status date error: no replication restart
                            }else if(status.replicatorStatus == DatabaseUtils.DatabaseReplicatorStatus.OFFLINE){
                                // If status offline -> try to restart DB replication
                                if(DatabaseUtils.restartDatabaseReplication(false)) {
                                    // If the restart of the replication is effective, store the last synchronization  (sLastSynchronizedOrRestartAt) to the date of the restart attempt
                                    sLastSynchronizedOrRestartAt = FormatUtils.getCurrentDateTime();
                                    // DB replication restarted by program
                                    LogUtils.e(TAG, "DB replication restarted by program" + " (from status OFFLINE)");
                                    // OFFLINE and STOPPED trigger an immediate restart attempt.
                                    // Logging, analytics and the timestamp update happen only when
                                    // restartDatabaseReplication returns true.
                                    DatabaseUtils.addDbReplicationLog("DB replication restarted by program (from status OFFLINE)");
                                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.RESTART_DB_REPLICATION_DB_OFFLINE, GoogleAnalyticsUtils.Action.ERROR);
                                }
                            }else if(status.replicatorStatus == DatabaseUtils.DatabaseReplicatorStatus.STOPPED){
                                // If the status is stopped, try to restart the database replication
                                if(DatabaseUtils.restartDatabaseReplication(false)) {
                                    // If the restart of the replication is effective, store the last synchronization  (sLastSynchronizedOrRestartAt) to the date of the restart attempt
                                    sLastSynchronizedOrRestartAt = FormatUtils.getCurrentDateTime();
                                    // DB replication restarted by program
                                    LogUtils.e(TAG, "DB replication restarted by program" + " (from status STOPPED)");
                                    DatabaseUtils.addDbReplicationLog("DB replication restarted by program (from status STOPPED)");
                                    GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.RESTART_DB_REPLICATION_DB_STOPPED, GoogleAnalyticsUtils.Action.ERROR);
                                }
                            }else if(status.replicatorStatus == DatabaseUtils.DatabaseReplicatorStatus.IDLE){
                                // If the status is DB_REPLICATOR_IDLE and it must have performed the regular synchronization attempts, it is possible to try to restart the database replication
                                if(status.lastActiveReplicationAt != null && DateUtils.addMinutes(status.lastActiveReplicationAt, App.COUCHBASE_RESTART_REPLICATION_IF_DB_IS_SYNCHRONIZED_BUT_NOT_ACTIVE_EVERY_MINUTES).getTime() < FormatUtils.getCurrentDateTime().getTime()){
                                    if(DatabaseUtils.restartDatabaseReplication(false)) {
                                        // If the restart of the replication is effective, store the last synchronization  (sLastSynchronizedOrRestartAt) to the date of the restart attempt
                                        sLastSynchronizedOrRestartAt = FormatUtils.getCurrentDateTime();
                                        // DB replication restarted by program
                                        LogUtils.e(TAG, "DB replication restarted by program" + " (from status IDLE)");
                                        DatabaseUtils.addDbReplicationLog("DB replication restarted by program (from status IDLE)");
                                        GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.RESTART_DB_REPLICATION_DB_IDLE_BUT_NOT_ACTIVE, GoogleAnalyticsUtils.Action.ERROR);
                                    }
                                }
                            }
                        }
                    });
                }
            }, CHECK_CONNECTION_PERIOD_MS, CHECK_CONNECTION_PERIOD_MS);
        }else if(!isEnabled && sTimerCheckConnection != null){
            // Cancelling ends the timer's thread. Nulling the static field lets the next
            // enabledTimer_checkConnection(true) build a fresh timer.
            LogUtils.e("TIMER_checkConnection_TT", "STOP");
            // Stop
            sTimerCheckConnection.cancel();
            sTimerCheckConnection = null;
        }
    }

    /**
     * Resolves a tag or typed code to every location where the person may register now. Empty
     * inputs are treated as null, and both null is reported as invalid. With no match it explains
     * why, with one match it registers at once, and with several it asks which location.
     */
    private void attemptsAttendance(String tagCode, String codeTT) {
        if(tagCode != null && tagCode.isEmpty()){
            tagCode = null;
        }
        if(codeTT != null && codeTT.isEmpty()){
            codeTT = null;
        }
        if(tagCode == null && codeTT == null){
            showErrorMessage(getString(R.string.tt_msg_tag_or_codeTT_not_valid), null);
            return;
        }

        // Check other dialog showing
        if(mLocationSelectionDialog != null) {
            if (mLocationSelectionDialog.isShowing()) {
                // Close dialog
                mLocationSelectionDialog.cancel();
            }
        }

        // Get app database for the customer
        List<DatabaseUtils.TimeTrackingLocationAndDatabase> timeTrackingLocationAndDatabaseList = DatabaseUtils.getActiveTimeTrackingDatabaseList(true);

        // Data structures
        List<TimeTrackingData> timeTrackingDataList = new ArrayList<>();
        Map<String, Object> lastPersonMap = null;
        boolean isExistsPersonMap = false;
        // One timestamp is taken for the whole scan. Every candidate shares it, and
        // insertAttendance later uses it even if the user picks a location after a delay.
        Date dateTime = FormatUtils.getCurrentDateTime();
        Date date_noTime = FormatUtils.getDate(dateTime);  // used for comparison

        // Iterating locations/databases
        for(DatabaseUtils.TimeTrackingLocationAndDatabase timeTrackingLocationAndDatabase : timeTrackingLocationAndDatabaseList) {

            // Check database exists
            if(DatabaseUtils.getDatabase(timeTrackingLocationAndDatabase.getDatabaseName()) == null){
                // If mistakenly retrieve information of a site not verified, continue with the next scan
                continue;
            }

            // The empty map is always replaced: a tag takes priority when present, otherwise the
            // typed code is used.
            Map<String, Object> personMap = new HashMap<>();
            if(tagCode != null) {
                personMap = DatabaseQuery.personByTag_mainData(timeTrackingLocationAndDatabase.getDatabaseName(), tagCode);
            }else{
                personMap = DatabaseQuery.personByCodeTT_mainData(timeTrackingLocationAndDatabase.getDatabaseName(), codeTT);
            }

            // Check person exists
            if(personMap != null){

                // Check if the user site links exist
                if (personMap.containsKey("locations")) {

                    // Site links verification
                    if (((List<String>) personMap.get("locations")).contains(timeTrackingLocationAndDatabase.getLocationId())) {

                        // If the person is a kid
                        String personType = (String) personMap.get("type");
                        // A kid qualifies at this location if any of its classes covers today,
                        // comparing days only and counting both ends. For example, a class ending
                        // on the 30th admits the kid on the 30th but not the 31st. A class with a
                        // missing start or stop never qualifies, and the loop stops at the first
                        // match, giving one entry per location.
                        if (personType != null && personType.equals("kid")) {
                            // Verification of allowed dates
                            List<Map<String, Object>> kidClassesList = DatabaseQuery.classByKidId_allData(timeTrackingLocationAndDatabase.getDatabaseName(), (String) personMap.get("id"));
                            if (kidClassesList != null) {
                                // Check dates for each class
                                for (Map<String, Object> classMap : kidClassesList) {
                                    // Convert strings
                                    Date dateStart_noTime = FormatUtils.getDate(FormatUtils.getDateTimeFromString((String) classMap.get("dateStart")));
                                    Date dateStop_noTime = FormatUtils.getDate(FormatUtils.getDateTimeFromString((String) classMap.get("dateStop")));
                                    // Verification of allowed dates
                                    boolean areDatesValid = true;
                                    if (dateStart_noTime == null || date_noTime.getTime() < dateStart_noTime.getTime())
                                        areDatesValid = false;
                                    if (dateStop_noTime == null || date_noTime.getTime() > dateStop_noTime.getTime())
                                        areDatesValid = false;
                                    if (areDatesValid) {
                                        // Passed check (the kid can register)
                                        timeTrackingDataList.add(new TimeTrackingData(timeTrackingLocationAndDatabase, personMap, tagCode, codeTT, dateTime));
                                        break;
                                    }
                                }
                            }
                        } else if (personType != null && personType.equals("adult")) {
                            // Verification of allowed dates
                            Map<String, Object> employeeMap = DatabaseQuery.employeeById_mainData(timeTrackingLocationAndDatabase.getDatabaseName(), (String) personMap.get("id"));
                            // An adult qualifies wherever an employee record with the same id
                            // exists in that location's database. No date range is checked.
                            if (employeeMap != null) {
                                // Verification of allowed dates (employees are always valid, for now)
                                timeTrackingDataList.add(new TimeTrackingData(timeTrackingLocationAndDatabase, personMap, tagCode, codeTT, dateTime));
                            }
                        }
                        // Set for anyone linked to this location, even if rejected above. This
                        // lets the outcome below say "not allowed" instead of "not found". When
                        // several locations reject the person, the last one iterated supplies the
                        // name.
                        lastPersonMap = personMap;
                        isExistsPersonMap = true;
                    }
                }
            }
        }

        // How it was found the scanned person?
        if(timeTrackingDataList.size() <= 0) {
            // Nobody qualified. A known person gets a named refusal and a log entry; an unknown
            // one gets a not-found message worded for a tag or a code.
            if(isExistsPersonMap) {
                // Scanned person not allowed to do TT registration
                String personType = (String) lastPersonMap.get("type");
                if (personType != null && personType.equals("kid")) {
                    String name = FormatUtils.printPersonalName(lastPersonMap.get("name") + " " + lastPersonMap.get("lastName"));
                    showErrorMessage(getString(R.string.tt_msg_kid_not_allowed_with_name).replace("{{name}}", name), null);
                    // Register the attempted access in the kid
                    logWrite(UsersLogsUtils.Category.ATTENDANCES_KIDS, "Kid not allowed", name, (String) lastPersonMap.get("id"), null);
                } else if (personType != null && personType.equals("adult")) {
                    String name = FormatUtils.printPersonalName(lastPersonMap.get("name") + " " + lastPersonMap.get("lastName"));
                    showErrorMessage(getString(R.string.tt_msg_adult_not_allowed_with_name).replace("{{name}}", name), null);
                    // Register the attempted access in the adult
                    logWrite(UsersLogsUtils.Category.ATTENDANCES_ADULTS, "Adult not allowed", name, (String) lastPersonMap.get("id"), null);
                } else {
                    // Neither kid nor adult: a generic refusal, logged in the adult category
                    // without a name or id.
                    showErrorMessage(getString(R.string.tt_msg_person_not_allowed), null);
                    // Register the attempted access in the census
                    logWrite(UsersLogsUtils.Category.ATTENDANCES_ADULTS, "Person not allowed", null, null, null);
                }
            }else{
                // Scanned person not found
                if(tagCode != null) {
                    // Search by tag code
                    showErrorMessage(getString(R.string.tt_msg_person_tag_not_found), null);
                }else{
                    // Search by TT code
                    showErrorMessage(getString(R.string.tt_msg_person_codeTT_not_found), null);
                }
            }
        }else if(timeTrackingDataList.size() == 1){
            // Attendance register for the only linked site
            insertAttendance(timeTrackingDataList.get(0), false);
        }else if(timeTrackingDataList.size() > 1) {
            // Build selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(TimeTrackingActivity.this);
            // Several locations qualified. The non-cancelable chooser can be closed only with its
            // cancel button or by picking a row, and only a picked row registers.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.tt_selection_location_title));

            // Dialog content
            View alertDialogView = getLayoutInflater().inflate(R.layout.dialog_selection_time_tracking_location, null);
            // The layout is inflated with a null parent because AlertDialog adds it as its custom
            // view.
            final RecyclerView recyclerView = alertDialogView.findViewById(R.id.recycler_view);

            //Dialog builder
            builder.setView(alertDialogView);

            // Recycler settings
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TimeTrackingActivity.this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(TimeTrackingActivity.this, linearLayoutManager.getOrientation()));

            // Cancel button
            builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Dialog creation
            mLocationSelectionDialog = builder.create();

            // Recycler adapter
            TimeTrackingLocationAdapter timeTrackingLocationAdapter = new TimeTrackingLocationAdapter(this, timeTrackingDataList, mLocationSelectionDialog);
            // The adapter gets the dialog so that a row click can close it after registering.
            recyclerView.setAdapter(timeTrackingLocationAdapter);

            // Open dialog
            mLocationSelectionDialog.show();
        }
    }

    /**
     * Returns true only when an attendance was written. The order is: in-memory recent check,
     * today's rows for the database recent check, then either an exit update of the open row or a
     * new entry document. Certificate verification may pause the flow, returning false, and resume
     * here with avoidGP=true.
     */
    private boolean insertAttendance(TimeTrackingData timeTrackingData, boolean avoidGP) {
        // Check access date: recently card reading
        String personName = timeTrackingData.getPersonName();
        // The in-memory map catches repeat reads of the same tag or code at the same location
        // within the card timeout, even before the database reflects the earlier write.
        if(isRecentlyAttendances(timeTrackingData)){
            // Registration not performed because of another entry performed too recently
            showErrorMessage(getString(R.string.tt_msg_recently_card_read_with_name).replace("{{name}}", personName), null);
            logWrite("Entry not registered because of another too close entry", timeTrackingData);
            return false;
        }

        // Check type (adult / kid)
        if(((String) timeTrackingData.personMap.get("type")).equals("adult")){
            // Get today's attendances
            Map<String, Object> attendanceDocument = DatabaseQuery.adultAttendancesByDateAndAdultId(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), timeTrackingData.dateTime, (String) timeTrackingData.personMap.get("id"));
            String attendanceDocumentId = null;
            Date lastRegistrationAt = null;
            if(attendanceDocument != null){
                List<List<String>> attendancesList = (List<List<String>>) attendanceDocument.get("attendances");
                if(attendancesList != null) {
                    Date lastKnownInDate = null;
                    // Picks the row whose latest time (exit if present, else entry) is the
                    // greatest one not after the scan time. For example, row A (in 08:00, out
                    // 12:00) and row B (in 13:00, no out) with a scan at 17:00 compare 12:00 with
                    // 13:00, so B is chosen and this scan may close B.
                    for (List<String> attendanceList : attendancesList) {
                        // Read entry/exit dates and manual flags
                        Date inDate = FormatUtils.getDateTimeFromString(attendanceList.get(1));
                        boolean isInDateManual = attendanceList.get(2) != null && attendanceList.get(2).compareTo("1") == 0;
                        Date outDate = FormatUtils.getDateTimeFromString(attendanceList.get(3));
                        boolean isOutDateManual = attendanceList.get(4) != null && attendanceList.get(4).compareTo("1") == 0;
                        if (outDate != null) {
                            // Register exit date
                            if (lastKnownInDate == null || outDate.getTime() > lastKnownInDate.getTime()) {
                                if (outDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                    attendanceDocumentId = attendanceList.get(0);
                                    lastKnownInDate = outDate;
                                }
                            }
                        } else if (inDate != null) {
                            // Register entry date
                            if (lastKnownInDate == null || inDate.getTime() > lastKnownInDate.getTime()) {
                                // Incomplete registration, possible: continue
                                if (inDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                    attendanceDocumentId = attendanceList.get(0);
                                    lastKnownInDate = inDate;
                                }
                            }
                        }

                        // Get most recent registration date (even if it is complete the in/out)
                        if (outDate != null) {
                            // lastRegistrationAt is the latest non-manual entry or exit time not
                            // after the scan. Times typed in manually never trigger the
                            // recent-read refusal.
                            if (!isOutDateManual) {
                                if (lastRegistrationAt == null || outDate.getTime() > lastRegistrationAt.getTime()) {
                                    if (outDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                        lastRegistrationAt = outDate;
                                    }
                                }
                            }
                        }
                        if (inDate != null) {
                            if (!isInDateManual) {
                                if (lastRegistrationAt == null || inDate.getTime() > lastRegistrationAt.getTime()) {
                                    if (inDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                        lastRegistrationAt = inDate;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Check access date: recently card reading not on today's records (maybe the card used the previous working day)
            int autoExitCardScanTimeoutMinute = PreferenceUtils.getIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);
            // Card timeout in minutes, default 10; 0 or less turns the check off. For example,
            // with 10 minutes and a last automatic registration at 08:55, a scan at 09:04 (9 min)
            // is refused and one at 09:06 (11 min) is accepted. The 1000L factor keeps the product
            // in long.
            if (autoExitCardScanTimeoutMinute > 0) {
                if (lastRegistrationAt != null) {
                    if(timeTrackingData.dateTime.getTime() - lastRegistrationAt.getTime() <= autoExitCardScanTimeoutMinute*60*1000L){
                        // Registration not performed because of another entry performed too recently
                        showErrorMessage(getString(R.string.tt_msg_recently_card_read_with_name).replace("{{name}}", personName), null);
                        logWrite("Entry not registered because of another too close entry", timeTrackingData);
                        return false;
                    }
                }
            }

            // Check document not deleted and exit from previous registration is missing
            Map<String, Object> document = DatabaseUtils.readDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), attendanceDocumentId);
            // If the chosen row's document still exists and its outDate is missing, null or empty,
            // this scan is an exit; otherwise it is a new entry. When no row was chosen,
            // attendanceDocumentId stays null.
            if(document != null && (!document.containsKey("outDate") || document.get("outDate") == null || ((String)document.get("outDate")).isEmpty())){
                // Update action (exit date save)
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_ADULT, GoogleAnalyticsUtils.Action.UPDATE);
                // Set document save info
                document.put("outDate", FormatUtils.getStringDate_dbAttendanceFormat(timeTrackingData.dateTime));
                // outManual=false marks the exit as automatic, so the recent-read check will count
                // it next time.
                document.put("outManual", false);

                // Update
                if(DatabaseUtils.updateDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), attendanceDocumentId, document)){
                    // Exit registration done
                    showSuccessMessage(timeTrackingData, false, null);
                    // Access control (exit operation)
                    handleAccessControl(SettingsFragment.AccessControlDirection.SIGN_OUT, SettingsFragment.AccessControlUserType.EMPLOYEES);
                    // Log operation write
                    logWrite("New entry registered", timeTrackingData);
                    // Add recently attendance
                    addRecentlyAttendance(timeTrackingData);
                    return true;
                }else{
                    // Launch error
                    showErrorMessage(getString(R.string.tt_msg_update_error_with_name).replace("{{name}}", personName), null);
                    logWrite("An error occurred while registering the entry (update)", timeTrackingData);
                    return false;
                }

            }else{
                // GreenPass
                if(PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_enabled_boolean) && !avoidGP){
                    // Save time tracking data
                    mTimeTrackingDataWaitingForGreenPassValidation = timeTrackingData;

                    // Start Activity
                    Intent intent = new Intent(getApplicationContext(), GreenPassVerificationActivity.class);
                    // For adults the certificate check applies only to new entries, so exits never
                    // wait for it. The data is parked and the verifier started; false is returned
                    // because nothing has been written yet.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_MANUAL_SCAN", false);  // For an employee
                    intent.putExtra("EXTRA_LOCATION_ID", timeTrackingData.timeTrackingLocationAndDatabase.getLocationId());
                    intent.putExtra("EXTRA_EMPLOYEE_ID", (String) timeTrackingData.personMap.get("id"));
                    intent.putExtra("EXTRA_EMPLOYEE_NAME", timeTrackingData.getPersonName());
                    startActivityForResult(intent, GREEN_PASS_VERIFICATION);

                    return false;
                }

                // Insert action (entry date save)
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_ADULT, GoogleAnalyticsUtils.Action.INSERT);
                // Set document save info
                Map<String, Object> mapValues = new HashMap<>();
                // A new entry starts open: outDate is null and outManual true until a later scan
                // writes an automatic exit into this document.
                mapValues.put("customer", DatabaseUtils.getCurrentCustomerId());
                mapValues.put("adult", timeTrackingData.personMap.get("id"));
                mapValues.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(timeTrackingData.dateTime));
                mapValues.put("inManual", false);
                mapValues.put("locations", new ArrayList<String>(Arrays.asList(timeTrackingData.timeTrackingLocationAndDatabase.getLocationId())));
                mapValues.put("outDate", null);
                mapValues.put("outManual", true);
                mapValues.put("type", "attendanceAdult");

                // Insert
                if(DatabaseUtils.createDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), mapValues) != null){
                    // Entry registration done
                    showSuccessMessage(timeTrackingData, false, null);
                    // Access control (entry operation)
                    handleAccessControl(SettingsFragment.AccessControlDirection.SIGN_IN, SettingsFragment.AccessControlUserType.EMPLOYEES);
                    // Log operation write
                    logWrite("New entry registered", timeTrackingData);
                    // Add recently attendance
                    addRecentlyAttendance(timeTrackingData);
                    // Success shows the message, fires gates set for employee sign-in, logs the
                    // entry and records it in the in-memory recent map.
                    return true;
                }else{
                    // Launch error
                    showErrorMessage(getString(R.string.tt_msg_insert_error_with_name).replace("{{name}}", personName), null);
                    logWrite("An error occurred while registering the entry (insert)", timeTrackingData);
                    return false;
                }
            }
        }else if(((String) timeTrackingData.personMap.get("type")).equals("kid")){
            // Get today's attendances
            String kidId = (String) timeTrackingData.personMap.get("id");
            // Kid rows use a different layout: index 0 is the row document id, 1 the entry time, 3
            // the entry-manual flag, 4 the exit time and 6 the exit-manual flag. The selection
            // logic is otherwise the same as for adults.
            Map<String, Object> attendanceDocument = DatabaseQuery.kidAttendancesByDateAndKidId(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), timeTrackingData.dateTime, kidId);
            String attendanceDocumentId = null;
            Date lastRegistrationAt = null;
            if(attendanceDocument != null){
                List<List<String>> attendancesList = (List<List<String>>) attendanceDocument.get("attendances");
                if(attendancesList != null) {
                    Date lastKnownInDate = null;
                    for (List<String> attendanceList : attendancesList) {
                        // Read entry/exit dates and manual flags
                        Date inDate = FormatUtils.getDateTimeFromString(attendanceList.get(1));
                        boolean isInDateManual = attendanceList.get(3) != null && attendanceList.get(3).compareTo("1") == 0;
                        Date outDate = FormatUtils.getDateTimeFromString(attendanceList.get(4));
                        boolean isOutDateManual = attendanceList.get(6) != null && attendanceList.get(6).compareTo("1") == 0;
                        if (outDate != null) {
                            // Register exit date
                            if (lastKnownInDate == null || outDate.getTime() > lastKnownInDate.getTime()) {
                                if (outDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                    attendanceDocumentId = attendanceList.get(0);
                                    lastKnownInDate = outDate;
                                }
                            }
                        } else if (inDate != null) {
                            // Register entry date
                            if (lastKnownInDate == null || inDate.getTime() > lastKnownInDate.getTime()) {
                                // Incomplete registration, possible: continue
                                if (inDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                    attendanceDocumentId = attendanceList.get(0);
                                    lastKnownInDate = inDate;
                                }
                            }
                        }

                        // Get most recent registration date (even if it is complete the in/out)
                        if (outDate != null) {
                            if (!isOutDateManual) {
                                if (lastRegistrationAt == null || outDate.getTime() > lastRegistrationAt.getTime()) {
                                    if (outDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                        lastRegistrationAt = outDate;
                                    }
                                }
                            }
                        }
                        if (inDate != null) {
                            if (!isInDateManual) {
                                if (lastRegistrationAt == null || inDate.getTime() > lastRegistrationAt.getTime()) {
                                    if (inDate.getTime() <= timeTrackingData.dateTime.getTime()) {
                                        lastRegistrationAt = inDate;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Check access date: recently card reading not on today's records (maybe the card used the previous working day)
            int autoExitCardScanTimeoutMinute = PreferenceUtils.getIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);
            // The same card timeout rule as for adults, computed from the kid's non-manual
            // registrations of the day.
            if (autoExitCardScanTimeoutMinute > 0) {
                if (lastRegistrationAt != null) {
                    if(timeTrackingData.dateTime.getTime() - lastRegistrationAt.getTime() <= autoExitCardScanTimeoutMinute*60*1000L){
                        // Registration not performed because of another entry performed too recently
                        showErrorMessage(getString(R.string.tt_msg_recently_card_read_with_name).replace("{{name}}", personName), null);
                        logWrite("Entry not registered because of another too close entry", timeTrackingData);
                        return false;
                    }
                }
            }

            // GreenPass
            if (PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_enabled_boolean) && !avoidGP){
                // Save time tracking data
                mTimeTrackingDataWaitingForGreenPassValidation = timeTrackingData;

                // Start Activity
                Intent intent = new Intent(getApplicationContext(), GreenPassVerificationActivity.class);
                // Unlike the adult branch, the kid check runs before the open-row lookup, so
                // entries and exits alike wait for certificate verification when the parent option
                // is on.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_MANUAL_SCAN", false);  // For a kid
                intent.putExtra("EXTRA_LOCATION_ID", timeTrackingData.timeTrackingLocationAndDatabase.getLocationId());
                intent.putExtra("EXTRA_KID_ID", (String) timeTrackingData.personMap.get("id"));
                intent.putExtra("EXTRA_KID_NAME", timeTrackingData.getPersonName());
                startActivityForResult(intent, GREEN_PASS_VERIFICATION);

                return false;
            }

            // Check document not deleted and exit from previous registration is missing
            Map<String, Object> document = DatabaseUtils.readDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), attendanceDocumentId);
            if(document != null && (!document.containsKey("outDate") || document.get("outDate") == null || ((String)document.get("outDate")).isEmpty())){
                // Update action (exit date save)
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_KID, GoogleAnalyticsUtils.Action.UPDATE);
                // Set document save info
                document.put("outDate", FormatUtils.getStringDate_dbAttendanceFormat(timeTrackingData.dateTime));
                // Marks the exit as automatic. After a successful update, the diary preview is
                // requested only when the location's subscription has the diary module and the
                // show-diary preference (default true) is set; the non-short-circuit & evaluates
                // both.
                document.put("outManual", false);

                // Update
                if(DatabaseUtils.updateDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), attendanceDocumentId, document)){
                    // Exit registration done
                    showSuccessMessage(timeTrackingData, DatabaseUtils.getCurrentSubscription().verifyModule(timeTrackingData.timeTrackingLocationAndDatabase.locationId, SubscriptionInfo.ModuleType.DIARY) & PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_show_diary_boolean, true), kidId);
                    // Access control (exit operation)
                    handleAccessControl(SettingsFragment.AccessControlDirection.SIGN_OUT, SettingsFragment.AccessControlUserType.KIDS);
                    // Log operation write
                    logWrite("New entry registered", timeTrackingData);
                    // Add recently attendance
                    addRecentlyAttendance(timeTrackingData);
                    return true;
                }else{
                    // Launch error
                    showErrorMessage(getString(R.string.tt_msg_update_error_with_name).replace("{{name}}", personName), null);
                    logWrite("An error occurred while registering the entry (update)", timeTrackingData);
                    return false;
                }

            }else{
                // Insert action (entry date save)
                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.TIME_TRACKING_KID, GoogleAnalyticsUtils.Action.INSERT);
                // Set document save info
                Map<String, Object> mapValues = new HashMap<>();
                mapValues.put("customer", DatabaseUtils.getCurrentCustomerId());
                // Kid entries also store empty inAdult and outAdult fields, and open with outDate
                // null and outManual true like adult entries.
                mapValues.put("inAdult", "");
                mapValues.put("kid", timeTrackingData.personMap.get("id"));
                mapValues.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(timeTrackingData.dateTime));
                mapValues.put("inManual", false);
                mapValues.put("locations", new ArrayList<String>(Arrays.asList(timeTrackingData.timeTrackingLocationAndDatabase.getLocationId())));
                mapValues.put("outAdult", "");
                mapValues.put("outDate", null);
                mapValues.put("outManual", true);
                mapValues.put("type", "attendanceKid");

                // Insert
                if(DatabaseUtils.createDocument(timeTrackingData.timeTrackingLocationAndDatabase.getDatabaseName(), mapValues) != null){
                    // Entry registration done
                    showSuccessMessage(timeTrackingData, false, kidId);
                    // Access control (entry operation)
                    handleAccessControl(SettingsFragment.AccessControlDirection.SIGN_IN, SettingsFragment.AccessControlUserType.KIDS);
                    // Log operation write
                    logWrite("New entry registered", timeTrackingData);
                    // Add recently attendance
                    addRecentlyAttendance(timeTrackingData);
                    // Kid entries pass kidId but never ask for the preview, so only the recharges
                    // follow-up can appear after the success message.
                    return true;
                }else{
                    // Launch error
                    showErrorMessage(getString(R.string.tt_msg_insert_error_with_name).replace("{{name}}", personName), null);
                    logWrite("An error occurred while registering the entry (insert)", timeTrackingData);
                    return false;
                }
            }
        }else{
            // Type error
            showErrorMessage(getString(R.string.tt_msg_person_type_unrecognized_with_name).replace("{{name}}", personName), null);
            // Any type other than adult or kid is refused without touching the database or the
            // recent map.
            return false;
        }
    }

    /**
     * Chooses the adult or kid log category from the person type, then delegates with the person's
     * name, id and scan time.
     */
    private void logWrite(String action, TimeTrackingData timeTrackingData){
        UsersLogsUtils.Category category = UsersLogsUtils.Category.ATTENDANCES_KIDS;
        if(((String) timeTrackingData.personMap.get("type")).equals("adult")) {
            category = UsersLogsUtils.Category.ATTENDANCES_ADULTS;
        }
        String name = null;
        String id = null;
        if(timeTrackingData.personMap != null) {
            name = timeTrackingData.getPersonName();
            id = (String) timeTrackingData.personMap.get("id");
        }
        logWrite(category, action, name, id, timeTrackingData.dateTime);
    }

    /**
     * Builds a single log line. For example, action "New entry registered", name NAME, id ID and
     * time T give "Attendance recording: New entry registered (NAME - ID) - time T". The
     * parenthesised part is dropped when both name and id are null.
     */
    private void logWrite(UsersLogsUtils.Category category, String action, String name, String id, Date dateTime){
        String line = "Attendance recording: " + (action != null? action : "---");
        line += (
                ((name != null? name : "") + (name != null && id != null? " - " : "") + (id != null? id : "")).length() > 0?
                        " (" + ((name != null? name : "") + (name != null && id != null? " - " : "") + (id != null? id : "")) + ")" :
                        ""
        );
        line += (dateTime != null? " - time " + FormatUtils.getStringDate_dbAttendanceFormat(dateTime) : "");
        UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, category, line);
    }

    /**
     * Opens up to two configured gates after a registration. A slot fires when its URL is
     * non-empty, its direction is ALL or matches, and its user type is EVERYBODY or matches. Both
     * slots can fire for the same event. The result only says whether a request was started, not
     * whether it succeeded.
     */
    private boolean handleAccessControl(SettingsFragment.AccessControlDirection controlDirectionType, SettingsFragment.AccessControlUserType controlUserType) {
        // Preferences verification
        if(!PreferenceUtils.getBooleanValue(R.string.preference_access_control_enabled_boolean, false)){
            return false;
        }

        // Handle first access control
        boolean retAC1 = false;
        String url1 = PreferenceUtils.getStringValue(R.string.preference_access_control_1_url);
        if(!url1.isEmpty()) {
            // The stored integers default to 0 and are turned into enum values by
            // SettingsFragment's parsers.
            SettingsFragment.AccessControlDirection directionType = SettingsFragment.parseAccessControlDirection(PreferenceUtils.getIntValue(R.string.preference_access_control_1_direction_integer, 0));
            SettingsFragment.AccessControlUserType userType = SettingsFragment.parseAccessControlUserType(PreferenceUtils.getIntValue(R.string.preference_access_control_1_user_type_integer, 0));

            // Verification using preferences
            if((directionType == SettingsFragment.AccessControlDirection.ALL || controlDirectionType == directionType) && (userType == SettingsFragment.AccessControlUserType.EVERYBODY || controlUserType == userType)) {
                // Request for access control
                new RequestAccessControlTask(TimeTrackingActivity.this, url1).execute();
                retAC1 = true;
            }
        }

        // Handle second access control
        boolean retAC2 = false;
        String url2 = PreferenceUtils.getStringValue(R.string.preference_access_control_2_url);
        if(!url2.isEmpty()) {
            SettingsFragment.AccessControlDirection directionType = SettingsFragment.parseAccessControlDirection(PreferenceUtils.getIntValue(R.string.preference_access_control_2_direction_integer, 0));
            SettingsFragment.AccessControlUserType userType = SettingsFragment.parseAccessControlUserType(PreferenceUtils.getIntValue(R.string.preference_access_control_2_user_type_integer, 0));

            // Verification using preferences
            if((directionType == SettingsFragment.AccessControlDirection.ALL || controlDirectionType == directionType) && (userType == SettingsFragment.AccessControlUserType.EVERYBODY || controlUserType == userType)) {
                // Request for access control
                new RequestAccessControlTask(TimeTrackingActivity.this, url2).execute();
                retAC2 = true;
            }
        }

        return (retAC1 || retAC2);
    }

    /**
     * Fires a gate when the typed code is non-empty and equals that slot's manual code. A true
     * result makes onClick skip the attendance lookup for this code.
     */
    private boolean handleAccessControl(String manualCode) {
        // Preferences verification
        if(!PreferenceUtils.getBooleanValue(R.string.preference_access_control_enabled_boolean, false)){
            return false;
        }

        // Handle first access control
        boolean retAC1 = false;
        String url1 = PreferenceUtils.getStringValue(R.string.preference_access_control_1_url);
        if(!url1.isEmpty()) {
            String manualCodePref = PreferenceUtils.getStringValue(R.string.preference_access_control_1_manual_code);

            // Verification using preferences
            if(manualCode != null && !manualCode.isEmpty() && manualCode.compareTo(manualCodePref) == 0) {
                // Request for access control
                new RequestAccessControlTask(TimeTrackingActivity.this, url1).execute();
                retAC1 = true;
            }
        }

        // Handle second access control
        boolean retAC2 = false;
        String url2 = PreferenceUtils.getStringValue(R.string.preference_access_control_2_url);
        if(!url2.isEmpty()) {
            String manualCodePref = PreferenceUtils.getStringValue(R.string.preference_access_control_2_manual_code);

            // Verification using preferences
            if(manualCode != null && !manualCode.isEmpty() && manualCode.compareTo(manualCodePref) == 0) {
                // Request for access control
                new RequestAccessControlTask(TimeTrackingActivity.this, url2).execute();
                retAC2 = true;
            }
        }

        return (retAC1 || retAC2);
    }

    /**
     * Sends one GET to a gate URL off the main thread. It is a static nested class, so it keeps
     * only the Context it is given. onPreExecute runs on the UI thread before doInBackground, and
     * the customer code is read there.
     */
    private static class RequestAccessControlTask extends AsyncTask<String, Void,Boolean> {

        private final Context context;
        private final String url;
        private String customerCode;

        RequestAccessControlTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onPreExecute(){
            customerCode = App.getCurrentCustomerCode();
        }

        /**
         * Success means an HTTP 200 within the 8-second connection timeout. onPostExecute does
         * nothing with the result, so a failed gate call is not reported to the user.
         */
        @Override
        protected Boolean doInBackground(String... substring) {
            // Path (not used by the request)
            String path = RequestUtils.REQUEST_URL_API_BASE;
            App.getContext().getString(R.string.request_path_greenPass_message_post).replace("$CUSTOMER", customerCode);

            // Request
            boolean isSuccess = (RequestUtils.makeRequest(context, "GET", url, "application/x-www-form-urlencoded", null, ACCESS_CONTROL_REQUEST_CONNECTION_TIMEOUT_MS, false).responseCode == 200);
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
        }
    }

    /**
     * The key joins the tag, ".", the code, then the location id with no separator, using "-" for
     * a missing tag or code. For example, tag 04A1 with no code at location L1 gives "04A1.-L1".
     */
    private String getRecentlyAttendanceId(TimeTrackingData timeTrackingData){
        return (timeTrackingData.tagId == null? "-" : timeTrackingData.tagId) + "." + (timeTrackingData.codeTT != null? timeTrackingData.codeTT : "-") + timeTrackingData.timeTrackingLocationAndDatabase.getLocationId();
    }

    /**
     * Created lazily. Being static, the map outlives this activity instance for as long as the
     * process runs.
     */
    private void addRecentlyAttendance(TimeTrackingData timeTrackingData){
        if(sRecentlyAttendances == null){
            sRecentlyAttendances = new HashMap<>();
        }
        String id = getRecentlyAttendanceId(timeTrackingData);
        sRecentlyAttendances.put(id, timeTrackingData);
    }

    /**
     * Prunes entries older than the card timeout by rebuilding the map, then checks for this
     * read's key. For example, with 10 minutes an entry 12 minutes old is dropped and no longer
     * blocks.
     */
    private boolean isRecentlyAttendances(TimeTrackingData timeTrackingData){
        if(sRecentlyAttendances == null){
            sRecentlyAttendances = new HashMap<>();
        }
        // Check preference valid
        int autoExitCardScanTimeoutMinute = PreferenceUtils.getIntValue(R.string.preference_time_tracker_card_timeout_integer, 10);
        // Clean unnecessary items
        Date date = FormatUtils.getCurrentDateTime();
        Map<String, TimeTrackingData> subMap = new HashMap<>();
        for(String id : sRecentlyAttendances.keySet()){
            if(date.getTime() - sRecentlyAttendances.get(id).dateTime.getTime() <= autoExitCardScanTimeoutMinute*60*1000L){
                subMap.put(id, sRecentlyAttendances.get(id));
            }
        }
        sRecentlyAttendances = subMap;
        LogUtils.e("RECENTLY_READ_CARDS", "Size: " + sRecentlyAttendances.size());
        // Check recently attendance
        return sRecentlyAttendances.containsKey(getRecentlyAttendanceId(timeTrackingData));
    }

    /**
     * Replaces any panel, message or pending follow-up with a green success message. When kidId is
     * given and the person has recharges, a recharges summary follows after 4 s. The panel then
     * hides at 4 s, or 8 s with recharges, and may open the diary preview.
     */
    private void showSuccessMessage(TimeTrackingData timeTrackingData, boolean showPreview, String kidId) {
        // Preview
        setPreviewTimeout(false);
        // Code
        setCodeTimeout(false);
        // Timer for first message
        if (mTimerMessage != null) {
            mTimerMessage.cancel();
            mTimerMessage = null;
        }
        // Timer for second message
        if (mTimerSecondMessage != null) {
            mTimerSecondMessage.cancel();
            mTimerSecondMessage = null;
        }

        // Data
        Date dateTime = timeTrackingData.dateTime;
        String name = timeTrackingData.getPersonName();

        // Handles Layout
        int rechargesImageColor = R.color.colorGreen;
        // The title fills in the person's name and the registration time taken at scan, not the
        // time it is shown.
        String messageTitle = getString(R.string.tt_msg_insert_with_name_and_time).replace("{{name}}", name).replace("{{time}}", FormatUtils.printTime(dateTime));

        // Show message "SUCCESS"
        try {
            mMessageImage.setImageDrawable(ContextCompat.getDrawable(TimeTrackingActivity.this, R.drawable.ic_done));
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        mMessageImage.setColorFilter(ContextCompat.getColor(TimeTrackingActivity.this, R.color.colorGreen));
        mMessageTitle.setText(messageTitle);
        mMessageTitle.setTextColor(ContextCompat.getColor(TimeTrackingActivity.this, R.color.colorBlack));
        mMessageDescription.setText("");
        mMessageDescription.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageCloseButton.setVisibility(View.GONE);

        boolean hasRechargesMessage = false;
        String rechargesMessage = "";
        // Reading: by kid code
        if(PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_show_recharges_boolean, true) && kidId != null) {
            // Verify recharges
            Map<String, Object> personMap = timeTrackingData.personMap;
            // Recharges are shown only for kid registrations with the show-recharges preference
            // (default true) and a non-empty ArrayList under "recharges".
            if(!hasRechargesMessage && personMap.containsKey("recharges")) {
                if(personMap.get("recharges") != null) {
                    if(personMap.get("recharges") instanceof ArrayList) {
                        // Found
                        ArrayList<Map<String, Object>> rechargesList = (ArrayList<Map<String, Object>>) personMap.get("recharges");
                        if(rechargesList != null){
                            if(rechargesList.size() > 0){
                                // The intro line uses the lastUpdate of the first recharge as the
                                // date and time of the last top-up.
                                Date lastChargeDate = FormatUtils.getDateTimeFromString_dbFormat((String) rechargesList.get(0).get("lastUpdate"));
                                rechargesMessage = getString(R.string.tt_msg_recharges_intro).replace("{{date}}", FormatUtils.printDate(lastChargeDate)).replace("{{time}}", FormatUtils.printTime(lastChargeDate)) + "\n";
                                for(Map<String, Object> rechargeMap : rechargesList){
                                    // Each row's price is parsed from its text form. Any balance
                                    // of 0 or less turns the recharges icon red.
                                    double balance = Double.valueOf(rechargeMap.get("price").toString());
                                    rechargesMessage += getString(R.string.tt_msg_recharges_row).replace("{{service}}", rechargeMap.get("name").toString()).replace("{{balance}}", FormatUtils.printPriceDouble(balance)) + "\n";
                                    if(balance <= 0){
                                        rechargesImageColor = R.color.colorError;
                                    }
                                }
                                hasRechargesMessage = true;
                            }
                        }
                    }
                }
            }
        }

        // Show recharges message after the first one
        if(hasRechargesMessage) {
            // Final copies are needed because the anonymous TimerTask below can capture only
            // effectively final locals.
            final int rechargesImageColor_final = rechargesImageColor;
            final String rechargesMessage_final = rechargesMessage;
            // Second timer
            mTimerSecondMessage = new Timer();
            mTimerSecondMessage.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Timeout for first message
                            try {
                                mMessageImage.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.ic_recharges));
                            } catch (OutOfMemoryError ex) {
                                ex.printStackTrace();
                            }
                            mMessageImage.setColorFilter(ContextCompat.getColor(App.getContext(), rechargesImageColor_final));
                            mMessageTitle.setText(rechargesMessage_final);
                            mMessageTitle.setTextColor(ContextCompat.getColor(App.getContext(), R.color.colorBlack));
                            mMessageDescription.setText("");
                            mMessageDescription.setVisibility(View.GONE);
                            mMessageLayout.setVisibility(View.VISIBLE);
                            mMessageCloseButton.setVisibility(View.GONE);

                            // Cancel timer
                            mTimerSecondMessage.cancel();
                            mTimerSecondMessage = null;
                        }
                    });
                }
            }, SHOW_MESSAGE_FOR_SECONDS*1000);
        }

        // First timer
        mTimerMessage = new Timer();
        // Hides the panel after one message slot, or two when the recharges follow-up is queued,
        // so the follow-up gets its own 4 s.
        mTimerMessage.schedule(new TimerTask() {
            @Override
            public void run() {
                // Execute on UI Thread
                TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Change message
                        mMessageLayout.setVisibility(View.GONE);

                        // Show preview
                        if(showPreview && kidId != null && !kidId.isEmpty()){
                            // The preview needs both the flag and a non-empty kid id. It is
                            // pointed at the registration date and then kept visible by the 60 s
                            // preview timeout.
                            mPreviewKidName.setText(getString(R.string.tt_title_diary_view_with_name).replace("{{name}}", name));
                            mDiaryPreviewFragment.setPreviewMode(DiaryPreviewFragment.PreviewMode.TIME_TRACKING);
                            mDiaryPreviewFragment.setKidId(kidId);
                            mDiaryPreviewFragment.setSelectedDate(dateTime);
                            mDiaryPreviewFragment.updateKidPreview();
                            // Start preview like a timeout
                            setPreviewTimeout(true);
                        }

                        // Cancel timer
                        mTimerMessage.cancel();
                        mTimerMessage = null;
                    }
                });
            }
        }, (hasRechargesMessage? 2 : 1) * (SHOW_MESSAGE_FOR_SECONDS*1000L));
    }

    /**
     * Plain errors last the default 4 s and make no sound.
     */
    private void showErrorMessage(String message, String debugMessage) {
        showErrorMessage(message, debugMessage, false, SHOW_MESSAGE_FOR_SECONDS);
    }

    /**
     * Shows a red message for showMessageForSeconds, cancelling the preview, the pad and any
     * pending message. With enableSound, outside debug builds, it also raises the alarm stream to
     * full volume and plays a beep.
     */
    private void showErrorMessage(String message, String debugMessage, boolean enableSound, int showMessageForSeconds) {
        if(enableSound && !App.isDebug()) {
            // Play sound
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustVolume(AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);

            // The player uses the alarm stream whose volume was just raised, and it is released
            // when playback completes.
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            try {
                player.setDataSource(this, Uri.parse("android.resource://" + App.getContext().getPackageName() + "/" +  R.raw.beep_failure));
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }

        // Preview
        setPreviewTimeout(false);
        // Code
        setCodeTimeout(false);
        // Timer for first message
        if (mTimerMessage != null) {
            mTimerMessage.cancel();
            mTimerMessage = null;
        }
        // Timer for second message
        if (mTimerSecondMessage != null) {
            mTimerSecondMessage.cancel();
            mTimerSecondMessage = null;
        }

        // Show message "ERROR"
        int messageTitleColor = R.color.colorError;
        int iconRes = R.drawable.ic_cancel;
        int imageColor = R.color.colorError;
        try {
            mMessageImage.setImageDrawable(ContextCompat.getDrawable(TimeTrackingActivity.this, iconRes));
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        mMessageImage.setColorFilter(ContextCompat.getColor(TimeTrackingActivity.this, imageColor));
        mMessageTitle.setText(message);
        mMessageTitle.setTextColor(ContextCompat.getColor(TimeTrackingActivity.this, messageTitleColor));
        // The optional second line appears only when debugMessage is non-empty.
        mMessageDescription.setText(debugMessage);
        mMessageDescription.setVisibility((debugMessage == null || debugMessage.isEmpty())? View.GONE : View.VISIBLE);
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageCloseButton.setVisibility(View.GONE);

        // Timer
        mTimerMessage = new Timer();
        // A single timer hides the panel; it also cancels and clears itself.
        mTimerMessage.schedule(new TimerTask() {
            @Override
            public void run() {
                // Execute on UI Thread
                TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMessageLayout.setVisibility(View.GONE);

                        // Cancel timer
                        mTimerMessage.cancel();
                        mTimerMessage = null;
                    }
                });
            }
        }, showMessageForSeconds*1000L);
    }

    /**
     * Ticks every second starting at once, updating the time, the seconds and the long date.
     * Seconds are left-padded to two digits after a space, so 7 shows as " 07".
     */
    private void setClockTimer(boolean enable) {
        if(mTimerClock != null) {
            LogUtils.e("CLOCK_TIMER", "Stop");
            mTimerClock.cancel();
            mTimerClock = null;
        }
        if(enable) {
            LogUtils.e("CLOCK_TIMER", "Start");

            mTimerClock = new Timer();
            mTimerClock.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Update date and time
                            Date currentDateTime = FormatUtils.getCurrentDateTime();
                            String secondsStr = " " + StringUtils.leftPad(String.valueOf(FormatUtils.getSecondOfMinute(currentDateTime)), 2, "0");
                            mTimeLabel.setText(FormatUtils.printTime(currentDateTime));
                            mSecondsLabel.setText(secondsStr);
                            mDateLabel.setText(FormatUtils.printDateLong(FormatUtils.getCurrentDateTime()));
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * true shows the pad and restarts a 30 s countdown; false hides it at once. The timer's
     * callback calls setCodeTimeout(false) on the UI thread, which also cancels the timer.
     */
    private void setCodeTimeout(boolean enable) {
        if(mTimerCode != null) {
            LogUtils.e("CODE_TIMER", "Stop");
            mTimerCode.cancel();
            mTimerCode = null;
        }
        if(enable) {
            LogUtils.e("CODE_TIMER", "Start");
            mCodeLayout.setVisibility(View.VISIBLE);

            mTimerCode = new Timer();
            mTimerCode.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Cancel timer
                            setCodeTimeout(false);
                        }
                    });
                }
            }, SHOW_CODE_FOR_SECONDS*1000);
        } else {
            // Hide code layout
            mCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same show-and-countdown pattern as the pad, with a 60 s limit on the diary preview panel.
     */
    private void setPreviewTimeout(boolean enable) {
        if(mTimerPreview != null) {
            LogUtils.e("PREVIEW_TIMER", "Stop");
            mTimerPreview.cancel();
            mTimerPreview = null;
        }
        if(enable) {
            LogUtils.e("PREVIEW_TIMER", "Start");
            mPreviewLayout.setVisibility(View.VISIBLE);

            mTimerPreview = new Timer();
            mTimerPreview.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Cancel timer
                            setPreviewTimeout(false);
                        }
                    });
                }
            }, SHOW_PREVIEW_FOR_SECONDS*1000);
        } else {
            // Hide preview layout
            mPreviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The standby minutes default to 0. A value of 0 or less means the screen is never held on.
     * Otherwise the screen stays on that many minutes after the last tap (5 minutes gives 300000
     * ms), then the flag is cleared and the system may turn the screen off.
     */
    private void setStandbyTimeout(boolean enable) {
        if(mTimerStandbyTimeout != null) {
            LogUtils.e("STANDBY_TIMER", "Stop");
            mTimerStandbyTimeout.cancel();
            mTimerStandbyTimeout = null;
        }
        if(enable) {
            int standbyTimeoutMinute = PreferenceUtils.getIntValue(R.string.preference_time_tracker_standby_timeout_integer, 0);
            // Verify standby timeout
            if(standbyTimeoutMinute <= 0){
                LogUtils.e("STANDBY_TIMER", "Disabled");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            LogUtils.e("STANDBY_TIMER", "Start");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            mTimerStandbyTimeout = new Timer();
            mTimerStandbyTimeout.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Cancel timer
                            setStandbyTimeout(false);
                        }
                    });
                }
            }, standbyTimeoutMinute*60*1000L);
        } else {
            // Allow screen off
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Re-picks the background every 30 s. The first change comes after one period, since onCreate
     * already loaded an image.
     */
    private void setBackgroundImageTimer(boolean enable) {
        if(mTimerBackground != null) {
            mTimerBackground.cancel();
            mTimerBackground = null;
        }

        if(enable) {
            mTimerBackground = new Timer();
            mTimerBackground.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Execute on UI Thread
                    TimeTrackingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBackground(true);
                        }
                    });
                }
            }, CHANGE_BACKGROUND_IMAGE_EVERY_SECONDS*1000, CHANGE_BACKGROUND_IMAGE_EVERY_SECONDS*1000);
        }
    }

    /**
     * Builds a pool of background suffixes for the current season, adding extra ones near Easter
     * and from 1 December to 6 January, then picks one at random. The month checks assume getMonth
     * returns 1 to 12. The four season ranges cover every day, so the pool is never empty. On 25
     * December it holds 3 winter plus 6 Christmas entries.
     */
    private void setBackground(boolean forceLoad) {
        List<String> availableBG = new ArrayList<>();
        Date currentDate = FormatUtils.getCurrentDateTime();
        int currentMonth = FormatUtils.getMonth(currentDate);
        int currentDay = FormatUtils.getDay(currentDate);
        if((currentDay >= 21 && currentMonth == 3)
                || (currentMonth == 4)
                || (currentMonth == 5)
                || (currentDay < 21 && currentMonth == 6)){  // Spring
            availableBG.add("0");
            availableBG.add("4");
            availableBG.add("19");
            availableBG.add("26");
        }
        if((currentDay >= 21 && currentMonth == 6)
                || (currentMonth == 7)
                || (currentMonth == 8)
                || (currentDay < 23 && currentMonth == 9)){  // Summer
            availableBG.add("6");
            availableBG.add("7");
            availableBG.add("21");
            availableBG.add("23");
        }
        if((currentDay >= 23 && currentMonth == 9)
                || (currentMonth == 10)
                || (currentMonth == 11)
                || (currentDay < 22 && currentMonth == 12)){  // Autumn
            availableBG.add("5");
            availableBG.add("11");
            availableBG.add("25");
        }
        if((currentDay >= 22 && currentMonth == 12)
                || (currentMonth == 1)
                || (currentMonth == 2)
                || (currentDay < 21 && currentMonth == 3)){  // Winter
            availableBG.add("12");
            availableBG.add("14");
            availableBG.add("27");
        }
        if(isEaster()){  // Easter
            availableBG.add("10");
        }
        if(currentMonth == 12 || (currentMonth == 1 && currentDay <= 6)){  // Christmas
            availableBG.add("9");
            availableBG.add("13");
            availableBG.add("15");
            availableBG.add("16");
            availableBG.add("17");
            availableBG.add("18");
        }
        // Random choice
        int sectionIndex = (int) Math.round(Math.floor(Math.random() * availableBG.size()));
        // Math.random is below 1, so the index is already below the pool size; this reset only
        // guards the bound.
        if(sectionIndex >= availableBG.size()){
            sectionIndex = 0;
        }
        String qualifier = availableBG.get(sectionIndex);

        // Background image
        if(forceLoad){
            try {
                // The image is found by resource name "time_tracking_background_" plus the suffix
                // in the raw folder and loaded through Glide into the background view.
                Glide.with(this)
                        .load(getResources().getIdentifier("time_tracking_background_" + qualifier, "raw", getPackageName()))
                        .into(mBackgroundImage);
            }catch (OutOfMemoryError ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * True during the 10 days before Easter Sunday, ending on the day itself. Easter is fixed at
     * 23:59 that day, and whole days are counted by integer division. For example, 3.5 days before
     * gives 3 (true) and 10.2 days before gives 10 (false). After Easter the difference is
     * negative and the result is false.
     */
    private boolean isEaster(){
        // Compute Easter date of current year (anonymous Gregorian algorithm)
        Date currentDate = FormatUtils.getCurrentDateTime();

        int year = FormatUtils.getYear(currentDate);
        int a = year % 19;
        int b = (int) Math.round(Math.floor(year / 100));
        int c = year % 100;
        int d = (int) Math.round(Math.floor(b / 4));
        int e = b % 4;
        int f = (int) Math.round(Math.floor((b + 8) / 25));
        int g = (int) Math.round(Math.floor((b - f + 1) / 3));
        int h = (19 * a + b - d - g + 15) % 30;
        int i = (int) Math.round(Math.floor(c / 4));
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (int) Math.round(Math.floor((a + 11 * h + 22 * l) / 451));

        // month comes out as 3 or 4 and day as the remainder plus one, following the algorithm
        // named above. All operands are non-negative ints, so integer division already floors
        // them.
        int month = (int) Math.round(Math.floor((h + l - 7 * m + 114) / 31));
        int day = ((h + l - 7 * m + 114) % 31) + 1;

        Date easterDate = FormatUtils.getDateTime(FormatUtils.getYear(currentDate), month, day, 23, 59);

        // Compute difference
        long differenceInDays = -1;
        long difference =  easterDate.getTime() - currentDate.getTime();
        if(difference >= 0){
            differenceInDays = difference / 1000 /60 /60 /24;
        }

        // Easter in 10 days?
        if(0 <= differenceInDays && differenceInDays < 10){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Backs the location chooser with one row per qualifying location. The list is fixed at
     * construction unless setSelectionRowInfoList swaps it.
     */
    private class TimeTrackingLocationAdapter extends RecyclerView.Adapter<TimeTrackingLocationViewHolder> {

        private List<TimeTrackingData> timeTrackingDataList = null;
        AlertDialog alertDialog = null;

        // Adapter member variables
        private Context context = null;

        public TimeTrackingLocationAdapter(Context context, List<TimeTrackingData> timeTrackingDataList, AlertDialog alertDialog){
            this.context = context;
            this.timeTrackingDataList = timeTrackingDataList;
            this.alertDialog = alertDialog;
        }

        /**
         * Replaces the rows and posts notifyDataSetChanged to the UI thread, since the adapter
         * must be notified there.
         */
        public void setSelectionRowInfoList(List<TimeTrackingData> timeTrackingDataList){
            this.timeTrackingDataList = timeTrackingDataList;
            // Notify the Adapter to redraw
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void redraw(){
            // Notify the Adapter to redraw
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null for out-of-range positions, and bindRow draws a placeholder row in that
         * case.
         */
        public Object getItem(int position) {
            return (timeTrackingDataList != null && timeTrackingDataList.size() > position)? timeTrackingDataList.get(position) : null;
        }

        @Override
        public TimeTrackingLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_selection_row, parent, false);
            return new TimeTrackingLocationViewHolder(context, view, alertDialog);
        }

        @Override
        public void onBindViewHolder(TimeTrackingLocationViewHolder holder, int position) {
            holder.bindRow((TimeTrackingData) getItem(position));
        }

        @Override
        public int getItemCount() {
            return timeTrackingDataList != null? timeTrackingDataList.size() : 0;
        }
    }

    /**
     * One chooser row. A click registers the attendance for the row's location and closes the
     * dialog.
     */
    private class TimeTrackingLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context mContext;
        private TimeTrackingData mRowTimeTrackingData;

        // GUI
        private final ImageView mImage;
        private final ImageView mImageBadge;
        private final TextView mTitle;
        private final TextView mDescription;
        private final ImageView mSelectionImage;
        private final ImageButton mMenuMore;
        private final AlertDialog mAlertDialog;

        public TimeTrackingLocationViewHolder(Context context, View view, AlertDialog alertDialog) {
            super(view);

            mContext = context;

            // GUI
            mImage = view.findViewById(R.id.identity_image);
            mImageBadge = view.findViewById(R.id.identity_image_badge);
            mTitle = view.findViewById(R.id.identity_title);
            mDescription = view.findViewById(R.id.identity_description);
            mSelectionImage = view.findViewById(R.id.selection_image);
            mMenuMore = view.findViewById(R.id.menu_more);
            mMenuMore.setVisibility(View.GONE);

            // Alert dialog
            mAlertDialog = alertDialog;

            // Listener
            view.setOnClickListener(this);
        }

        /**
         * Badge, selection image and menu are always hidden. A non-null row shows the location's
         * photo and long name; a null row shows the placeholder image with empty text.
         */
        public void bindRow(TimeTrackingData timeTrackingData) {
            mRowTimeTrackingData = timeTrackingData;

            // Hide *Badge and selectionImage
            mImageBadge.setVisibility(View.GONE);
            mSelectionImage.setVisibility(View.GONE);

            if(timeTrackingData == null) {
                // Description loading
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_location);
                mTitle.setText("");
                mDescription.setText("");

            }else{
                // Has row selection info
                mImage.setVisibility(View.VISIBLE);

                // Location photo
                MediaUtils.loadMediaCircle(mContext, mImage, MediaUtils.getMediaSizeSmallSquare(), timeTrackingData.timeTrackingLocationAndDatabase.getLocationPhoto(), R.drawable.ic_placeholder_location);
                // Location name
                mTitle.setText(timeTrackingData.timeTrackingLocationAndDatabase.getLocationNameLong());
                // Description
                mDescription.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {

            // Rows bound to null data ignore clicks. Otherwise the registration runs before the
            // dialog is cancelled.
            if(mRowTimeTrackingData != null){
                // Insert (or update) attendance info
                insertAttendance(mRowTimeTrackingData, false);
                mAlertDialog.cancel();
            }
        }
    }

    /**
     * One candidate registration: the location and its database, the person's document, the tag or
     * code that was read, and the scan time. The same object is passed on through the chooser or
     * the certificate verifier unchanged, so later writes still use the original scan time.
     */
    public static class TimeTrackingData {
        DatabaseUtils.TimeTrackingLocationAndDatabase timeTrackingLocationAndDatabase;
        Map<String, Object> personMap;
        String tagId;
        String codeTT;
        Date dateTime;

        TimeTrackingData(DatabaseUtils.TimeTrackingLocationAndDatabase timeTrackingLocationAndDatabase, Map<String, Object> personMap, String tagId, String codeTT, Date dateTime){
            this.timeTrackingLocationAndDatabase = timeTrackingLocationAndDatabase;
            this.personMap = personMap;
            this.tagId = tagId;
            this.codeTT = codeTT;
            this.dateTime = dateTime;
        }

        /**
         * Joins the "name" and "lastName" fields with a space and formats the result through
         * FormatUtils. It is used in messages, logs and the certificate verifier's extras.
         */
        public String getPersonName(){
            // Kid or adult name
            return FormatUtils.printPersonalName(personMap.get("name") + " " + personMap.get("lastName"));
        }
    }
}
