/*
 * Scans a QR or Aztec code with the camera, passes its text to the injected verification view
 * model, and finishes with a result intent that describes the certificate status and the person it
 * was scanned for. The caller's extras set the location, whether an employee or a kid is being
 * checked and whether manual-scan mode applies; from these and the stored preferences, checkQRCode
 * picks the decode mode. A timer ticks once per second and abandons the scan through
 * finishWithError when its countdown reaches zero. The certificate observer and finishWithError
 * both go through saveGreenPassVerification, which may write a record document, and both call
 * notifyInspectors for failed or invalid checks. Because mQRCode is set once and never cleared,
 * only the first accepted code is decoded per activity instance.
 */
package com.obsatix.kindertap.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AnamnesisInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import it.ministerodellasalute.verificaC19sdk.model.CertificateSimple;
import it.ministerodellasalute.verificaC19sdk.model.CertificateStatus;
import it.ministerodellasalute.verificaC19sdk.model.VerificationViewModel;
import it.ministerodellasalute.verificaC19sdk.worker.LoadKeysWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hilt entry point, so the worker factory is injected before onCreate runs. The activity also
 * listens for clicks on its own back, super GP, flip-camera and torch controls.
 */
@dagger.hilt.android.AndroidEntryPoint(androidx.appcompat.app.AppCompatActivity.class)
public class GreenPassVerificationActivity extends Hilt_GreenPassVerificationActivity implements View.OnClickListener {

    private static final String TAG = "GreenPassVerificationActivity";

    /**
     * Keys of the extras the caller supplies. The location and one of the employee or kid ids must
     * be present for saveGreenPassVerification to write anything.
     */
    public static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    public static final String EXTRA_EMPLOYEE_ID = "EXTRA_EMPLOYEE_ID";
    public static final String EXTRA_EMPLOYEE_NAME = "EXTRA_EMPLOYEE_NAME";
    public static final String EXTRA_KID_ID = "EXTRA_KID_ID";
    public static final String EXTRA_KID_NAME = "EXTRA_KID_NAME";
    public static final String EXTRA_MANUAL_SCAN = "EXTRA_MANUAL_SCAN";

    /**
     * Keys of the extras placed on the RESULT_OK intent that the certificate observer returns to
     * the caller.
     */
    public static final String RETURN_CERTIFICATE_STATUS = "RETURN_CERTIFICATE_STATUS";
    public static final String RETURN_CERTIFICATE_VALID = "RETURN_CERTIFICATE_VALID";
    public static final String RETURN_TIMESTAMP = "RETURN_TIMESTAMP";
    public static final String RETURN_EMPLOYEE_ID = "RETURN_EMPLOYEE_ID";
    public static final String RETURN_EMPLOYEE_NAME = "RETURN_EMPLOYEE_NAME";
    public static final String RETURN_KID_ID = "RETURN_KID_ID";
    public static final String RETURN_KID_NAME = "RETURN_KID_NAME";
    public static final String RETURN_NAME = "RETURN_NAME";
    public static final String RETURN_LASTNAME = "RETURN_LASTNAME";
    public static final String RETURN_BIRTHDATE = "RETURN_BIRTHDATE";

    /**
     * Request code matched in onRequestPermissionsResult to tell the camera request apart from any
     * other permission request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private BeepManager mBeepManager;

    private DecoratedBarcodeView mBarcodeScanner;

    private ImageView mBackImage;

    private AppCompatTextView mBackText;

    private ImageView mSuperGPButton;

    private ImageView mFlipCamera;

    private ImageView mTorchButton;

    private TextView mInfoText;

    /**
     * Text of the last decoded barcode. The callback ignores repeats of it, so a code held in
     * front of the camera does not trigger again.
     */
    private String mLastText = null;

    private boolean mTorchOn = false;

    private Timer mTimeoutTimer;

    /**
     * Seconds left before the scan is abandoned. It stays -1 until onCreate reads the timeout
     * preference.
     */
    private int mTimeoutCountdown = -1;

    private boolean mManualScan = false;

    /**
     * Set by the first call to checkQRCode and never reset, so later calls return at once.
     */
    private String mQRCode = null;

    /**
     * Computed in checkQRCode and read by saveGreenPassVerification to label the record. It is
     * still false when finishWithError runs before any code has been checked.
     */
    private boolean mRequireSuperGP = false;

    @Inject
    HiltWorkerFactory workerFactory;

    /**
     * Assigned in initVerificationObserver, which onCreate runs before any scan can reach
     * checkQRCode.
     */
    VerificationViewModel verificationViewModel;
    /**
     * Receives every continuous decode from the scanner view, filters it, and forwards a new code
     * to checkQRCode on the UI thread.
     */
    private final BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            // Only QR and Aztec results are handled, which matches the formats set on the decoder
            // in initBarcodeScanner.
            if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE && result.getBarcodeFormat() != BarcodeFormat.AZTEC){
                return;
            }
            // compareTo returning 0 means the text equals the previous code, so a repeated read is
            // dropped.
            if (result.getText() == null || (mLastText != null && result.getText().compareTo(mLastText) == 0)){
                return;
            }
            // The scanner is paused before the beep so that no further frames are decoded while
            // this code is checked.
            mBarcodeScanner.pause();
            mLastText = result.getText();
            // Any failure to beep or vibrate is swallowed so that it cannot block verification.
            try {
                mBeepManager.playBeepSoundAndVibrate();
            } catch (Exception e){

            }
            LogUtils.d("QR_CODE", result.getText());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkQRCode(result.getText());
                }
            });
        }
    };

    /**
     * Decodes the first scanned code only, and it is synchronized so that the mQRCode guard is
     * checked and set together. The result comes back through the certificate LiveData observer
     * and not as a return value.
     */
    private synchronized void checkQRCode(String code){
        if (mQRCode != null) return;
        mQRCode = code;
        LogUtils.d("QR_CODE_CHECK", mQRCode);
        // Devices below Android N get a dialog that cannot be cancelled and whose only button
        // calls finishWithError. Because mQRCode is already set, no later code is checked.
        if(!(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)){
            AlertDialog.Builder builder = AppUtils.createAlertDialog(GreenPassVerificationActivity.this,
                    getString(R.string.settings_gp_device_not_compatible), null, -1);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithError();
                }
            });
            builder.create().show();
            return;
        }
        // In manual scan, a single preference decides the mode, and the super GP button toggles
        // it. Otherwise the employee and kid extras each have their own preference, and either one
        // being true is enough. For example, a kid id with the parent preference on gives "2G",
        // and with it off gives "3G".
        mRequireSuperGP = false;
        if (mManualScan) {
            mRequireSuperGP = PreferenceUtils.getBooleanValue(R.string.preference_green_pass_super_gp_enabled_manual_scan, false);
        } else {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_EMPLOYEE_ID) && getIntent().getStringExtra(EXTRA_EMPLOYEE_ID) != null) {
                if (PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_super_gp_enabled_boolean, false)) {
                    mRequireSuperGP = true;
                }
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_KID_ID) && getIntent().getStringExtra(EXTRA_KID_ID) != null) {
                if (PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_super_gp_enabled_boolean, false)) {
                    mRequireSuperGP = true;
                }
            }
        }
        verificationViewModel.decode(mQRCode, true, (mRequireSuperGP ? "2G" : "3G"));
    }
    /**
     * Builds the scanner screen, starts the timeout countdown and shows who is being checked.
     * initVerificationObserver must run here so that verificationViewModel exists before any
     * decode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_pass_verification);

        // Full screen, with the orientation locked to its current value while scanning.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        mManualScan = getIntent().getBooleanExtra(EXTRA_MANUAL_SCAN, false);

        mBarcodeScanner = findViewById(R.id.barcode_scanner);

        mBackImage = findViewById(R.id.back_image);
        mBackText = findViewById(R.id.back_text);
        mSuperGPButton = findViewById(R.id.super_gp_button);
        mFlipCamera = findViewById(R.id.flip_camera);
        mTorchButton = findViewById(R.id.torch_button);
        mInfoText = findViewById(R.id.info_text);

        mBeepManager = new BeepManager(this);

        mBackImage.setOnClickListener(this);
        mBackText.setOnClickListener(this);
        mSuperGPButton.setOnClickListener(this);
        mFlipCamera.setOnClickListener(this);
        mTorchButton.setOnClickListener(this);

        mBarcodeScanner = findViewById(R.id.barcode_scanner);
        initBarcodeScanner();
        initVerificationObserver();

        // Timeout in seconds, 30 when the preference is unset.
        mTimeoutCountdown =  PreferenceUtils.getIntValue(R.string.preference_green_pass_read_timeout_integer, 30);

        mTimeoutTimer = new Timer();
        // The first tick runs immediately and then one runs every 1000 ms. With 30, the label
        // shows "(30)" down to "(1)", and the tick at about 30 seconds finds 0 and calls
        // finishWithError.
        mTimeoutTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the label update and the finish are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeoutCountdown == 0){
                            finishWithError();
                        } else {
                            String text = App.getContext().getString(R.string.action_back) + " (" + String.valueOf(mTimeoutCountdown) + ")";
                            mBackText.setText(text);
                            mTimeoutCountdown--;
                        }
                    }
                });
            }
        }, 0, 1000);

        // An employee name takes precedence over a kid name. If neither extra is present, or the
        // name is empty, the info text is left as it is.
        String info = "";
        String name = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_EMPLOYEE_NAME)){
            name = getIntent().getStringExtra(EXTRA_EMPLOYEE_NAME);
            info = App.getContext().getString(R.string.gp_read_qr_code_employee_info);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_KID_NAME)){
            name = getIntent().getStringExtra(EXTRA_KID_NAME);
            info = App.getContext().getString(R.string.gp_read_qr_code_parent_info);
        }
        // The placeholder is replaced, and then the first occurrence of the name is set in bold.
        // For example, "Scan {{name}}" with name "AB" becomes "Scan AB", with bold from index 5 to
        // 7.
        if (info.length() > 0 && name.length() > 0){
            SpannableStringBuilder sb = new SpannableStringBuilder();
            info = info.replace("{{name}}", name);
            sb.append(info);
            sb.setSpan(new StyleSpan(Typeface.BOLD), info.indexOf(name),
                    info.indexOf(name) + name.length(),
                    (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
            mInfoText.setText(sb);
        }

        updateSuperGPButton();
    }

    /**
     * A single granted result restarts initBarcodeScanner. A denial, or an empty result array,
     * shows a dialog whose button ends the scan through finishWithError.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBarcodeScanner();
            } else {
                AlertDialog.Builder builder = AppUtils.createAlertDialog(this,
                        getString(R.string.permission_camera_denied), null, -1);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.action_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithError();
                    }
                });
                builder.create().show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Schedules a daily key-loading worker that runs only on a connected network. Because it uses
     * a unique name with REPLACE, any earlier schedule under that name is replaced, not
     * duplicated.
     */
    void setWorkManager() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(LoadKeysWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(constraints)
                        .build();

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                        "LoadKeysWorker",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        periodicWorkRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
    }

    /**
     * The timer is cancelled here; otherwise its ticks would keep posting UI updates after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        if (mTimeoutTimer != null){
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    /**
     * Camera preview and decoding follow the activity's resume and pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeScanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeScanner.pause();
    }

    /**
     * Configures and starts the scanner once the camera permission is held. Without it, the method
     * asks for permission on Android M and later or ends the scan on older versions, and it
     * returns either way; the permission callback calls it again when access is granted.
     */
    private void initBarcodeScanner(){
        mBarcodeScanner.getStatusView().setText("");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            } else {
                finishWithError();
            }
            return;
        }
        Collection<BarcodeFormat> formats = new HashSet<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.AZTEC);
        // TRY_HARDER false keeps decoding on the faster path for each frame.
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, false);
        DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(formats, hints,null,0);
        mBarcodeScanner.getBarcodeView().setDecoderFactory(decoderFactory);
        mBarcodeScanner.getBarcodeView().getCameraSettings().setAutoFocusEnabled(true);
        mBarcodeScanner.getBarcodeView().getCameraSettings().setFocusMode(CameraSettings.FocusMode.AUTO);
        mBarcodeScanner.initializeFromIntent(getIntent());
        mBarcodeScanner.getCameraSettings().setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Manual and non-manual scans each keep their own camera preference, which defaults to the
        // front camera. The flip-camera button writes the same preference.
        if (PreferenceUtils.getBooleanValue(mManualScan ? R.string.preference_qr_code_reader_use_front_camera_manual_scan : R.string.preference_qr_code_reader_use_front_camera, true)){
            mBarcodeScanner.getCameraSettings().setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            // -1 lets the scanner pick its default (rear) camera
            mBarcodeScanner.getCameraSettings().setRequestedCameraId(-1);
        }
        // The callback is invoked for every decode while the scanner runs, which is why it filters
        // formats and repeats itself.
        mBarcodeScanner.decodeContinuous(callback);
        mBarcodeScanner.resume();
    }

    /**
     * Observers are bound to this activity's lifecycle, so results are delivered only while it is
     * active. Any exception during setup is printed, and the activity continues without observers.
     */
    private void initVerificationObserver(){

        verificationViewModel = new ViewModelProvider(this).get(VerificationViewModel.class);

        try {
            final Observer<CertificateSimple> certObserver = new Observer<CertificateSimple>() {
                @Override
                public void onChanged( @Nullable CertificateSimple certificate) {
                    CertificateStatus check = certificate.getCertificateStatus();
                    // VALID and PARTIALLY_VALID both count as valid; every other status is
                    // reported as invalid.
                    boolean isValid = (certificate.getCertificateStatus() == CertificateStatus.VALID
                        || certificate.getCertificateStatus() == CertificateStatus.PARTIALLY_VALID);
                    Date timeStamp = (certificate.getTimeStamp() != null ? certificate.getTimeStamp() : FormatUtils.getCurrentDateTime());
                    String name = null;
                    String lastName = null;
                    String birthDate = null;
                    // Person data is read only when the status is not NOT_EU_DCC. Otherwise name,
                    // last name and birth date stay null in both the record and the result.
                    if (certificate.getCertificateStatus() != CertificateStatus.NOT_EU_DCC){
                        name = certificate.getPerson().getGivenName();
                        lastName = certificate.getPerson().getFamilyName();
                        birthDate = certificate.getDateOfBirth();
                    }
                    // The record's first argument is true for any status other than NOT_EU_DCC, so
                    // a recognised certificate that is not valid still records its person details.
                    saveGreenPassVerification(certificate.getCertificateStatus() != CertificateStatus.NOT_EU_DCC, timeStamp, name, lastName, birthDate);
                    if (!isValid){
                        notifyInspectors();
                    }
                    // The result is RESULT_OK even for an invalid certificate, so the caller must
                    // read RETURN_CERTIFICATE_VALID. The id extras are explicitly null when the
                    // caller did not pass them.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RETURN_CERTIFICATE_STATUS, check.name());
                    returnIntent.putExtra(RETURN_CERTIFICATE_VALID, isValid);
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_EMPLOYEE_ID)) {
                        returnIntent.putExtra(RETURN_EMPLOYEE_ID, getIntent().getStringExtra(EXTRA_EMPLOYEE_ID));
                    } else {
                        returnIntent.putExtra(RETURN_EMPLOYEE_ID, (String) null);
                    }
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_KID_ID)) {
                        returnIntent.putExtra(RETURN_KID_ID, getIntent().getStringExtra(EXTRA_KID_ID));
                    } else {
                        returnIntent.putExtra(RETURN_KID_ID, (String) null);
                    }
                    // The Date is stored as a Serializable extra.
                    returnIntent.putExtra(RETURN_TIMESTAMP, timeStamp);
                    returnIntent.putExtra(RETURN_NAME, name);
                    returnIntent.putExtra(RETURN_LASTNAME, lastName);
                    returnIntent.putExtra(RETURN_BIRTHDATE, birthDate);
                    setResult(Activity.RESULT_OK, returnIntent);
                    GreenPassVerificationActivity.this.finish();
                }
            };
            verificationViewModel.getCertificate().observe(this, certObserver);

            // In-progress changes are only logged.
            final Observer<Boolean> inProgressObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean check) {
                    LogUtils.d("VerificationObserver-InProgress",check.toString());
                }
            };
            verificationViewModel.getInProgress().observe(this, inProgressObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In manual scan the button is shown, with full opacity when the stricter mode is on and 0.4
     * when it is off; in other scans it is hidden.
     */
    private void updateSuperGPButton(){
        if (mManualScan){
            mSuperGPButton.setVisibility(View.VISIBLE);
            mSuperGPButton.setAlpha(PreferenceUtils.getBooleanValue(R.string.preference_green_pass_super_gp_enabled_manual_scan, false) ? 1.0f : 0.4f);
        } else {
            mSuperGPButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view identity. Each branch returns, so only one action runs per click.
     */
    @Override
    public void onClick(View view) {
        if (view == mBackImage || view == mBackText){
            finishWithError();
            return;
        }
        // Flips and persists the manual-scan preference, so the choice carries over to later
        // scans. checkQRCode reads the preference at decode time, so a toggle made before a code
        // is read takes effect.
        if (mManualScan && view == mSuperGPButton){
            if (PreferenceUtils.getBooleanValue(R.string.preference_green_pass_super_gp_enabled_manual_scan, false)){
                PreferenceUtils.setBooleanValue(R.string.preference_green_pass_super_gp_enabled_manual_scan, false);
                AppUtils.showToast(GreenPassVerificationActivity.this, App.getContext().getString(R.string.translate_type_base_verification));
            } else {
                PreferenceUtils.setBooleanValue(R.string.preference_green_pass_super_gp_enabled_manual_scan, true);
                AppUtils.showToast(GreenPassVerificationActivity.this, App.getContext().getString(R.string.translate_type_enhanced_verification));
            }
            updateSuperGPButton();
            return;
        }
        // The scanner is paused while the camera id changes and is then resumed so the new id is
        // used. The torch is forced off so that mTorchOn matches the scanner state.
        if (view == mFlipCamera){
            mBarcodeScanner.pause();
            if (PreferenceUtils.getBooleanValue(mManualScan ? R.string.preference_qr_code_reader_use_front_camera_manual_scan : R.string.preference_qr_code_reader_use_front_camera, true)){
                mBarcodeScanner.getCameraSettings().setRequestedCameraId(-1);
                PreferenceUtils.setBooleanValue((mManualScan ? R.string.preference_qr_code_reader_use_front_camera_manual_scan : R.string.preference_qr_code_reader_use_front_camera), false);
            } else {
                mBarcodeScanner.getCameraSettings().setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
                PreferenceUtils.setBooleanValue((mManualScan ? R.string.preference_qr_code_reader_use_front_camera_manual_scan : R.string.preference_qr_code_reader_use_front_camera), true);
            }
            mBarcodeScanner.resume();
            mTorchOn = false;
            mBarcodeScanner.setTorchOff();
            return;
        }
        // mTorchOn tracks the torch state locally, and each click switches it on or off.
        if (view  == mTorchButton){
            if (mTorchOn){
                mTorchOn = false;
                mBarcodeScanner.setTorchOff();
            }else {
                mTorchOn = true;
                mBarcodeScanner.setTorchOn();
            }
        }
    }

    /**
     * Records an unchecked, invalid result, notifies inspectors and closes the activity without
     * calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    private void finishWithError(){
        mBarcodeScanner.pause();
        saveGreenPassVerification(false, null, null, null, null);
        notifyInspectors();
        GreenPassVerificationActivity.this.finish();
    }


    /**
     * Writes the check as a record document in the location's database. Nothing is written without
     * a location or when both ids are absent, or when the preference for that person type, which
     * defaults to true, is off.
     */
    private void saveGreenPassVerification(boolean isValid, Date timeStamp, String name, String lastName, String birthDate){
        String locationIdentifier = getIntent().getStringExtra(EXTRA_LOCATION_ID);
        String employeeIdentifier = getIntent().getStringExtra(EXTRA_EMPLOYEE_ID);
        String kidIdentifier = getIntent().getStringExtra(EXTRA_KID_ID);
        String employeeName = getIntent().getStringExtra(EXTRA_EMPLOYEE_NAME);
        String kidName = getIntent().getStringExtra(EXTRA_KID_NAME);
        if (locationIdentifier == null || (employeeIdentifier == null && kidIdentifier == null)){
            return;
        }
        if (((employeeIdentifier != null && PreferenceUtils.getBooleanValue(R.string.preference_green_pass_employee_anamnesis_enabled_boolean, true)) || (kidIdentifier != null && PreferenceUtils.getBooleanValue(R.string.preference_green_pass_parent_anamnesis_enabled_boolean, true)))){
            HashMap<String, Object> model = new HashMap<>();
            model.put("name", App.getContext().getString(R.string.translate_green_pass_check));
            // An employee id makes the record "adult"; otherwise it is "kid".
            model.put("personType", (employeeIdentifier != null ? "adult" : "kid"));
            model.put("modelKey", DatabaseUtils.getNewKey(DatabaseUtils.getCurrentCustomerCode(), "anamnesisModel", "greenpass002"));
            model.put("parentEdit", false);
            List<Map<String, Object>> fields = new ArrayList<>();

            Map<String, Object> entry = new HashMap<>();
            // The first two labels are always present: whether the check passed, and which mode
            // was used, taken from mRequireSuperGP.
            entry.put("name", App.getContext().getString(R.string.translate_green_pass_checked) + ": " + App.getContext().getString((isValid ? R.string.translate_yes : R.string.translate_no)));
            entry.put("type", "label");
            fields.add(entry);

            entry = new HashMap<>();
            entry.put("name", App.getContext().getString(R.string.type_title) + " " +App.getContext().getString((mRequireSuperGP ? R.string.translate_type_enhanced_verification : R.string.translate_type_base_verification)));
            entry.put("type", "label");
            fields.add(entry);

            // Name, birth date and validation time are added only when the first argument is true.
            // finishWithError passes false, so its records hold just the two labels.
            if (isValid){

                entry = new HashMap<>();
                // Labelled "name" for an employee and "parent" otherwise, with the last name
                // written before the given name.
                entry.put("name", App.getContext().getString((employeeIdentifier != null ? R.string.translate_name : R.string.translate_parent)) + ": " + lastName + " " + name);
                entry.put("type", "label");
                fields.add(entry);

                entry = new HashMap<>();
                entry.put("name", App.getContext().getString(R.string.translate_birthdate) + ": " + FormatUtils.printDate(FormatUtils.getDateTimeFromString(birthDate)));
                entry.put("type", "label");
                fields.add(entry);

                entry = new HashMap<>();
                entry.put("name", App.getContext().getString(R.string.translate_date_time_validation) + ": " + FormatUtils.printDateTime(timeStamp));
                entry.put("type", "label");
                fields.add(entry);

            }

            model.put("fields", fields);

            // The record takes the current time, the kid and employee ids and names from the
            // extras, and the location. An analytics event is sent before the document is created.
            AnamnesisInfo anamnesisInfo = new AnamnesisInfo(model, FormatUtils.getCurrentDateTime(), kidIdentifier, kidName, employeeIdentifier, employeeName);
            anamnesisInfo.setLocation(locationIdentifier);
            GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.ANAMNESIS, GoogleAnalyticsUtils.Action.INSERT);
            DatabaseUtils.createDocument(DatabaseUtils.getDatabaseName(locationIdentifier), anamnesisInfo.getMapAllData());
        }
    }

    /**
     * Does nothing when no inspector recipients are stored or when neither id extra is present.
     * The employee id is preferred over the kid id as the person sent.
     */
    private void notifyInspectors(){
        ArrayList<String> inspectors = PreferenceUtils.getStringListValue(R.string.preference_green_pass_inspectors);
        if (inspectors.isEmpty()){
            return;
        }
        if (getIntent().getExtras() != null && (getIntent().getExtras().containsKey(EXTRA_EMPLOYEE_ID) || getIntent().getExtras().containsKey(EXTRA_KID_ID))) {
            if (!inspectors.isEmpty()) {
                String person = (getIntent().getExtras().containsKey(EXTRA_EMPLOYEE_ID) ? getIntent().getStringExtra(EXTRA_EMPLOYEE_ID) : getIntent().getStringExtra(EXTRA_KID_ID));
                // The application context is passed so that the task holds no reference to the
                // activity.
                new RequestGreenPassMessageTask(App.getContext(), person, inspectors).execute();
            }
        }
    }

    /**
     * Static task that posts the person and recipient list to the customer's message endpoint off
     * the UI thread.
     */
    private static class RequestGreenPassMessageTask extends AsyncTask<String, Void, Boolean> {

        private final Context tContext;

        private final String tPerson;

        private String tCustomerCode;

        private final ArrayList<String> tRecipients;

        RequestGreenPassMessageTask(Context context, String person, ArrayList<String> recipients){
            tContext = context;
            tPerson = person;
            tRecipients = recipients;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the customer code is captured before
            // the URL is built.
            tCustomerCode = App.getCurrentCustomerCode();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // If building the JSON fails, the error is printed and the request is still sent with
            // whatever fields were already added.
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("person", tPerson);
                requestParams.put("recipients", new JSONArray(tRecipients));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String encodedParams = RequestUtils.buildPostParameters(requestParams, RequestUtils.MimeType.JSON);

            // The $CUSTOMER placeholder in the path resource is replaced with the customer code
            // captured in onPreExecute.
            String urlString = RequestUtils.REQUEST_URL_API_BASE + App.getContext().getString(R.string.request_path_greenPass_message_post).replace("$CUSTOMER", tCustomerCode);

            // Success means the HTTP response code is exactly 200; onPostExecute ignores the
            // result.
            return (RequestUtils.makeRequest(tContext, "POST", urlString, "application/json; charset=utf-8", encodedParams).responseCode == HttpsURLConnection.HTTP_OK);

        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

    }

    /**
     * When a rationale should be shown, a dialog asks first: OK requests the permission and Cancel
     * ends the scan. Otherwise the system request is made directly, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = AppUtils.createAlertDialog(this,
                    getString(R.string.permission_camera_request), null, -1);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(GreenPassVerificationActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            });
            builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithError();
                }
            });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }
}
