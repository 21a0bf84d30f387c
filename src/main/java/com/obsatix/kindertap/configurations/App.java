/*
 * Serves as the Android application object: on process start it records the app version,
 * initialises CameraX, registers a process-wide foreground/background observer, mutes video
 * playback and binds WSService, whose instance lands in a static field once the binding completes.
 * Static getters then act as a global lookup point, and most of them branch on the persisted
 * AppState to read user, location and format settings from the customer or parent utilities.
 * Configuration constants and their debug overrides live here too, along with a nested parser that
 * turns a stored transcoding rule string into attempt ranges. WorkManager takes its configuration
 * from this class, so workers are built through the Hilt factory.
 */
package com.obsatix.kindertap.configurations;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.camera.camera2.Camera2AppConfig;
import androidx.camera.core.CameraX;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.couchbase.lite.LogLevel;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.LoginSignInActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.services.WSService;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.CustomerAppUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.hilt.android.HiltAndroidApp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

@HiltAndroidApp(android.app.Application.class)
public class App extends Hilt_App implements androidx.work.Configuration.Provider {

    // *** BEGIN *** Customer, Parent, Time Tracking

    private static final int MEDIA_VIDEO_DEFAULT_MAX_DURATION_SECONDS = 480;
    /**
     * 280 MiB (280 × 1,048,576 bytes). Like the 480-second (8-minute) duration above, it is only
     * the fallback that getMediaVideoMaxFileSize returns when no value is stored.
     */
    private static final long MEDIA_VIDEO_DEFAULT_MAX_FILE_SIZE_BYTES = 293601280;
    /**
     * Fallback for getMessagingGroupMaxRecipients when the preference holds no value.
     */
    private static final int MESSAGING_GROUP_MAX_RECIPIENTS = 500;
    public static final int STATUS_DATE_ERROR_THRESHOLD_MINUTES = 15;
    public static final int STATUS_DATE_ERROR_NOTIFY_EVERY_TOT_HOURS = 24;

    public static final int UPLOAD_SERVICE_MAX_SIMULTANEOUS_PART_UPLOAD = 3;    // max number of part uploaded simultaneously
    public static final int MEDIA_VIDEO_UPLOAD_MAX_SIMULTANEOUS_PART_UPLOAD = 3;

    public static final LogLevel COUCHBASE_LOG_LEVEL = LogLevel.NONE; //  None < Error < Warning < Info < Debug < Verbose
    public static final boolean COUCHBASE_LOG_REPLICATED_DOCUMENTS = false;
    public static final int COUCHBASE_REPLICATION_TIMEOUT_FOR_NEW_DB_SECONDS = 600; // if db is empty replication need more time
    public static final int COUCHBASE_REPLICATION_TIMEOUT_FOR_REPLICATED_DB_SECONDS = 300;
    public static final int COUCHBASE_RESTART_REPLICATION_IF_FAILED_EVERY_MINUTES = 5;
    public static final int COUCHBASE_RESTART_REPLICATION_IF_DB_IS_SYNCHRONIZED_BUT_NOT_ACTIVE_EVERY_MINUTES = 90;
    public static final int COUCHBASE_USER_LOG_SEND_LONG_BUSY_STATE_OVER_SECONDS = 3 * 60; // send user log if database is in busy state for more than X seconds
    public static final int COUCHBASE_USER_LOG_SEND_LONG_BUSY_STATE_EVERY_MINUTES = 60;
    public static final int COUCHBASE_USER_LOG_SEND_SYNCHRONIZATION_DURATION_EVERY_MINUTES = 60;

    /**
     * 2,800,000 bps matches the -b:v 2800k in the ffmpeg options below. Nothing links the two
     * values, so a change to one needs the same change in the other.
     */
    public static final int MEDIA_VIDEO_TRANSCODING_MAX_BITRATE = 2800000;
    public static final int MEDIA_VIDEO_TRANSCODING_MAX_SIZE = 1280;
    public static final int MEDIA_VIDEO_TRANSCODING_KEY_I_FRAME_INTERVAL = 5;   // in seconds
    public static final int MEDIA_VIDEO_TRANSCODING_MAX_FRAME_RATE = 28;
    /**
     * Works out to 4,800,000, which equals the -maxrate 4800k and -bufsize 4800k given to ffmpeg.
     */
    public static final int MEDIA_VIDEO_TRANSCODING_MAX_BUFFER_SIZE = MEDIA_VIDEO_TRANSCODING_MAX_BITRATE + 2000000;

    /**
     * The scale filter fits the frame inside a 1280×1280 box without changing its aspect ratio.
     * The crop then rounds width and height down to even numbers, so for example 1921×1081 becomes
     * 1920×1080.
     */
    public static final String MEDIA_VIDEO_TRANSCODING_FFMPEG_OUTPUT_OPTIONS = " -vf scale=w=1280:h=1280:force_original_aspect_ratio=decrease,crop=in_w/2*2:in_h/2*2 -preset superfast -b:v 2800k -b:a 128k -ac 2 -ar 44100 -maxrate 4800k -bufsize 4800k ";

    /**
     * The format is method:count pairs separated by semicolons. The order sets which method runs
     * first and the count sets how many attempts it gets, so this default gives two attempts each
     * to transcoder, litr and ffmpeg, in that order.
     */
    private static final String MEDIA_VIDEO_TRANSCODING_DEFAULT_EXECUTION_RULES = "transcoder:2;litr:2;ffmpeg:2";
    /**
     * The list of allowed method names that MediaVideoTranscodingAttemptsRules checks. An
     * execution entry naming anything else is skipped and adds no attempts.
     */
    private static final String MEDIA_VIDEO_TRANSCODING_ALLOWED_METHODS = "litr;transcoder;ffmpeg";

    /**
     * LOG_ENABLE, LOCAL_TEST and each *_IN_DEBUG flag only take effect when isDebug() returns
     * true. It never does as written, so the release values apply.
     */
    private static final boolean LOG_ENABLE = false;
    private static final boolean ENABLE_GOOGLE_ANALYTICS_IN_DEBUG = false;
    private static final boolean ENABLE_STRICT_MODE_IN_DEBUG = false;
    private static final boolean ENABLE_STATUS_REQUEST_IN_DEBUG = false;
    private static final boolean LOCAL_TEST = false;
    private static final boolean SERVICE_MEDIA_UPLOAD_PHOTO_ENABLED_IN_DEBUG = true;
    private static final boolean SERVICE_MEDIA_TRANSCODING_VIDEO_ENABLED_IN_DEBUG = true;
    private static final boolean SERVICE_MEDIA_UPLOAD_VIDEO_ENABLED_IN_DEBUG = true;
    private static final boolean SERVICE_UPLOAD_USERS_LOGS_ENABLED_IN_DEBUG = false;
    /**
     * A JVM system property app.ws.url overrides the built-in address. isLocalTest() is evaluated
     * once, at class initialisation, and with isDebug() false the production address is chosen;
     * getWSUrl may still replace it with a stored preference.
     */
    private static final String WS_URL = System.getProperty("app.ws.url", isLocalTest() ? "wss://ws-test.example/production" : "wss://ws.example/production");
    // *** END ***

    // *** BEGIN *** Customer, Parent, Time Tracking
    public static final int WS_PING_INTERVAL_SECONDS = 60; // interval between ping
    public static final int WS_CONNECTION_TIMEOUT_SECONDS = 6; // ws connection timeout
    public static final int WS_DELAY_ON_RESTART_SECONDS = 7; // delay on ws restart
    public static final int WS_CONNECTION_TIMER_PERIOD_SECONDS = 15; // ws timer period
    // *** END ***

    public static class MediaVideoTranscodingAttemptsRules {
        /**
         * Read once, when the rules object is created, so a later preference change only affects
         * rules objects built afterwards. When nothing is stored, the default execution string is
         * used.
         */
        private String mExecution = PreferenceUtils.getStringValue(R.string.preference_media_video_transcoding_execution_rules, MEDIA_VIDEO_TRANSCODING_DEFAULT_EXECUTION_RULES);
        private List<String> mAllowedMethods = Arrays.asList(MEDIA_VIDEO_TRANSCODING_ALLOWED_METHODS.split(";"));

        /**
         * Each public accessor returns the 1-based first or last attempt number assigned to its
         * method, or -1 when that method is not scheduled.
         */
        public int getStartAttempt_LiTr() {
            return getStartAttempt("litr");
        }
        public int geEndAttempt_LiTr() {
            return getEndAttempt("litr");
        }
        public int getStartAttempt_Transcoder() {
            return getStartAttempt("transcoder");
        }
        public int getEndAttempt_Transcoder() {
            return getEndAttempt("transcoder");
        }
        public int getStartAttempt_ffmpeg() {
            return getStartAttempt("ffmpeg");
        }
        public int getEndAttempt_ffmpeg() {
            return getEndAttempt("ffmpeg");
        }

        /**
         * Walks the execution entries in order, summing the counts of earlier allowed methods; the
         * requested method's first attempt is that sum plus one. With the default string,
         * transcoder gets 1, litr 3 and ffmpeg 5. Entries without a colon, with a disallowed name
         * or with a count of zero or less are ignored, and a non-numeric count throws
         * NumberFormatException.
         */
        private int getStartAttempt(String transcodingMethod) {
            // LiTr and transcoder are turned off below API 18 (JELLY_BEAN_MR2). They still take up
            // their slots when other methods are resolved, so ffmpeg stays at attempt 5 on such
            // devices.
            if (transcodingMethod.compareToIgnoreCase("litr") == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return -1;
            }
            if (transcodingMethod.compareToIgnoreCase("transcoder") == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return -1;
            }

            String[] tempExecution = mExecution.split(";");
            int currentLimit = 0;

            for (String tempItem : tempExecution) {
                if (tempItem.contains(":")) {
                    String tempTranscodingMethod = tempItem.substring(0, tempItem.indexOf(':'));
                    int tempAttempts = Integer.valueOf(tempItem.substring(tempItem.indexOf(':') + 1));

                    // The allowed-name lookup is case-sensitive, while the match below ignores
                    // case. An entry such as LITR:2 is therefore neither counted nor matched.
                    if (mAllowedMethods.indexOf(tempTranscodingMethod) >= 0 && tempAttempts > 0) {
                        if (transcodingMethod.compareToIgnoreCase(tempTranscodingMethod) == 0) {
                            return ++currentLimit;
                        } else {
                            currentLimit += tempAttempts;
                        }
                    }
                }
            }

            // Reached when the method has no entry, or only entries with a disallowed name or a
            // count of zero or less.
            return -1;
        }

        /**
         * Same walk as getStartAttempt, but returns the method's last attempt, meaning the running
         * sum plus its own count. The defaults give transcoder 2, litr 4 and ffmpeg 6, so each
         * method owns the inclusive range from its start to its end.
         */
        private int getEndAttempt(String transcodingMethod) {
            if (transcodingMethod.compareToIgnoreCase("litr") == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return -1;
            }
            if (transcodingMethod.compareToIgnoreCase("transcoder") == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return -1;
            }

            String[] tempExecution = mExecution.split(";");
            int currentLimit = 0;

            for (String tempItem : tempExecution) {
                if (tempItem.contains(":")) {
                    String tempTranscodingMethod = tempItem.substring(0, tempItem.indexOf(':'));
                    int tempAttempts = Integer.valueOf(tempItem.substring(tempItem.indexOf(':') + 1));

                    if (mAllowedMethods.indexOf(tempTranscodingMethod) >= 0 && tempAttempts > 0) {
                        if (transcodingMethod.compareToIgnoreCase(tempTranscodingMethod) == 0) {
                            return currentLimit + tempAttempts;
                        } else {
                            currentLimit += tempAttempts;
                        }
                    }
                }
            }

            return -1;
        }
    }

    /**
     * Filled by Hilt during super.onCreate() and passed to WorkManager in
     * getWorkManagerConfiguration, so workers can receive injected dependencies.
     */
    @Inject
    HiltWorkerFactory mWorkerFactory;

    /**
     * These static fields are set in onCreate or by the service binding and read by the static
     * getters. Any call made before onCreate, or before the bind completes, sees null.
     */
    private static Context sContext;
    private static WSService sWSService;
    private static Tracker sTrackerParentApp;
    private static Tracker sTrackerCustomerApp;
    private static GoogleAnalytics sGoogleAnalytics;
    private static Executor sQueryChangedExecutor;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before the other steps because getContext() is used by the CameraX init below and
        // by the static helpers.
        sContext = getApplicationContext();
        // Must be set before getTrackerCustomerApp or getTrackerParentApp is called, because both
        // create their trackers from it.
        sGoogleAnalytics = GoogleAnalytics.getInstance(this);

        // users upgrading from version 1.13.4 or earlier get the integrated camera enabled
        if (ControlUtils.versionCompare(PreferenceUtils.getStringValue(R.string.preference_last_local_app_version_name), "1.13.4") <= 0 && ControlUtils.versionCompare(getVersionName(), "1.13.4") > 0) {
            // The condition holds only when the previously stored version is at or below 1.13.4
            // and the running version is above it. The flag is therefore forced on once for such
            // an upgrade, not on every launch.
            PreferenceUtils.setBooleanValue(R.string.preference_camera_use_integrated_camera_when_possible_boolean, true);
        }
        // Recorded after the check so that the comparison above sees the version from the previous
        // launch. On the next launch both sides equal the current version, and the upgrade branch
        // is skipped.
        PreferenceUtils.setStringValue(R.string.preference_last_local_app_version_name, getVersionName());

        // CameraX with the Camera2 backend is only initialised on API 21 (LOLLIPOP) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraX.init(getContext(), Camera2AppConfig.create(getContext()));
        }

        // Manage foreground/background
        AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
        // The observer receives process-wide ON_START and ON_STOP events, which drive the
        // WebSocket connection and notification clearing in AppLifecycleObserver.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

        // Video playback starts muted on every process start, and the observer resets this again
        // whenever the app goes to the background.
        PreferenceUtils.setBooleanValue(R.string.preference_media_video_player_volume_enabled, false);

        // start WSService
        Intent wsIntent = new Intent(this, WSService.class);
        // Binding is asynchronous, so sWSService stays null until onServiceConnected runs; this is
        // why callers of getWSService check for null. BIND_AUTO_CREATE creates the service if it
        // is not already running.
        bindService(wsIntent, mWSServiceConnection, Context.BIND_AUTO_CREATE);

        // Temporary messaging attachment files left from an earlier run are deleted at startup.
        FileUtils.deleteTemporaryFilesOfMessagingAttachments();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, so on real devices the
        // binding lasts until the process ends.
        unbindService(mWSServiceConnection);
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Implementing this Provider lets WorkManager build its workers through the Hilt factory.
        return new androidx.work.Configuration.Builder()
                .setWorkerFactory(mWorkerFactory)
                .build();
    }
    
    // *** BEGIN *** Customer, Parent, Time Tracking

    // *** BEGIN *** Generic properties

    public static Context getContext() {
        return sContext;
    }

    public static WSService getWSService() {
        return sWSService;
    }

    /**
     * Maps the persisted state to the value that getWSUrl sends as userType. CUSTOMER and
     * TIME_TRACKING both count as employee, and ND gives null.
     */
    public static String getUserType() {
        // possible values are: parent, employee
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return "employee";
            case PARENT:
                return "parent";
            case ND:
            default:
                return null;
        }
    }

    /**
     * In customer and time-tracking modes the current user is stored apart from the login user
     * (see getLoginUserId), while in parent mode both resolve to the current adult. With no state
     * set, it returns an empty string, not null.
     */
    public static String getCurrentUserId() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return PreferenceUtils.getStringValue(R.string.preference_login_current_user);
            case PARENT:
                return ParentAppUtils.getCurrentAdultId();
            case ND:
            default:
                return "";
        }
    }

    public static String getLoginUserId() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return PreferenceUtils.getStringValue(R.string.preference_login_user);
            case PARENT:
                return ParentAppUtils.getCurrentAdultId();
            case ND:
            default:
                return "";
        }
    }

    /**
     * Only customer and time-tracking modes have a location; parent mode and ND return null.
     */
    public static String getCurrentLocationId() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return PreferenceUtils.getStringValue(R.string.preference_login_current_location);
            case PARENT:
            case ND:
            default:
                return null;
        }
    }

    /**
     * In employee modes the customer code comes from the database, and in parent mode from the
     * parent utilities.
     */
    public static String getCurrentCustomerCode() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return DatabaseUtils.getCurrentCustomerCode();
            case PARENT:
                return ParentAppUtils.getCurrentCustomerCode();
            case ND:
            default:
                return null;
        }
    }

    /**
     * The three format getters all delegate by mode in the same way and return null when no state
     * is set.
     */
    public static String getCurrentDateFormat() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return CustomerAppUtils.getCurrentDateFormat();
            case PARENT:
                return ParentAppUtils.getCurrentDateFormat();
            case ND:
            default:
                return null;
        }
    }

    public static String getCurrentTimeFormat() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return CustomerAppUtils.getCurrentTimeFormat();
            case PARENT:
                return ParentAppUtils.getCurrentTimeFormat();
            case ND:
            default:
                return null;
        }
    }

    public static String getCurrentDateTimeFormat() {
        switch (App.getAppState()) {
            case CUSTOMER:
            case TIME_TRACKING:
                return CustomerAppUtils.getCurrentDateTimeFormat();
            case PARENT:
                return ParentAppUtils.getCurrentDateTimeFormat();
            case ND:
            default:
                return null;
        }
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * Hard-coded. onCreate stores this value and compares it with the previously stored one to
     * detect upgrades.
     */
    public static String getVersionName() {
        return "1.22.0";
    }

    /**
     * Lazily creates one tracker per app mode from that mode's XML config, and the synchronized
     * keyword keeps concurrent first calls from creating two. Requires onCreate to have set
     * sGoogleAnalytics.
     */
    public static synchronized Tracker getTrackerCustomerApp() {
        if (sTrackerCustomerApp == null) {
            sTrackerCustomerApp = sGoogleAnalytics.newTracker(R.xml.tracker_customer_app);
        }
        return sTrackerCustomerApp;
    }

    public static synchronized Tracker getTrackerParentApp() {
        if (sTrackerParentApp == null) {
            sTrackerParentApp = sGoogleAnalytics.newTracker(R.xml.tracker_parent_app);
        }
        return sTrackerParentApp;
    }

    /**
     * Compares the calling thread with the main Looper's thread.
     */
    public static boolean isRunningOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Constant false, so every getter below of the form isDebug() ? debugValue : releaseValue
     * returns its release value. That leaves logging and local test off, and media services, log
     * upload, analytics and status requests on.
     */
    public static boolean isDebug() {
        return false;
    }

    public static boolean isLogEnabled() {
        return isDebug() ? LOG_ENABLE : false;
    }

    public static boolean isLocalTest() {
        return isDebug() ? LOCAL_TEST : false;
    }
    
    public static boolean isMediaServiceUploadPhotoEnabled() {
        return isDebug() ? SERVICE_MEDIA_UPLOAD_PHOTO_ENABLED_IN_DEBUG : true;
    }

    public static boolean isMediaServiceTranscodingVideoEnabled() {
        return isDebug() ? SERVICE_MEDIA_TRANSCODING_VIDEO_ENABLED_IN_DEBUG : true;
    }

    public static boolean isMediaServiceUploadVideoEnabled() {
        return isDebug() ? SERVICE_MEDIA_UPLOAD_VIDEO_ENABLED_IN_DEBUG : true;
    }

    public static boolean isServiceUploadUsersLogsEnabled() {
        return isDebug() ? SERVICE_UPLOAD_USERS_LOGS_ENABLED_IN_DEBUG : true;
    }

    public static boolean isGoogleAnalyticsEnabled() {
        return isDebug() ? ENABLE_GOOGLE_ANALYTICS_IN_DEBUG : true;
    }

    public static boolean isStatusRequestEnabled() {
        return isDebug() ? ENABLE_STATUS_REQUEST_IN_DEBUG : true;
    }

    /**
     * Synchronized, so only one executor is created. One thread means listener callbacks run one
     * at a time, in submission order.
     */
    public static synchronized Executor getQueryChangedExecutor() {
        if (sQueryChangedExecutor == null) {    // single thread shared by all query change listeners
            sQueryChangedExecutor = Executors.newFixedThreadPool(1);
        }
        return sQueryChangedExecutor;
    }
    // *** END ***

    // *** BEGIN *** Database / Authentication

    public void logout() {
        // The null check covers a logout that happens before onServiceConnected has delivered the
        // service.
        WSService wsService = getWSService();
        if (wsService != null) {
            wsService.stopConnection();
        }

        // Blanks the crash-report identity keys. appState is recorded as its current toString
        // value, which logout itself does not change.
        FirebaseCrashlytics.getInstance().setUserId("");
        FirebaseCrashlytics.getInstance().setCustomKey("customerCode", "");
        FirebaseCrashlytics.getInstance().setCustomKey("appCustomer", false);
        FirebaseCrashlytics.getInstance().setCustomKey("appParent", false);
        FirebaseCrashlytics.getInstance().setCustomKey("appState", App.getAppState().toString());
        FirebaseCrashlytics.getInstance().setCustomKey("locationId", "");
        FirebaseCrashlytics.getInstance().setCustomKey("userIdCurrent", "");
        FirebaseCrashlytics.getInstance().setCustomKey("userIdLogin", "");
        FirebaseCrashlytics.getInstance().setCustomKey("userType", "");

        NotificationUtils.cancelAllNotification(false);
        FormatUtils.restoreDefaultTimeZone();

        // NEW_TASK is required because startActivity is called on the application context.
        // CLEAR_TASK removes the existing activity stack, so the back button cannot return to the
        // signed-in screens.
        Intent tempIntent = new Intent(App.getContext(), LoginSignInActivity.class);
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tempIntent.putExtra("performLogout", true);
        startActivity(tempIntent);
    }

    /**
     * Records the login time and saves the time zone that logout later restores with
     * restoreDefaultTimeZone. Only NEW_TASK is set, so existing activities are not cleared here.
     */
    public void startCustomerApp() {
        PreferenceUtils.setDateValue(R.string.preference_status_last_login_at, FormatUtils.getCurrentDateTime());
        FormatUtils.saveDefaultTimeZone();

        Intent tempIntent = new Intent(App.getContext(), MainActivity.class);
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tempIntent.putExtra("resetData", true);
        startActivity(tempIntent);
    }

    /**
     * Same sequence as startCustomerApp, but it opens ParentMainActivity.
     */
    public void startParentApp() {
        PreferenceUtils.setDateValue(R.string.preference_status_last_login_at, FormatUtils.getCurrentDateTime());
        FormatUtils.saveDefaultTimeZone();

        Intent tempIntent = new Intent(App.getContext(), ParentMainActivity.class);
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tempIntent.putExtra("resetData", true);
        startActivity(tempIntent);
    }

    /**
     * Persists name(), and getAppState reads it back with valueOf. Because the enum's toString
     * overrides return the same text, either form reads back to the same constant.
     */
    public static void setAppState(AppState appState) {
        PreferenceUtils.setStringValue(R.string.preference_app_state, appState.name());
    }

    /**
     * ND is the no-state value, returned whenever nothing valid is stored.
     */
    public enum AppState {
        ND {
            @Override
            public String toString() {
                return "ND";
            }
        },
        PARENT {
            @Override
            public String toString() {
                return "PARENT";
            }
        },
        CUSTOMER {
            @Override
            public String toString() {
                return "CUSTOMER";
            }
        },
        TIME_TRACKING {
            @Override
            public String toString() {
                return "TIME_TRACKING";
            }
        }
    }

    /**
     * Empty or unrecognised stored text falls back to ND instead of throwing. For example,
     * "parent" in lowercase fails, because valueOf is case-sensitive.
     */
    public static AppState getAppState() {
        String string = PreferenceUtils.getStringValue(R.string.preference_app_state);
        if (string.isEmpty()) {
            return AppState.ND;
        }
        try {
            return AppState.valueOf(string);
        } catch (IllegalArgumentException ex) {
            return AppState.ND;
        }
    }
    // *** END ***

    // *** BEGIN *** Login data / debug user
    public static String getToken() {
        // Returns the value of the first stored cookie that starts with "token=", so
        // "token=abc123" gives "abc123". A bare "token=" fails the length check and is skipped,
        // and null is returned when nothing matches.
        List<String> cookieList = PreferenceUtils.getStringListValue(R.string.preference_login_cookie);
        if (!cookieList.isEmpty()) {
            for (String cookieTemp : cookieList) {
                if (cookieTemp.length() > 6 && cookieTemp.startsWith("token=")) {
                    return cookieTemp.substring(6);
                }
            }
        }
        return null;
    }

    public static String getCookie() {
        List<String> cookieList = PreferenceUtils.getStringListValue(R.string.preference_login_cookie);
        if (!cookieList.isEmpty()) {
            // Rebuilds a Cookie header value, so the list [a=1, token=x] becomes "a=1; token=x".
            // An empty list gives an empty string.
            return TextUtils.join("; ", cookieList);
        }
        return "";
    }

    public static boolean isConnected() {
        // Reports only whether the active network says it is connected, and returns false when
        // there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isLandscape(Resources resources) {
        int orientation = resources.getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Resources resources) {
        return !isLandscape(resources);
    }

    public static double getScreenDiagonalInches(Activity activity) {
        if (activity == null) {
            // Without an activity it assumes 6 inches, which isTablet treats as a phone because 6
            // is below 6.5.
            return 6;
        }
        DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels divided by physical dpi on each axis give inches. For example, 1080×1920 at 420
        // dpi is about 2.57 by 4.57 inches, a diagonal of about 5.2, so the device counts as a
        // phone.
        float yInches = displayMetrics.heightPixels/displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels/displayMetrics.xdpi;
        return FormatUtils.round(Math.sqrt(xInches*xInches + yInches*yInches), 1);
    }

    public static boolean isTablet(Activity activity) {
        return getScreenDiagonalInches(activity) >= 6.5d;
    }

    public static boolean isPhone(Activity activity) {
        return !isTablet(activity);
    }

    /**
     * Converts pixels to density-independent pixels; 1080 px at density 2.625 gives about 411 dp.
     */
    public static double getScreenWidthDp(Activity activity) {
        DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return FormatUtils.round( (displayMetrics.widthPixels / displayMetrics.density), 0);
    }

    public static double getScreenHeightDp(Activity activity) {
        DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return FormatUtils.round( (displayMetrics.heightPixels / displayMetrics.density), 0);
    }

    public static String getDeviceSerialNumber() {
        try {
            // Any exception thrown while reading Build.SERIAL is printed and returned as null.
            return Build.SERIAL;
        } catch (Exception excp) {
            excp.printStackTrace();
            return null;
        }
    }

    public static String getGUID() {
        // Created once and persisted, so every later call returns the same identifier until the
        // preference is cleared.
        String guid = PreferenceUtils.getStringValue( R.string.preference_guid);
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            PreferenceUtils.setStringValue( R.string.preference_guid, guid);
        }
        return guid;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDisplayLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }
    // *** END ***

    // *** BEGIN *** Media
    public static long getMediaVideoMaxFileSize() {
        // A stored preference takes priority, and the class constant is only the fallback. The
        // duration and group-recipient getters below work the same way.
        return PreferenceUtils.getLongValue(R.string.preference_media_video_max_file_size, MEDIA_VIDEO_DEFAULT_MAX_FILE_SIZE_BYTES);
    }

    public static int getMediaVideoMaxDuration() {
        return PreferenceUtils.getIntValue(R.string.preference_media_video_max_duration, MEDIA_VIDEO_DEFAULT_MAX_DURATION_SECONDS);
    }

    public static int getMessagingGroupMaxRecipients() {
        return PreferenceUtils.getIntValue(R.string.preference_messaging_group_max_recipients, MESSAGING_GROUP_MAX_RECIPIENTS);
    }
    // *** END ***

    public static String getWSUrl() {
        // The stored preference is tried first, and the built-in WS_URL is used when that
        // preference is empty or local testing is on. The userType query parameter is then
        // appended, empty when no state is set, so parent mode with no stored URL gives WS_URL
        // followed by ?userType=parent.
        String wsUrl = App.WS_URL;
        wsUrl = PreferenceUtils.getStringValue(R.string.preference_ws_url, wsUrl);
        wsUrl = (App.isLocalTest() || wsUrl.isEmpty()) ? App.WS_URL : wsUrl;

        wsUrl += "?userType=" + (App.getUserType() == null ? "" : App.getUserType());

        return wsUrl;
    }

    // *** BEGIN *** Service connection

    private ServiceConnection mWSServiceConnection = new ServiceConnection() {

        // Runs on the main thread after the bindService call in onCreate. From then on,
        // getWSService returns the live instance.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // get bound service instance
            sWSService = ((WSService.WSServiceBinder)service).getService();
        }

        // Leaves sWSService as it is. The framework keeps the binding and calls onServiceConnected
        // again if the service restarts.
        public void onServiceDisconnected(ComponentName className) {
            // this is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
        }
    };
    // *** END ***

    // *** END *** Customer, Parent, Time Tracking
}
