package com.obsatix.kindertap.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Expression;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Meta;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.QueryChange;
import com.couchbase.lite.QueryChangeListener;
import com.couchbase.lite.SelectResult;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.CustomerMainMenuItem;
import com.obsatix.kindertap.components.KidInfo;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.components.MetricsInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.components.video.SourceMedia;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.AbsenceAlertMainFragment;
import com.obsatix.kindertap.fragments.AccountMainFragment;
import com.obsatix.kindertap.fragments.AnamnesisMainFragment;
import com.obsatix.kindertap.fragments.AttendancesFragment;
import com.obsatix.kindertap.fragments.DashboardFragment;
import com.obsatix.kindertap.fragments.DiaryFragment;
import com.obsatix.kindertap.fragments.EmployeeSelfTTMainFragment;
import com.obsatix.kindertap.fragments.MediaMainFragment;
import com.obsatix.kindertap.fragments.MessagingMainFragment;
import com.obsatix.kindertap.fragments.ObsMainFragment;
import com.obsatix.kindertap.fragments.SettingsMainFragment;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.services.MediaServices;
import com.obsatix.kindertap.services.MessagingReadStatus;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.CustomerAppUtils;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseQueryUtils;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.FirebaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.GroupPolicyUtils;
import com.obsatix.kindertap.utils.KidUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of the staff app (CUSTOMER state): drawer with the general sections and one
 * collapsible group per class, the section fragments in content_frame, and the data the
 * sections share, kept up to date by live queries on the location database and published through
 * the static fields below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MessagingReadStatus.OnReadStatusChangeListener {

    //-----------------------------------------------------------------------------------
    private static final String TAG = "MainActivity";

    /**
     * In seconds: the background timer first fires 5 s after start, then every 60 s.
     */
    private static final int TIMER_BACKGROUND_DELAY_SEC = 5;
    private static final int TIMER_BACKGROUND_PERIOD_SEC = 60;
    /**
     * A pause of at least this many whole minutes makes onResume move the selected date back to
     * today.
     */
    private static final int MINUTES_OF_PAUSE_TO_RESTORE_CURRENT_DATE = 5;
    /**
     * The selectable dates run from 00:00 of this many days ago to 23:59 of today, the same range
     * the MainFragment date picker offers.
     */
    private static final int SELECTABLE_DAYS_BEFORE_TODAY = 7;

    private static final int SELECT_USER = 1;
    private static final int SELECT_LOCATION = 2;
    private static final int SELECT_CLASS_FOR_CAMERA = 3;
    private static final int REQUEST_IMAGE_CAPTURE = 4;
    private static final int REQUEST_VIDEO_CAPTURE = 5;
    private static final int REQUEST_CAMERA_ACTIVITY = 6;
    private static final int REQUEST_CAMERA_PERMISSION = 7;

    private static final String FILE_PROVIDER_AUTHORITY = "com.obsatix.kindertap.provider";

    public static final String EXTRA_RESET_DATA = "resetData";

    //-----------------------------------------------------------------------------------
    public enum Section {
        DASHBOARD,
        MESSAGING,
        UPDATE_AVAILABLE,
        SELECT_USER,
        SELECT_LOCATION,
        ATTENDANCES,
        DIARY,
        MEDIA,
        OBSERVATIONS,
        ABSENCE_ALERT,
        ANAMNESIS,
        EMPLOYEE_SELF_TT,
        TIME_TRACKING,
        ACCOUNT,
        SETTINGS,
        LOGOUT
    }

    //-----------------------------------------------------------------------------------
    /**
     * Shared data of the sections. Each field is replaced as a whole by the live queries and never
     * changed in place, so readers on other threads always see a complete value. The defaults
     * describe "nothing loaded yet": no kids, no prefs, no modules, no metrics.
     */
    public static List<KidInfo> sKidInfoList = new ArrayList<>();
    public static PrefsInfo sPrefsInfo = new PrefsInfo(null, null);
    public static SubscriptionInfo sSubscriptionInfo = new SubscriptionInfo(null);
    public static MetricsInfo sMetricsInfo = new MetricsInfo(null);
    public static AdultInfo sCurrentUserInfo = null;
    /**
     * Null until the classes query has delivered once; sClassListCompleted then turns true, so
     * "no classes" can be told apart from "not loaded yet".
     */
    public static List<Map<String, Object>> sClassListData = null;
    public static boolean sClassListCompleted = false;

    private static AdultInfo sLoginUserInfo = null;
    private static GroupPolicyUtils.GroupPolicyInfo sAdultGroupPolicy = new GroupPolicyUtils.GroupPolicyInfo();
    private static GroupPolicyUtils.GroupPolicyInfo sLoginUserGroupPolicy = new GroupPolicyUtils.GroupPolicyInfo();

    private static Map<String, Object> sCustomerData = null;
    private static Map<String, Object> sLocationData = null;
    private static List<Map<String, Object>> sKidsData = null;
    private static List<Map<String, Object>> sKidAttendancesData = null;
    private static List<Map<String, Object>> sKidJustificationsData = null;

    //-----------------------------------------------------------------------------------
    private ActionBarDrawerToggle mToggle;
    private NavigationView mNavigationView;

    private ImageView mHeaderImage;
    private TextView mHeaderUser;
    private TextView mHeaderLocation;

    private Timer mTimerBackground;

    private Query mCurrentUserLQ = null;
    private ListenerToken mCurrentUserLQToken = null;
    private Query mCustomerLQ = null;
    private ListenerToken mCustomerLQToken = null;
    private Query mLocationLQ = null;
    private ListenerToken mLocationLQToken = null;
    private Query mClassesLQ = null;
    private ListenerToken mClassesLQToken = null;
    private Query mKidsLQ = null;
    private ListenerToken mKidsLQToken = null;
    private Query mKidAttendancesLQ = null;
    private ListenerToken mKidAttendancesLQToken = null;
    private Query mKidJustificationsLQ = null;
    private ListenerToken mKidJustificationsLQToken = null;

    /**
     * The capture being prepared or running. The post fields are null for a capture that only
     * goes to the class media; the file fields are set only for the system camera.
     */
    private MediaInfo.MediaType mCameraMediaType = MediaInfo.MediaType.ND;
    private String mCameraPostId = null;
    private String mCameraKidId = null;
    private String mCameraKidPostDateStart = null;
    private String mCameraMediaKey = null;
    private String mCameraFilePath = null;

    //-----------------------------------------------------------------------------------
    private static boolean sIsCurrentActivity = false;
    /**
     * Static, so selection, date and menu map outlive this activity instance and can be read
     * through the static getters without an instance.
     */
    private static SparseArrayCompat<CustomerMainMenuItem> sMenuItemMap = new SparseArrayCompat<>();
    private static Section sSelectedMenuItemSection = Section.DASHBOARD;
    private static String sSelectedMenuItemClassId = null;
    private static Date sSelectedDate = new Date();
    private static Date sLastPauseAt = null;

    public static boolean isCurrentActivity() {
        return sIsCurrentActivity;
    }

    /**
     * The class chosen in the drawer, or by the dashboard before a capture or the gallery. It
     * stays set while other sections are shown, so captures started there go to the same class.
     */
    public static String getCurrentClassId() {
        return sSelectedMenuItemClassId;
    }

    /**
     * Group policy of the acting employee in the current location. Never null: before the
     * employee's document is read every permission is denied.
     */
    public static GroupPolicyUtils.GroupPolicyInfo getAdultGroupPolicy() {
        return sAdultGroupPolicy;
    }

    /**
     * The acting employee as written into documents and logs: "key" (id) and "name". Before the
     * employee's document is read the name is empty and the key comes from the preferences.
     */
    public static Map<String, Object> getAdultEdit() {
        return getAdultMap(sCurrentUserInfo, App.getCurrentUserId());
    }

    /**
     * The employee who signed in, who differs from getAdultEdit while acting as another employee.
     */
    public static Map<String, Object> getAdultLoginUser() {
        return getAdultMap(sLoginUserInfo, App.getLoginUserId());
    }

    private static Map<String, Object> getAdultMap(AdultInfo adultInfo, String fallbackId) {
        Map<String, Object> adultMap = new HashMap<>();
        if (adultInfo != null && adultInfo.getId() != null) {
            adultMap.put("key", adultInfo.getId());
            adultMap.put("name", adultInfo.printName());
        } else {
            adultMap.put("key", fallbackId);
            adultMap.put("name", "");
        }
        return adultMap;
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy");

        super.onDestroy();

        // Stops the timers and the live queries, whose callbacks refer to this activity. It also
        // unregisters from the read-status singleton, so nothing calls into a destroyed activity.
        enabledTimer_backgroundServices(false);
        MediaServices.enabledTimer_mediaServices(false);
        stopLQ_all();
        MessagingReadStatus.getInstance().removeOnReadStatusChangeListener(this);
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreate " + sMenuItemMap.size());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // A reset clears the static selection, date, menu map and shared data, which otherwise
        // outlive each instance.
        if (getIntent().getBooleanExtra(EXTRA_RESET_DATA, false)) {
            LogUtils.e(TAG, "onCreate - Reset data");

            // Cleared on the intent so later reads of this same intent do not reset again.
            getIntent().putExtra(EXTRA_RESET_DATA, false);

            resetSavedData();
        }

        // A capture started before the activity was recreated still needs its file and post.
        if (savedInstanceState != null) {
            String mediaType = savedInstanceState.getString("mCameraMediaType");
            mCameraMediaType = mediaType != null ? MediaInfo.MediaType.valueOf(mediaType) : MediaInfo.MediaType.ND;
            mCameraPostId = savedInstanceState.getString("mCameraPostId");
            mCameraKidId = savedInstanceState.getString("mCameraKidId");
            mCameraKidPostDateStart = savedInstanceState.getString("mCameraKidPostDateStart");
            mCameraMediaKey = savedInstanceState.getString("mCameraMediaKey");
            mCameraFilePath = savedInstanceState.getString("mCameraFilePath");
        }

        // 1) Activate Drawer Base Layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(mToggle);
        mToggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        View headerLayout = mNavigationView.getHeaderView(0);

        mHeaderImage = headerLayout.findViewById(R.id.header_image);
        mHeaderUser = headerLayout.findViewById(R.id.header_user);
        mHeaderLocation = headerLayout.findViewById(R.id.header_location);
        // Switching user and location are drawer items, so the header button is not used.
        headerLayout.findViewById(R.id.header_button).setVisibility(View.GONE);

        // 2) Set the MessagingReadStatus listener
        MessagingReadStatus.getInstance().addOnReadStatusChangeListener(this);

        // 3) Open the location database (and the time-tracker ones) and start the live queries
        DatabaseUtils.initializeDatabase();
        DatabaseUtils.initializeDatabaseTimeTrackingList();

        startLQ_all();

        // 4) Force USER-INTERFACE Setup.. For login
        onLogin();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mCameraMediaType", mCameraMediaType.name());
        outState.putString("mCameraPostId", mCameraPostId);
        outState.putString("mCameraKidId", mCameraKidId);
        outState.putString("mCameraKidPostDateStart", mCameraKidPostDateStart);
        outState.putString("mCameraMediaKey", mCameraMediaKey);
        outState.putString("mCameraFilePath", mCameraFilePath);
    }

    @Override
    public void onReadStatusChanged(boolean forced) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDrawerMenu(false);
            }
        });
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        LogUtils.e(TAG, "onResume");

        super.onResume();

        // The kiosk state survives a restart of the app: the time-tracking screen is opened again
        // on top of this one. It sets the state back to CUSTOMER when it closes.
        if (App.getAppState() == App.AppState.TIME_TRACKING) {
            if (PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean)) {
                startTimeTrackingActivity();
                return;
            } else {
                App.setAppState(App.AppState.CUSTOMER);
            }
        }

        // Returns before sIsCurrentActivity is set. While the password is expired, this activity
        // never reports itself as current, and no notification-driven navigation happens.
        if (CustomerAppUtils.isPasswordExpired()) {
            startChangeCredentialsActivity();
            return;
        }

        NotificationUtils.cancelAllNotification(true);

        // Token renewal waits 30 s and is posted to the UI thread. The push token is sent after 5
        // s. Both are scheduled again on every resume.
        AppUtils.delay(RequestUtils.RENEW_TOKEN_DELAY_MAIN_ACTIVITY_ON_RESUME_MS, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestUtils.attemptRenewToken(getApplicationContext());
                    }
                });
            }
        });

        AppUtils.delay(FirebaseUtils.TOKEN_SEND_ON_MAIN_ACTIVITY_RESUME_WITH_DELAY_MS, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                FirebaseUtils.attemptSendToken(getApplicationContext());
            }
        });

        // A wrong device clock is reported at most once a day.
        CustomerAppUtils.notifyUserIfStatusDateError(this);

        // A date from a tapped notification takes priority over the pause-based restore below,
        // as long as it can be selected at all.
        Date notificationDate = NotificationUtils.needGoToDate();
        if (notificationDate != null && isSelectableDate(notificationDate)) {
            if (sSelectedDate == null || FormatUtils.getDate(sSelectedDate).compareTo(FormatUtils.getDate(notificationDate)) != 0) {
                LogUtils.e(TAG, "reset selected date to date of tapped notification");

                setDate(notificationDate, false);
            }
        } else {
            // Counts whole minutes since the last pause, truncated. With no recorded pause, the
            // date is reset whenever it is not already today.
            if (sLastPauseAt == null || ((FormatUtils.getCurrentDateTime().getTime() - sLastPauseAt.getTime()) / (60 * 1000)) >= MINUTES_OF_PAUSE_TO_RESTORE_CURRENT_DATE) {
                if (sSelectedDate == null || FormatUtils.getDate(sSelectedDate).compareTo(FormatUtils.getCurrentDate()) != 0) {
                    LogUtils.e(TAG, "reset selected date");

                    setDate(FormatUtils.getCurrentDate(), false);
                }
            }
        }

        // Tapped notification: the kid decides the class of the class sections.
        String notificationClassId = getClassIdOfKid(NotificationUtils.needGoToKid());
        boolean needSetClassId = notificationClassId != null && (sSelectedMenuItemClassId == null || sSelectedMenuItemClassId.compareTo(notificationClassId) != 0);

        if (NotificationUtils.needGoToMessaging() && sSelectedMenuItemSection != Section.MESSAGING) {
            LogUtils.e(TAG, "onResume - needGoToMessaging");

            goToSection(Section.MESSAGING, sSelectedMenuItemClassId);
        } else if (NotificationUtils.needGoToDiary() && notificationClassId != null && (sSelectedMenuItemSection != Section.DIARY || needSetClassId)) {
            LogUtils.e(TAG, "onResume - needGoToDiary");

            goToSection(Section.DIARY, notificationClassId);
        } else if (NotificationUtils.needGoToMedia() && notificationClassId != null && (sSelectedMenuItemSection != Section.MEDIA || needSetClassId)) {
            LogUtils.e(TAG, "onResume - needGoToMedia");

            goToSection(Section.MEDIA, notificationClassId);
        } else if (NotificationUtils.needGoToAnamnesis() && notificationClassId != null && (sSelectedMenuItemSection != Section.ANAMNESIS || needSetClassId)) {
            LogUtils.e(TAG, "onResume - needGoToAnamnesis");

            goToSection(Section.ANAMNESIS, notificationClassId);
        }

        // The header and menu are rebuilt on every resume, picking up read badges, preferences
        // or data changed while paused.
        refreshDrawerMenu(false);

        // Set only after navigation and menu setup. Until then, isCurrentActivity returns false.
        sIsCurrentActivity = true;
        LogUtils.e("sIsCurrentActivity onResume", sIsCurrentActivity ? "TRUE" : "FALSE");
    }

    @Override
    protected void onPause() {
        LogUtils.e(TAG, "onPause");

        super.onPause();

        // Cleared on pause so the timer's password check does not open the change-credentials
        // screen while this activity is hidden. The pause time saved below drives the date restore
        // in onResume.
        sIsCurrentActivity = false;
        LogUtils.e("sIsCurrentActivity onPause", sIsCurrentActivity ? "TRUE" : "FALSE");

        sLastPauseAt = FormatUtils.getCurrentDateTime();
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Controllo se la side-bar-menu e' aperta
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // Side-bar-menu aperta.. la chiudo
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Side bar menu chiusa.. torno alla home del dispositivo
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (sMenuItemMap == null) {
            return false;
        }

        LogUtils.e("ITEM", sMenuItemMap.indexOfKey(id) >= 0 ? ("ID=" + id) : ("indexNotFound=" + sMenuItemMap.indexOfKey(id)));

        CustomerMainMenuItem menuItem = sMenuItemMap.indexOfKey(id) >= 0 ? sMenuItemMap.get(id) : null;
        if (menuItem == null) {
            return false;
        }

        // Tapping a class group only toggles its sub-items. It returns without closing the
        // drawer, so a sub-item can be chosen next.
        if (menuItem.isClassGroup()) {
            // 1) COLLAPSE / EXPAND dei sub-items della lista
            menuItem.setCollapsed(!menuItem.isCollapsed());

            // 2) Modifico il rendering dei sub-items
            for (Integer itemId : menuItem.getSubItemIdList()) {
                if (sMenuItemMap.indexOfKey(itemId) >= 0) {
                    CustomerMainMenuItem item2 = sMenuItemMap.get(itemId);
                    item2.getItem().setVisible(!menuItem.isCollapsed());
                }
            }

            return true;
        } else if (menuItem.getSection() == Section.LOGOUT) {
            //-----------------------------------------------------------------------------------
            // Logout
            //-----------------------------------------------------------------------------------
            CustomerAppUtils.onLogout(this, (App) getApplication());
        } else if (menuItem.getSection() == Section.UPDATE_AVAILABLE) {
            //-----------------------------------------------------------------------------------
            // Aggiornamenti disponibili
            //-----------------------------------------------------------------------------------
            final String appPackageName = getPackageName();

            // Opens the store app when one handles the market URI. Without one,
            // ActivityNotFoundException falls back to the web page, and the drawer stays open.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            return true;
        } else if (menuItem.getSection() == Section.SELECT_USER) {
            //-----------------------------------------------------------------------------------
            // Act as another employee
            //-----------------------------------------------------------------------------------
            Intent intent = new Intent(this, LoginUsersActivity.class);
            startActivityForResult(intent, SELECT_USER);
        } else if (menuItem.getSection() == Section.SELECT_LOCATION) {
            //-----------------------------------------------------------------------------------
            // Change location
            //-----------------------------------------------------------------------------------
            Intent intent = new Intent(this, LoginLocationsActivity.class);
            startActivityForResult(intent, SELECT_LOCATION);
        } else if (menuItem.getSection() == Section.TIME_TRACKING) {
            //-----------------------------------------------------------------------------------
            // Time tracking kiosk
            //-----------------------------------------------------------------------------------
            startTimeTrackingActivity();
        } else {
            //-----------------------------------------------------------------------------------
            // Sezioni
            //-----------------------------------------------------------------------------------
            Section oldSelectedMenuItemSection = sSelectedMenuItemSection;
            String oldSelectedMenuItemClassId = sSelectedMenuItemClassId;

            // Only items with a section get checked; the actual selection lives in the static
            // fields.
            if (menuItem.getSection() != null) {
                item.setCheckable(true);
                item.setChecked(true);
            }

            sSelectedMenuItemSection = menuItem.getSection();
            // General sections keep the class, so a capture started there still has one.
            if (menuItem.getClassId() != null) {
                setSelectedClassId(menuItem.getClassId());
            }

            // Navigates only when the section or the class changed, so tapping the current item
            // again leaves the shown fragment alone.
            if (oldSelectedMenuItemSection != sSelectedMenuItemSection || !isSameId(oldSelectedMenuItemClassId, sSelectedMenuItemClassId)) {
                // Forced, because a fragment of the same class may already be showing for another
                // class and must still be replaced.
                navigateToFragment(sSelectedMenuItemSection, true);
            }
        }

        // Reached only for the items that leave this screen or change section; class groups and
        // the update item have already returned.
        closeDrawerMenu();

        return true;
    }

    public ActionBarDrawerToggle getToggle() {
        return mToggle;
    }

    /**
     * Uses the same change test as menu selection: it navigates (forced) only when the section or
     * class differ, so repeating the current values does nothing.
     */
    private void goToSection(Section section, String classId) {
        Section oldSelectedMenuItemSection = sSelectedMenuItemSection;
        String oldSelectedMenuItemClassId = sSelectedMenuItemClassId;

        sSelectedMenuItemSection = section;
        setSelectedClassId(classId);

        if (oldSelectedMenuItemSection != sSelectedMenuItemSection || !isSameId(oldSelectedMenuItemClassId, sSelectedMenuItemClassId)) {
            navigateToFragment(sSelectedMenuItemSection, true);
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The camera item of the section menus (customer_main, diary, attendances, anamnesis) is
        // handled here for every section.
        if (item.getItemId() == R.id.action_camera) {
            initAndSelectTakePhotoOrRecordVideo(findViewById(R.id.action_camera));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the class of the class sections and of the captures, and rebuilds sKidInfoList for it
     * at once, so a screen opened right after this call already sees the class's kids.
     */
    public void setSelectedClassId(String classId) {
        String oldSelectedMenuItemClassId = sSelectedMenuItemClassId;
        sSelectedMenuItemClassId = classId;
        LogUtils.e(TAG, "Selected class id: " + classId);

        if (!isSameId(oldSelectedMenuItemClassId, classId)) {
            updateKidsOfSelectedClass();
        }
    }

    private void enabledTimer_backgroundServices(boolean enabled) {
        LogUtils.e("TIMER-BACKGROUND-SERVICES", "set enabled=" + enabled);

        // Guarded by mTimerBackground, so enabling twice never starts a second timer and disabling
        // twice does nothing.
        if (enabled && mTimerBackground == null) {
            LogUtils.e("TIMER-BACKGROUND-SERVICES", "ENABLED");

            mTimerBackground = new Timer();
            // The task runs on the Timer's own thread. It first fires 5 s after enabling, then
            // every 60 s. The status check and the read-status update run directly on that thread,
            // while anything touching views is posted to the UI thread.
            mTimerBackground.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e("TIMER-BACKGROUND-SERVICES", "tick");

                    // Check if API.STATUS is changed..
                    boolean apiStatusChanged = RequestUtils.attemptRequestStatus(false);
                    if (apiStatusChanged) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 5 secondi di ritardo prima di ricostruire il menu
                                AppUtils.delay(5 * 1000, new AppUtils.DelayCallback() {
                                    @Override
                                    public void afterDelay() {
                                        refreshDrawerMenu(false);
                                    }
                                });
                            }
                        });
                    }

                    // Update messaging thread status....
                    if (MessagingReadStatus.getInstance().isUpdateStatusNeeded()) {
                        MessagingReadStatus.getInstance().updateStatusFromApi();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //-----------------------------------------------------------------------------------
                            // Check if auth-token and sync credentials are valid
                            //-----------------------------------------------------------------------------------
                            if (PreferenceUtils.getBooleanValue(R.string.preference_api_request_bad_token_boolean)) {
                                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.database_unauthorized_credentials_detected));

                                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.LOGOUT_BAD_TOKEN, GoogleAnalyticsUtils.Action.ERROR);

                                doLogout();
                            } else if (PreferenceUtils.getBooleanValue(R.string.preference_sync_gateway_unauthorized_credentials_boolean)) {
                                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.database_unauthorized_credentials_detected));

                                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.LOGOUT_UNAUTHORIZED_CREDENTIALS_SYNC_GATEWAY, GoogleAnalyticsUtils.Action.ERROR);

                                doLogout();
                            } else if (ControlUtils.versionCompare(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_app_min_version)) < 0) {
                                //-----------------------------------------------------------------------------------
                                // Check if app version is still supported
                                //-----------------------------------------------------------------------------------
                                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.login_sign_in_bad_version));

                                GoogleAnalyticsUtils.sendEventCustomer(GoogleAnalyticsUtils.CategoryCustomer.LOGOUT_BAD_VERSION, GoogleAnalyticsUtils.Action.ERROR);

                                doLogout();
                            } else if (CustomerAppUtils.isPasswordExpired() && isCurrentActivity()) {
                                //-----------------------------------------------------------------------------------
                                // Check if password is expired
                                //-----------------------------------------------------------------------------------
                                startChangeCredentialsActivity();
                            }
                        }
                    });
                }
            }, TIMER_BACKGROUND_DELAY_SEC * 1000, TIMER_BACKGROUND_PERIOD_SEC * 1000);
        } else if (!enabled && mTimerBackground != null) {
            LogUtils.e("TIMER-BACKGROUND-SERVICES", "DISABLED");

            mTimerBackground.cancel();
            mTimerBackground = null;
        }
    }

    //-----------------------------------------------------------------------------------
    /**
     * Rebuilds header and drawer from the shared data. Items appear only where the subscription
     * modules of the location and the employee's group policy allow them. Must run on the UI
     * thread.
     */
    public void refreshDrawerMenu(boolean navigateToSelectedFragment) {
        LogUtils.e(TAG, "refreshDrawerMenu");

        // Live-query results can still be posted after the activity has gone; the header images
        // must not be loaded into a destroyed activity.
        if (mNavigationView == null || isFinishing() || isDestroyed()) {
            return;
        }

        // Without the employee's document, the header shows the male placeholder and empty text.
        if (sCurrentUserInfo != null) {
            MediaUtils.loadMediaCircle(this, mHeaderImage, MediaUtils.getMediaSizeSmallSquare(), sCurrentUserInfo.getPhoto(), sCurrentUserInfo.getPhotoPlaceholder());
            mHeaderUser.setText(sCurrentUserInfo.printName());
        } else {
            MediaUtils.loadMediaCircle(this, mHeaderImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_user_male);
            mHeaderUser.setText("");
        }
        mHeaderLocation.setText(getCurrentLocationName());

        String currentLocationId = DatabaseUtils.getCurrentLocationId();
        GroupPolicyUtils.GroupPolicyInfo groupPolicy = getAdultGroupPolicy();

        Menu menu = mNavigationView.getMenu();

        // The previous map is kept only to read back each class group's collapsed state. The menu
        // and the map are then rebuilt from scratch on every call.
        SparseArrayCompat<CustomerMainMenuItem> oldMenuItemMap = sMenuItemMap;

        menu.clear();
        sMenuItemMap = new SparseArrayCompat<>();

        // 1) General sections
        MenuItem itemDashboard = menu.add(R.id.nav_group_user, 1, 0, getString(R.string.menu_dashboard));
        CustomerMainMenuItem mainItemDashboard = CustomerMainMenuItem.newInstanceGeneralItem(itemDashboard, Section.DASHBOARD);
        sMenuItemMap.put(itemDashboard.getItemId(), mainItemDashboard);

        // Ids 1 is fixed. Every later item takes the next free id, so an item's id shifts whenever
        // items before it appear or disappear. The selection is kept as a section and a class id,
        // never as a menu id.
        int nextId = 2;

        if (groupPolicy.policyMessaging.canRead()) {
            MenuItem itemMessaging = menu.add(R.id.nav_group_user, nextId++, 0, getString(R.string.menu_messaging));
            CustomerMainMenuItem mainItemMessaging = CustomerMainMenuItem.newInstanceGeneralItem(itemMessaging, Section.MESSAGING);
            if (MessagingReadStatus.getInstance().checkForNewMessages()) {
                mainItemMessaging.addBadgeIconAsCircle(this);
            }
            sMenuItemMap.put(itemMessaging.getItemId(), mainItemMessaging);
        }

        // Own clock-ins, where the location offers them with an attendance module.
        String employeeSelfTT = sPrefsInfo.getEmployeeSelfTT() != null ? sPrefsInfo.getEmployeeSelfTT().toLowerCase() : "";
        if ((sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.ATTENDANCES) || sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.MANUAL_ATTENDANCES)) &&
                (employeeSelfTT.contains("read") || employeeSelfTT.contains("write"))) {
            MenuItem itemEmployeeSelfTT = menu.add(R.id.nav_group_user, nextId++, 0, getString(R.string.menu_employee_self_tt));
            CustomerMainMenuItem mainItemEmployeeSelfTT = CustomerMainMenuItem.newInstanceGeneralItem(itemEmployeeSelfTT, Section.EMPLOYEE_SELF_TT);
            sMenuItemMap.put(itemEmployeeSelfTT.getItemId(), mainItemEmployeeSelfTT);
        }

        // The kiosk, once enabled on this device in the settings.
        if (PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean) && groupPolicy.policyTimeTracker) {
            MenuItem itemTimeTracking = menu.add(R.id.nav_group_user, nextId++, 0, getString(R.string.settings_tt_section_title));
            CustomerMainMenuItem mainItemTimeTracking = CustomerMainMenuItem.newInstanceGeneralItem(itemTimeTracking, Section.TIME_TRACKING);
            sMenuItemMap.put(itemTimeTracking.getItemId(), mainItemTimeTracking);
        }

        // Acting as another employee is a right of the employee who signed in. The item shows who
        // is acting now.
        if (sLoginUserGroupPolicy.policySwitchUser) {
            MenuItem itemSelectUser = menu.add(R.id.nav_group_user, nextId++, 0, sCurrentUserInfo != null ? sCurrentUserInfo.printName() : "");
            CustomerMainMenuItem mainItemSelectUser = CustomerMainMenuItem.newInstanceGeneralItem(itemSelectUser, Section.SELECT_USER);
            sMenuItemMap.put(itemSelectUser.getItemId(), mainItemSelectUser);
        }

        // The location can be changed only among more than one active location of the login.
        if (getNumActiveLoginLocations() > 1) {
            MenuItem itemSelectLocation = menu.add(R.id.nav_group_user, nextId++, 0, getCurrentLocationName());
            CustomerMainMenuItem mainItemSelectLocation = CustomerMainMenuItem.newInstanceGeneralItem(itemSelectLocation, Section.SELECT_LOCATION);
            sMenuItemMap.put(itemSelectLocation.getItemId(), mainItemSelectLocation);
        }

        // Se la versione che gira su questo dispositivo è inferiore all'ultima versione disponibile allora premetto
        // nel menu di primo livello l'elemento che anticipa la disponibilità di una nuova versione sullo store
        // ATTENZIONE! L'item deve essere l'ultimo tra i first-level-items!
        if (ControlUtils.versionCompare(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_app_last_version)) < 0) {
            MenuItem itemUpdateAvailable = menu.add(R.id.nav_group_user, nextId++, 0, null);
            itemUpdateAvailable.setActionView(R.layout.nav_item_update_available);

            CustomerMainMenuItem mainItemUpdateAvailable = CustomerMainMenuItem.newInstanceUpdateAvailableItem(itemUpdateAvailable, Section.UPDATE_AVAILABLE, getString(R.string.menu_update_available));
            sMenuItemMap.put(itemUpdateAvailable.getItemId(), mainItemUpdateAvailable);
        }

        // 2) Classes works. A disabled customer gets no class sections, as on the dashboard.
        List<Map<String, Object>> classListData = sClassListData;
        if (sSubscriptionInfo.isCustomerEnable() && classListData != null && classListData.size() > 0) {
            boolean enableAttendances = (sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.ATTENDANCES) ||
                    sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.MANUAL_ATTENDANCES) ||
                    sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.DIARY)) &&
                    groupPolicy.policyClassAttendances;
            boolean enableDiary = sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.DIARY) && groupPolicy.policyClassDiary;
            boolean enableMedia = groupPolicy.policyClassMedia;
            boolean enableObservations = sSubscriptionInfo.verifyModule(currentLocationId, SubscriptionInfo.ModuleType.OBSERVATIONS) && groupPolicy.policyClassObservations;
            boolean enableAbsenceAlert = sPrefsInfo.isAbsenceAlertEnabledForKidOrAll() && groupPolicy.policyAttendanceKid.canRead();
            boolean enableAnamnesis = sPrefsInfo.isAnamnesisEnabled() && (groupPolicy.policyAnamnesisKid || groupPolicy.policyAnamnesisAdult);

            if (enableAttendances || enableDiary || enableMedia || enableObservations || enableAbsenceAlert || enableAnamnesis) {
                for (Map<String, Object> classData : classListData) {
                    String classId = (String) classData.get("id");
                    if (classId == null) {
                        continue;
                    }
                    String className = FormatUtils.printClassName((String) classData.get("name"));

                    //-----------------------------------------------------------------------------------
                    // Calcolo l'ESPANSIONE del Class-Group
                    //-----------------------------------------------------------------------------------
                    boolean collapsed = sSelectedMenuItemClassId == null || classId.compareTo(sSelectedMenuItemClassId) != 0;

                    // A class group for the same class id found in the previous map carries its
                    // collapsed state over, so a rebuild from a live query or a read-status change
                    // does not undo the user's toggling.
                    if (oldMenuItemMap != null) {
                        for (int a = 0; a < oldMenuItemMap.size(); a++) {
                            CustomerMainMenuItem oldItem = oldMenuItemMap.valueAt(a);

                            if (oldItem != null && oldItem.isClassGroup() && oldItem.getClassId() != null) {
                                if (oldItem.getClassId().compareTo(classId) == 0) {
                                    collapsed = oldItem.isCollapsed();
                                }
                            }
                        }
                    }

                    int id_counter = nextId;

                    //-----------------------------------------------------------------------------------
                    // Creo il Class-Group
                    //-----------------------------------------------------------------------------------
                    MenuItem itemClass = menu.add(R.id.nav_group_kids, id_counter++, 0, null);
                    itemClass.setActionView(R.layout.nav_item_class_group);

                    CustomerMainMenuItem mainItemClass = CustomerMainMenuItem.newInstanceClassGroup(itemClass, className, classId, collapsed);
                    sMenuItemMap.put(itemClass.getItemId(), mainItemClass);

                    if (enableAttendances) {
                        //-----------------------------------------------------------------------------------
                        // Presenze
                        //-----------------------------------------------------------------------------------
                        MenuItem itemAttendances = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.title_section_attendances));
                        CustomerMainMenuItem mainItemAttendances = CustomerMainMenuItem.newInstanceClassItem(itemAttendances, Section.ATTENDANCES, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemAttendances.getItemId(), mainItemAttendances);

                        mainItemClass.addSubItem(itemAttendances.getItemId());
                    }

                    if (enableDiary) {
                        //-----------------------------------------------------------------------------------
                        // Diario
                        //-----------------------------------------------------------------------------------
                        MenuItem itemDiary = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_diary));
                        CustomerMainMenuItem mainItemDiary = CustomerMainMenuItem.newInstanceClassItem(itemDiary, Section.DIARY, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemDiary.getItemId(), mainItemDiary);

                        mainItemClass.addSubItem(itemDiary.getItemId());
                    }

                    if (enableMedia) {
                        //-----------------------------------------------------------------------------------
                        // Foto e Video
                        //-----------------------------------------------------------------------------------
                        MenuItem itemMedia = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_media));
                        CustomerMainMenuItem mainItemMedia = CustomerMainMenuItem.newInstanceClassItem(itemMedia, Section.MEDIA, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemMedia.getItemId(), mainItemMedia);

                        mainItemClass.addSubItem(itemMedia.getItemId());
                    }

                    if (enableObservations) {
                        //-----------------------------------------------------------------------------------
                        // Osservazioni
                        //-----------------------------------------------------------------------------------
                        MenuItem itemObservations = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.title_section_observations));
                        CustomerMainMenuItem mainItemObservations = CustomerMainMenuItem.newInstanceClassItem(itemObservations, Section.OBSERVATIONS, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemObservations.getItemId(), mainItemObservations);

                        mainItemClass.addSubItem(itemObservations.getItemId());
                    }

                    if (enableAbsenceAlert) {
                        //-----------------------------------------------------------------------------------
                        // Assenze
                        //-----------------------------------------------------------------------------------
                        MenuItem itemAbsenceAlert = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_absences));
                        CustomerMainMenuItem mainItemAbsenceAlert = CustomerMainMenuItem.newInstanceClassItem(itemAbsenceAlert, Section.ABSENCE_ALERT, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemAbsenceAlert.getItemId(), mainItemAbsenceAlert);

                        mainItemClass.addSubItem(itemAbsenceAlert.getItemId());
                    }

                    if (enableAnamnesis) {
                        //-----------------------------------------------------------------------------------
                        // Anamnesi
                        //-----------------------------------------------------------------------------------
                        MenuItem itemAnamnesis = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_anamnesis));
                        CustomerMainMenuItem mainItemAnamnesis = CustomerMainMenuItem.newInstanceClassItem(itemAnamnesis, Section.ANAMNESIS, classId, !collapsed, mainItemClass.getId());
                        sMenuItemMap.put(itemAnamnesis.getItemId(), mainItemAnamnesis);

                        mainItemClass.addSubItem(itemAnamnesis.getItemId());
                    }

                    nextId = id_counter;
                }
            }
        }

        // Account, settings and logout always come last, after all class groups.
        int settingsId = nextId;

        // 3) Settings section
        MenuItem itemAccount = menu.add(R.id.nav_group_settings, settingsId++, 0, getString(R.string.menu_account));
        CustomerMainMenuItem mainItemAccount = CustomerMainMenuItem.newInstanceGeneralItem(itemAccount, Section.ACCOUNT);
        sMenuItemMap.put(itemAccount.getItemId(), mainItemAccount);

        MenuItem itemSettings = menu.add(R.id.nav_group_settings, settingsId++, 0, getString(R.string.title_section_settings));
        CustomerMainMenuItem mainItemSettings = CustomerMainMenuItem.newInstanceGeneralItem(itemSettings, Section.SETTINGS);
        sMenuItemMap.put(itemSettings.getItemId(), mainItemSettings);

        MenuItem itemLogout = menu.add(R.id.nav_group_settings, settingsId++, 0, getString(R.string.menu_logout));
        CustomerMainMenuItem mainItemLogout = CustomerMainMenuItem.newInstanceGeneralItem(itemLogout, Section.LOGOUT);
        sMenuItemMap.put(itemLogout.getItemId(), mainItemLogout);

        // 4) Set SELECTED Drawer Item
        if (!updateDrawerSelection()) {
            //------------------------------------------------------------------------------------------
            // The old menu selected lost and no more present in new NavigationMenuView -> set to default
            //------------------------------------------------------------------------------------------
            sSelectedMenuItemSection = Section.DASHBOARD;

            // 4.1) Navigatete to selected fragment
            navigateToFragment(sSelectedMenuItemSection, false);
        }

        // 5) Navigatete to selected fragment
        if (navigateToSelectedFragment) {
            navigateToFragment(sSelectedMenuItemSection, false);
        }
    }

    private void closeDrawerMenu() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
    }

    //-----------------------------------------------------------------------------------
    /**
     * Dates outside the last 7 days (from 00:00 seven days ago to 23:59 today) are refused with
     * the same message the date picker shows. A new day restarts the day's attendance queries,
     * so sKidInfoList follows the date. Forced means the caller has already given the date to its
     * fragment, so the fragments are not told again.
     */
    public void setDate(Date date, boolean forced) {
        if (date == null) {
            return;
        }

        if (!isSelectableDate(date)) {
            LogUtils.e(TAG, "setDate refused " + FormatUtils.printDate(date));

            String msg = getString(R.string.main_activity_selected_date_not_valid_error)
                    .replace("{{dateStart}}", FormatUtils.printDate(getMinSelectableDate()))
                    .replace("{{dateStop}}", FormatUtils.printDate(getMaxSelectableDate()));
            AppUtils.showAlertDialog(this, msg);
            return;
        }

        Date oldSelectedDate = sSelectedDate;
        sSelectedDate = date;

        LogUtils.e(TAG, "setDate sSelectedDate " + FormatUtils.printDate(sSelectedDate));

        if (oldSelectedDate == null || FormatUtils.getDate(oldSelectedDate).compareTo(FormatUtils.getDate(sSelectedDate)) != 0) {
            startLQ_kidAttendances();
            startLQ_kidJustifications();
        }

        if (!forced) {
            List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment instanceof MainFragment) {
                        LogUtils.e("FOR_FRAGMENT", "call setSelectedDate" + fragment);

                        MainFragment frag = (MainFragment) fragment;
                        frag.setSelectedDate(sSelectedDate);
                    }
                }
            }
        }
    }

    private static boolean isSelectableDate(Date date) {
        return date.getTime() >= getMinSelectableDate().getTime() && date.getTime() <= getMaxSelectableDate().getTime();
    }

    private static Date getMinSelectableDate() {
        Date minDate = DateUtils.addDays(FormatUtils.getCurrentDateTime(), -SELECTABLE_DAYS_BEFORE_TODAY);
        return FormatUtils.getDateTime(FormatUtils.getYear(minDate), FormatUtils.getMonth(minDate), FormatUtils.getDay(minDate), 0, 0);
    }

    private static Date getMaxSelectableDate() {
        Date maxDate = FormatUtils.getCurrentDateTime();
        return FormatUtils.getDateTime(FormatUtils.getYear(maxDate), FormatUtils.getMonth(maxDate), FormatUtils.getDay(maxDate), 23, 59);
    }

    //-----------------------------------------------------------------------------------
    private void resetSavedData() {
        // Restores the defaults for all static state: today's date, an empty menu map, the
        // dashboard with no class, and no shared data.
        sSelectedDate = FormatUtils.getCurrentDate();
        sLastPauseAt = null;

        sMenuItemMap.clear();
        sSelectedMenuItemSection = Section.DASHBOARD;
        sSelectedMenuItemClassId = null;

        sCurrentUserInfo = null;
        sLoginUserInfo = null;
        sAdultGroupPolicy = new GroupPolicyUtils.GroupPolicyInfo();
        sLoginUserGroupPolicy = new GroupPolicyUtils.GroupPolicyInfo();
        sCustomerData = null;
        sLocationData = null;
        sSubscriptionInfo = new SubscriptionInfo(null);
        sMetricsInfo = new MetricsInfo(null);
        sPrefsInfo = new PrefsInfo(null, null);
        sClassListData = null;
        sClassListCompleted = false;
        sKidsData = null;
        sKidAttendancesData = null;
        sKidJustificationsData = null;
        sKidInfoList = new ArrayList<>();
    }

    //-----------------------------------------------------------------------------------
    public void onLogin() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(App.getCurrentUserId());
        String customerCode = App.getCurrentCustomerCode();
        crashlytics.setCustomKey("customerCode", customerCode == null ? "" : customerCode);
        crashlytics.setCustomKey("appCustomer", true);
        crashlytics.setCustomKey("appParent", false);
        crashlytics.setCustomKey("appState", App.getAppState().toString());
        String locationId = App.getCurrentLocationId();
        crashlytics.setCustomKey("locationId", locationId == null ? "" : locationId);
        crashlytics.setCustomKey("userIdCurrent", App.getCurrentUserId());
        crashlytics.setCustomKey("userIdLogin", App.getLoginUserId());
        String userType = App.getUserType();
        crashlytics.setCustomKey("userType", userType != null ? userType : "");

        // 1) Setup MAIN-USER-INTERFACE
        refreshDrawerMenu(true);

        // 2) Attiva servizi di background (status, read status, checks) and the media services
        // (photo upload, video transcoding and upload)
        enabledTimer_backgroundServices(true);
        MediaServices.enabledTimer_mediaServices(true);

        // 3) Send Push Token to server
        FirebaseUtils.attemptSendToken(this);

        // 4) SETUP WEB SOCKETS
        if (App.getWSService() != null) {
            App.getWSService().startConnection();
        }
    }

    //-----------------------------------------------------------------------------------
    public void doLogout() {
        LogUtils.e(TAG, "doLogout");

        // The push token is deleted before the app-level logout.
        FirebaseUtils.attemptDeleteToken(true);

        ((App) getApplication()).logout();
    }

    //-----------------------------------------------------------------------------------
    private void startChangeCredentialsActivity() {
        Intent intent = new Intent(getApplicationContext(), ChangeCredentialsActivity.class);
        intent.putExtra(ChangeCredentialsActivity.EXTRA_SET_EXPIRED_PASSWORD_CHANGE, true);
        startActivity(intent);
    }

    /**
     * The state is set first, so a restart of the app during the kiosk reopens it (see onResume).
     */
    private void startTimeTrackingActivity() {
        App.setAppState(App.AppState.TIME_TRACKING);

        Intent intent = new Intent(this, TimeTrackingActivity.class);
        startActivity(intent);
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_USER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> idList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                String userId = idList != null && idList.size() > 0 ? idList.get(0) : null;

                if (userId != null && !userId.isEmpty() && userId.compareTo(App.getCurrentUserId()) != 0) {
                    onCurrentUserSelected(userId);
                }
            }
        } else if (requestCode == SELECT_LOCATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> idList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                String locationId = idList != null && idList.size() > 0 ? idList.get(0) : null;

                if (locationId != null && !locationId.isEmpty() && locationId.compareTo(DatabaseUtils.getCurrentLocationId()) != 0) {
                    onCurrentLocationSelected(locationId);
                }
            }
        } else if (requestCode == SELECT_CLASS_FOR_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> idList = data.getStringArrayListExtra("RETURN_SELECTED_ID_LIST");
                String classId = idList != null && idList.size() > 0 ? idList.get(0) : null;

                if (classId != null && !classId.isEmpty()) {
                    setSelectedClassId(classId);
                    startLiveCamera();
                }
            }
        } else if (requestCode == REQUEST_CAMERA_ACTIVITY) {
            // Only a single capture returns a media; a series is already stored by the camera.
            if (resultCode == RESULT_OK && data != null) {
                String mediaId = data.getStringExtra(CameraActivity.RETURN_CAPTURED_MEDIA_ID);
                if (mediaId != null) {
                    addCapturedMediaToPost(mediaId);
                }
            }
            resetCameraData();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == RESULT_OK) {
                String mediaId = storeCapturedMedia();
                if (mediaId != null) {
                    addCapturedMediaToPost(mediaId);
                }
            } else if (mCameraFilePath != null) {
                // The camera app may leave an empty file behind when cancelled.
                FileUtils.delete(mCameraFilePath);
            }
            resetCameraData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLiveCamera();
            } else {
                AppUtils.showToast(this, getString(R.string.permission_camera_denied));
                resetCameraData();
            }
        }
    }

    /**
     * Acting as another employee of the location: documents and logs then carry that employee,
     * while the users log keeps the signed-in one as original adult.
     */
    private void onCurrentUserSelected(String userId) {
        LogUtils.e(TAG, "onCurrentUserSelected " + userId);

        PreferenceUtils.setStringValue(R.string.preference_login_current_user, userId);
        FirebaseCrashlytics.getInstance().setCustomKey("userIdCurrent", userId);

        startLQ_currentUser();

        // The push token is registered per employee.
        FirebaseUtils.attemptSendToken(this);
    }

    /**
     * Moves the whole screen to another location of the login: its database is opened, the
     * signed-in employee acts again in person, and all shared data is reloaded from the new
     * database.
     */
    private void onCurrentLocationSelected(String locationId) {
        LogUtils.e(TAG, "onCurrentLocationSelected " + locationId);

        PreferenceUtils.setStringValue(R.string.preference_login_current_location, locationId);
        PreferenceUtils.setStringValue(R.string.preference_login_current_user, PreferenceUtils.getStringValue(R.string.preference_login_user));
        FirebaseCrashlytics.getInstance().setCustomKey("locationId", locationId);
        FirebaseCrashlytics.getInstance().setCustomKey("userIdCurrent", App.getCurrentUserId());

        DatabaseUtils.initializeDatabase();
        DatabaseUtils.initializeDatabaseTimeTrackingList();

        resetSavedData();
        startLQ_all();

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onCurrentLocationSelected();
            }
        }

        refreshDrawerMenu(true);

        // The push token is registered per location.
        FirebaseUtils.attemptSendToken(this);
    }

    //-----------------------------------------------------------------------------------
    // Camera
    //-----------------------------------------------------------------------------------
    public void initAndSelectTakePhotoOrRecordVideo(View view) {
        initAndSelectTakePhotoOrRecordVideo(view, null, null, null);
    }

    /**
     * Asks photo or video, then starts the camera. With a post id the captured media is also
     * added to that post, to the kid's part of it when a kid is given.
     */
    public void initAndSelectTakePhotoOrRecordVideo(View view, final String postId, final String kidId, final String kidPostDateStart) {
        View anchor = view != null ? view : findViewById(R.id.toolbar);

        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(Menu.NONE, R.id.action_take_photo, Menu.NONE, getString(R.string.translate_photo));
        popupMenu.getMenu().add(Menu.NONE, R.id.action_record_video, Menu.NONE, getString(R.string.translate_video));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_take_photo) {
                    initAndStartLiveCamera(MediaInfo.MediaType.PHOTO, postId, kidId, kidPostDateStart);
                } else if (item.getItemId() == R.id.action_record_video) {
                    initAndStartLiveCamera(MediaInfo.MediaType.VIDEO, postId, kidId, kidPostDateStart);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Photos go to the integrated camera (CameraActivity) when the preference asks for it,
     * everything else to the system camera. The media is stored in the current class.
     */
    public void initAndStartLiveCamera(MediaInfo.MediaType mediaType, String postId, String kidId, String kidPostDateStart) {
        mCameraMediaType = mediaType;
        mCameraPostId = postId;
        mCameraKidId = kidId;
        mCameraKidPostDateStart = kidPostDateStart;
        mCameraMediaKey = null;
        mCameraFilePath = null;

        startLiveCamera();
    }

    private void startLiveCamera() {
        if (mCameraMediaType != MediaInfo.MediaType.PHOTO && mCameraMediaType != MediaInfo.MediaType.VIDEO) {
            return;
        }

        if (!getAdultGroupPolicy().policyClassMedia) {
            AppUtils.showToast(this, getString(R.string.msg_operation_not_allowed));
            resetCameraData();
            return;
        }

        // Media always belong to a class. Without a selected class, the only class is taken, or
        // the user picks one and the capture continues in onActivityResult.
        if (getCurrentClassId() == null) {
            List<Map<String, Object>> classListData = sClassListData;
            if (classListData != null && classListData.size() == 1) {
                setSelectedClassId((String) classListData.get(0).get("id"));
            } else if (classListData != null && classListData.size() > 1) {
                Intent intent = new Intent(this, ClassSelectionActivity.class);
                startActivityForResult(intent, SELECT_CLASS_FOR_CAMERA);
                return;
            } else {
                AppUtils.showToast(this, getString(R.string.msg_data_not_available));
                resetCameraData();
                return;
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Before Android M, permissions are granted at install and cannot be requested at
            // runtime, so only a toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                AppUtils.showToast(this, getString(R.string.permission_camera_denied));
                resetCameraData();
            }
            return;
        }

        // The camera is blocked when the storage metric is disabled and the subscription can
        // manage subscriptions or has storageIA. The message fills {{value}} and {{maxValue}}.
        MetricsInfo.ModuleMetricsInfo metricsStorage = sMetricsInfo.getStorageInfo();
        if ((sSubscriptionInfo.canManageSubscriptions() || sSubscriptionInfo.storageIA()) && metricsStorage.isDisable()) {
            AppUtils.showAlertDialog(this,
                    getString(R.string.dashboard_notification_metrics_storage_disable_message_text)
                            .replace("{{value}}", FormatUtils.printDoubleFriendly(metricsStorage.getValue()))
                            .replace("{{maxValue}}", FormatUtils.printDoubleFriendly(metricsStorage.getMaxValue())),
                    getString(R.string.dashboard_notification_metrics_storage_disable_message_title),
                    R.drawable.ic_metrics_disable);
            resetCameraData();
            return;
        }

        if (mCameraMediaType == MediaInfo.MediaType.PHOTO &&
                PreferenceUtils.getBooleanValue(R.string.preference_camera_use_integrated_camera_when_possible_boolean) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A capture for a post ends at the first shot, which is returned to add it to the post.
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra(CameraActivity.EXTRA_CLASS_ID, getCurrentClassId());
            intent.putExtra(CameraActivity.EXTRA_OPT_SINGLE_CAPTURE, mCameraPostId != null);
            startActivityForResult(intent, REQUEST_CAMERA_ACTIVITY);
        } else {
            startSystemCamera();
        }
    }

    private void startSystemCamera() {
        boolean isVideo = mCameraMediaType == MediaInfo.MediaType.VIDEO;
        Intent intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);

        // With no camera app to handle the intent, nothing happens.
        if (intent.resolveActivity(getPackageManager()) == null) {
            resetCameraData();
            return;
        }

        File mediaFile;
        try {
            // The key and the path are stored before launching, so onActivityResult knows where
            // the camera wrote the media and under which key to store it.
            mCameraMediaKey = DatabaseUtils.getNewKey("media", FormatUtils.getCurrentDateTime());
            mediaFile = new File(isVideo ? FileUtils.getDirMediaVideo() : FileUtils.getDirMediaPhoto(), mCameraMediaKey + (isVideo ? ".mp4" : ".jpg"));
            mCameraFilePath = mediaFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.media_file_creation_error_error));
            resetCameraData();
            return;
        }

        // From Lollipop on, a content URI from FileProvider is passed instead of a file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, mediaFile) : Uri.fromFile(mediaFile));

        if (isVideo) {
            // EXTRA_SIZE_LIMIT is in bytes and EXTRA_DURATION_LIMIT in seconds.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, App.getMediaVideoMaxFileSize());
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, App.getMediaVideoMaxDuration());
        }

        startActivityForResult(intent, isVideo ? REQUEST_VIDEO_CAPTURE : REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Stores the file written by the system camera as a media of the current class, tagged with
     * the post's kid when there is one. Returns the media id, or null after showing an error.
     */
    private String storeCapturedMedia() {
        if (mCameraMediaKey == null || mCameraFilePath == null || !FileUtils.exists(mCameraFilePath)) {
            AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
            return null;
        }

        List<KidInfo> kidList = mCameraKidId != null ? KidUtils.getKidInfoSubList(sKidInfoList, new ArrayList<>(Arrays.asList(mCameraKidId))) : null;

        int width;
        int height;
        double duration;
        long size;

        if (mCameraMediaType == MediaInfo.MediaType.VIDEO) {
            try {
                SourceMedia sourceMedia = new SourceMedia(mCameraFilePath);
                width = sourceMedia.getVideoWidth();
                height = sourceMedia.getVideoHeight();
                duration = sourceMedia.getVideoDurationSeconds();
                size = sourceMedia.getFileSize();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
                return null;
            }
        } else {
            // Compression runs before measuring, so the stored size describes the compressed file.
            FileUtils.compressImage(mCameraFilePath);

            FileUtils.PhotoSize photoSize = FileUtils.getPhotoSizeFromFile(mCameraFilePath);
            if (photoSize.error) {
                AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
                return null;
            }
            width = photoSize.width_normalized;
            height = photoSize.height_normalized;
            duration = 0;
            size = photoSize.fileSize;
        }

        boolean inserted;
        try {
            inserted = PostUtils.insertMedia(mCameraMediaKey,
                    mCameraMediaType,
                    mCameraFilePath,
                    width,
                    height,
                    duration,
                    size,
                    getCurrentClassId(),
                    getAdultEdit(),
                    kidList,
                    null,
                    null,
                    false,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
            inserted = false;
        }

        if (!inserted) {
            AppUtils.showToast(this, getString(R.string.camera_photo_saved_error));
            return null;
        }

        return mCameraMediaKey;
    }

    private void addCapturedMediaToPost(String mediaId) {
        if (mCameraPostId == null) {
            return;
        }

        boolean added;
        if (mCameraKidId != null) {
            added = PostUtils.addKidMedias(getAdultEdit(), mCameraPostId, mCameraKidId, mCameraKidPostDateStart, new ArrayList<>(Arrays.asList(mediaId)));
        } else {
            added = PostUtils.addMedias(getAdultEdit(), mCameraPostId, new ArrayList<>(Arrays.asList(mediaId)));
        }

        if (!added) {
            AppUtils.showToast(this, getString(R.string.msg_error_while_saving_data));
        }
    }

    private void resetCameraData() {
        mCameraMediaType = MediaInfo.MediaType.ND;
        mCameraPostId = null;
        mCameraKidId = null;
        mCameraKidPostDateStart = null;
        mCameraMediaKey = null;
        mCameraFilePath = null;
    }

    //-----------------------------------------------------------------------------------
    private void navigateToFragment(Section navigateTo, boolean forced) {
        boolean hasDashboard = false;
        boolean hasMessaging = false;
        boolean hasAttendances = false;
        boolean hasDiary = false;
        boolean hasMedia = false;
        boolean hasObservations = false;
        boolean hasAbsenceAlert = false;
        boolean hasAnamnesis = false;
        boolean hasEmployeeSelfTT = false;
        boolean hasAccount = false;
        boolean hasSettings = false;

        // When not forced, a section whose fragment class is already attached is not recreated, so
        // rebuilding the menu keeps the current screen and its state. Forced skips this check and
        // always replaces.
        if (!forced && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                hasDashboard |= fragment instanceof DashboardFragment;
                hasMessaging |= fragment instanceof MessagingMainFragment;
                hasAttendances |= fragment instanceof AttendancesFragment;
                hasDiary |= fragment instanceof DiaryFragment;
                hasMedia |= fragment instanceof MediaMainFragment;
                hasObservations |= fragment instanceof ObsMainFragment;
                hasAbsenceAlert |= fragment instanceof AbsenceAlertMainFragment;
                hasAnamnesis |= fragment instanceof AnamnesisMainFragment;
                hasEmployeeSelfTT |= fragment instanceof EmployeeSelfTTMainFragment;
                hasAccount |= fragment instanceof AccountMainFragment;
                hasSettings |= fragment instanceof SettingsMainFragment;
            }
        }

        // Logout, update-available, user, location and kiosk have no branch, and a section whose
        // fragment is already shown is skipped. In those cases fragment stays null and nothing is
        // replaced.
        MainFragment fragment = null;
        if (!hasDashboard && navigateTo == Section.DASHBOARD) {
            fragment = DashboardFragment.newInstance();
        } else if (!hasMessaging && navigateTo == Section.MESSAGING) {
            fragment = MessagingMainFragment.newInstance();
        } else if (!hasAttendances && navigateTo == Section.ATTENDANCES) {
            fragment = AttendancesFragment.newInstance(sSelectedMenuItemClassId, sSelectedDate);
        } else if (!hasDiary && navigateTo == Section.DIARY) {
            fragment = DiaryFragment.newInstance(sSelectedMenuItemClassId, sSelectedDate);
        } else if (!hasMedia && navigateTo == Section.MEDIA) {
            fragment = MediaMainFragment.newInstance(sSelectedMenuItemClassId);
        } else if (!hasObservations && navigateTo == Section.OBSERVATIONS) {
            fragment = ObsMainFragment.newInstance(sSelectedMenuItemClassId);
        } else if (!hasAbsenceAlert && navigateTo == Section.ABSENCE_ALERT) {
            fragment = AbsenceAlertMainFragment.newInstance(sSelectedMenuItemClassId);
        } else if (!hasAnamnesis && navigateTo == Section.ANAMNESIS) {
            fragment = AnamnesisMainFragment.newInstance(sSelectedMenuItemClassId, sSelectedDate);
        } else if (!hasEmployeeSelfTT && navigateTo == Section.EMPLOYEE_SELF_TT) {
            fragment = EmployeeSelfTTMainFragment.newInstance();
        } else if (!hasAccount && navigateTo == Section.ACCOUNT) {
            fragment = AccountMainFragment.newInstance();
        } else if (!hasSettings && navigateTo == Section.SETTINGS) {
            fragment = SettingsMainFragment.newInstance();
        }

        // Runs even when no fragment is created, so the drawer check follows the selected section.
        updateDrawerSelection();

        if (fragment != null) {
            try {
                // The replacement is applied even after the activity state has been saved, so the
                // shown fragment always follows the static selection.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private boolean updateDrawerSelection() {
        CustomerMainMenuItem item = null;

        for (int a = 0; a < sMenuItemMap.size(); a++) {
            item = sMenuItemMap.valueAt(a);

            if (sSelectedMenuItemSection != null && item != null && (sSelectedMenuItemSection == item.getSection())) {
                if (isClassSection(sSelectedMenuItemSection)) {
                    if (sSelectedMenuItemClassId != null && item.getClassId() != null && sSelectedMenuItemClassId.compareTo(item.getClassId()) == 0) {
                        item.getItem().setCheckable(true);
                        item.getItem().setChecked(true);

                        return true;
                    }
                } else {
                    item.getItem().setCheckable(true);
                    item.getItem().setChecked(true);

                    return true;
                }
            } else {
                if (item != null && item.getItem().isCheckable() && item.getItem().isChecked()) {
                    item.getItem().setChecked(false);
                }
            }
        }
        return false;
    }

    private static boolean isClassSection(Section section) {
        return section == Section.ATTENDANCES || section == Section.DIARY || section == Section.MEDIA || section == Section.OBSERVATIONS || section == Section.ABSENCE_ALERT || section == Section.ANAMNESIS;
    }

    private static boolean isSameId(String id1, String id2) {
        return (id1 == null && id2 == null) || (id1 != null && id2 != null && id1.compareTo(id2) == 0);
    }

    //-----------------------------------------------------------------------------------
    private String getCurrentLocationName() {
        Map<String, Object> locationData = sLocationData;
        if (locationData != null && locationData.get("name") instanceof String) {
            return FormatUtils.printLocationName((String) locationData.get("name"));
        }
        return "";
    }

    /**
     * Locations of the login that are not flagged as old, as the location choice lists them.
     */
    private static int getNumActiveLoginLocations() {
        int numLocations = 0;
        try {
            JSONArray locationsArray = new JSONArray(PreferenceUtils.getStringValue(R.string.preference_login_locations));
            for (int i = 0; i < locationsArray.length(); i++) {
                JSONObject location = locationsArray.optJSONObject(i);
                if (location != null && !location.optBoolean("old", false)) {
                    numLocations++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return numLocations;
    }

    private static String getClassIdOfKid(String kidId) {
        List<Map<String, Object>> classListData = sClassListData;
        if (kidId == null || classListData == null) {
            return null;
        }

        for (Map<String, Object> classData : classListData) {
            if (getKidIdsOfClass(classData).contains(kidId)) {
                return (String) classData.get("id");
            }
        }
        return null;
    }

    private static List<String> getKidIdsOfClass(Map<String, Object> classData) {
        List<String> kidIdList = new ArrayList<>();
        if (classData != null && classData.get("kids") instanceof List) {
            for (Object classKidData : (List) classData.get("kids")) {
                if (classKidData instanceof Map && ((Map) classKidData).get("kid") instanceof String) {
                    kidIdList.add((String) ((Map) classKidData).get("kid"));
                }
            }
        }
        return kidIdList;
    }

    //-----------------------------------------------------------------------------------
    // Shared data: rebuild and notify the fragments
    //-----------------------------------------------------------------------------------
    /**
     * sKidInfoList holds the kids of the selected class, each with its attendances
     * ([id, inDate, inAdult, inManual, outDate, outAdult, outManual], flags "1" or "0") and its
     * justifications for the selected date. Called from the live-query thread and from the UI
     * thread, so the rebuild is serialized.
     */
    private void updateKidsOfSelectedClass() {
        final List<KidInfo> kidInfoList;

        synchronized (MainActivity.class) {
            kidInfoList = new ArrayList<>();

            Map<String, Object> classData = null;
            List<Map<String, Object>> classListData = sClassListData;
            if (sSelectedMenuItemClassId != null && classListData != null) {
                for (Map<String, Object> data : classListData) {
                    if (sSelectedMenuItemClassId.equals(data.get("id"))) {
                        classData = data;
                    }
                }
            }

            List<Map<String, Object>> kidsData = sKidsData;
            List<Map<String, Object>> kidAttendancesData = sKidAttendancesData;
            List<Map<String, Object>> kidJustificationsData = sKidJustificationsData;

            if (classData != null && kidsData != null) {
                List<String> classKidIdList = getKidIdsOfClass(classData);

                for (Map<String, Object> kidData : kidsData) {
                    String kidId = (String) kidData.get("id");
                    if (kidId == null || !classKidIdList.contains(kidId)) {
                        continue;
                    }

                    List<List<String>> attendances = new ArrayList<>();
                    if (kidAttendancesData != null) {
                        for (Map<String, Object> attendance : kidAttendancesData) {
                            if (kidId.equals(attendance.get("kid"))) {
                                attendances.add(new ArrayList<>(Arrays.asList(
                                        toStringOrNull(attendance.get("attendanceId")),
                                        toStringOrNull(attendance.get("inDate")),
                                        toStringOrNull(attendance.get("inAdult")),
                                        Boolean.TRUE.equals(attendance.get("inManual")) ? "1" : "0",
                                        toStringOrNull(attendance.get("outDate")),
                                        toStringOrNull(attendance.get("outAdult")),
                                        Boolean.TRUE.equals(attendance.get("outManual")) ? "1" : "0")));
                            }
                        }
                    }

                    List<Map<String, Object>> justifications = new ArrayList<>();
                    if (kidJustificationsData != null) {
                        for (Map<String, Object> justification : kidJustificationsData) {
                            if (kidId.equals(justification.get("kid"))) {
                                justifications.add(justification);
                            }
                        }
                    }

                    KidInfo kidInfo = new KidInfo(kidData);
                    kidInfo.setKidAttendances(attendances);
                    kidInfo.setKidJustifications(justifications);
                    kidInfo.setKidPresent(KidUtils.isPresent(attendances, sPrefsInfo));
                    kidInfoList.add(kidInfo);
                }
            }

            KidUtils.sortListByName(kidInfoList);
            sKidInfoList = kidInfoList;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onKidsOfSelectedClassChanged(kidInfoList);
            }
        });
    }

    private static String toStringOrNull(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * Prefs merge the location over the customer; the subscription and the metrics come from the
     * customer document.
     */
    private void updateCustomerAndLocationData() {
        final Map<String, Object> customerData = sCustomerData;
        final Map<String, Object> locationData = sLocationData;

        sSubscriptionInfo = new SubscriptionInfo(customerData);
        sMetricsInfo = new MetricsInfo(customerData != null && customerData.get("metrics") instanceof Map ? (Map<String, Object>) customerData.get("metrics") : null);
        // PrefsInfo writes the customer defaults into the location prefs map it is given, so it
        // gets copies and the shared maps stay as read.
        sPrefsInfo = new PrefsInfo(copyPrefsMaps(customerData), copyPrefsMaps(locationData));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSubscriptionChanged(sSubscriptionInfo);
                onMetricsChanged(sMetricsInfo);
                onPreferencesChanged(sPrefsInfo);
                refreshDrawerMenu(false);
            }
        });

        // Presence may depend on the real-time prefs.
        updateKidsOfSelectedClass();
    }

    private static Map<String, Object> copyPrefsMaps(Map<String, Object> data) {
        if (data == null) {
            return null;
        }

        Map<String, Object> copy = new HashMap<>(data);
        if (data.get("prefs") instanceof Map) {
            copy.put("prefs", new HashMap<>((Map<String, Object>) data.get("prefs")));
        }
        return copy;
    }

    private void onCurrentUserChanged(AdultInfo adult) {
        LogUtils.e("FOR_FRAGMENT", "call onCurrentUserChanged...");

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onCurrentUserChanged(adult);
            }
        }
    }

    private void onClassesOfCurrentUserChanged(List<Map<String, Object>> classes) {
        LogUtils.e("FOR_FRAGMENT", "call onClassesOfCurrentUserChanged...");

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onClassesOfCurrentUserChanged(classes);
            }
        }
    }

    private void onKidsOfSelectedClassChanged(List<KidInfo> kids) {
        LogUtils.e("FOR_FRAGMENT", "call onKidsOfSelectedClassChanged...");

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onKidsOfSelectedClassChanged(kids);
            }
        }
    }

    private void onMetricsChanged(MetricsInfo metricsInfo) {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onMetricsChanged(metricsInfo);
            }
        }
    }

    private void onPreferencesChanged(PrefsInfo prefsInfo) {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onPreferencesChanged(prefsInfo);
            }
        }
    }

    private void onSubscriptionChanged(SubscriptionInfo subscriptionInfo) {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onSubscriptionChanged(subscriptionInfo);
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // Live queries
    //-----------------------------------------------------------------------------------
    private void startLQ_all() {
        startLQ_currentUser();
        startLQ_customer();
        startLQ_location();
        startLQ_classes();
        startLQ_kids();
        startLQ_kidAttendances();
        startLQ_kidJustifications();
    }

    private void stopLQ_all() {
        DatabaseUtils.stopLiveQuery(mCurrentUserLQ, mCurrentUserLQToken);
        DatabaseUtils.stopLiveQuery(mCustomerLQ, mCustomerLQToken);
        DatabaseUtils.stopLiveQuery(mLocationLQ, mLocationLQToken);
        DatabaseUtils.stopLiveQuery(mClassesLQ, mClassesLQToken);
        DatabaseUtils.stopLiveQuery(mKidsLQ, mKidsLQToken);
        DatabaseUtils.stopLiveQuery(mKidAttendancesLQ, mKidAttendancesLQToken);
        DatabaseUtils.stopLiveQuery(mKidJustificationsLQ, mKidJustificationsLQToken);
    }

    //====currentUser
    private void startLQ_currentUser() {
        // The previous query and listener are stopped first, so a restart (user or location
        // change) never leaves two listeners feeding the same static fields.
        DatabaseUtils.stopLiveQuery(mCurrentUserLQ, mCurrentUserLQToken);

        final Database database = DatabaseUtils.getDatabase();
        final String userId = App.getCurrentUserId();
        if (database == null || userId == null) {
            return;
        }
        final String databaseName = database.getName();

        mCurrentUserLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Meta.id.equalTo(Expression.string(userId))
                        .and(Expression.property("type").equalTo(Expression.string("adult"))));
        mCurrentUserLQToken = mCurrentUserLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                List<Map<String, Object>> listMap = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "adult", databaseName);

                // The employee who signed in is read again with every change, so both adults and
                // their policies always belong to the current location.
                final AdultInfo currentUserInfo = listMap.isEmpty() ? null : new AdultInfo(listMap.get(0));
                String loginUserId = App.getLoginUserId();
                AdultInfo loginUserInfo = currentUserInfo;
                if (loginUserId != null && !loginUserId.equals(userId)) {
                    Map<String, Object> loginUserData = DatabaseQuery.employeeById_mainData(loginUserId);
                    loginUserInfo = loginUserData != null ? new AdultInfo(loginUserData) : null;
                }

                sCurrentUserInfo = currentUserInfo;
                sAdultGroupPolicy = currentUserInfo != null ? currentUserInfo.getGroupPolicy() : new GroupPolicyUtils.GroupPolicyInfo();
                sLoginUserInfo = loginUserInfo;
                sLoginUserGroupPolicy = loginUserInfo != null ? loginUserInfo.getGroupPolicy() : new GroupPolicyUtils.GroupPolicyInfo();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCurrentUserChanged(currentUserInfo);
                        refreshDrawerMenu(false);
                    }
                });
            }
        });

        DatabaseUtils.startLiveQuery(mCurrentUserLQ);
    }

    //====customer
    private void startLQ_customer() {
        DatabaseUtils.stopLiveQuery(mCustomerLQ, mCustomerLQToken);

        final Database database = DatabaseUtils.getDatabase();
        final String customerCode = DatabaseUtils.getCurrentCustomerCode();
        if (database == null || customerCode == null) {
            return;
        }
        final String databaseName = database.getName();

        mCustomerLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string("customer"))
                        .and(Expression.property("code").equalTo(Expression.string(customerCode.toUpperCase()))));
        mCustomerLQToken = mCustomerLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                List<Map<String, Object>> listMap = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "customer", databaseName);
                sCustomerData = listMap.isEmpty() ? null : listMap.get(0);

                updateCustomerAndLocationData();
            }
        });

        DatabaseUtils.startLiveQuery(mCustomerLQ);
    }

    //====location
    private void startLQ_location() {
        DatabaseUtils.stopLiveQuery(mLocationLQ, mLocationLQToken);

        final Database database = DatabaseUtils.getDatabase();
        final String locationId = DatabaseUtils.getCurrentLocationId();
        if (database == null || locationId == null || locationId.isEmpty()) {
            return;
        }
        final String databaseName = database.getName();

        mLocationLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Meta.id.equalTo(Expression.string(locationId)));
        mLocationLQToken = mLocationLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                List<Map<String, Object>> listMap = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "location", databaseName);
                sLocationData = listMap.isEmpty() ? null : listMap.get(0);

                updateCustomerAndLocationData();
            }
        });

        DatabaseUtils.startLiveQuery(mLocationLQ);
    }

    //====classes
    private void startLQ_classes() {
        DatabaseUtils.stopLiveQuery(mClassesLQ, mClassesLQToken);

        final Database database = DatabaseUtils.getDatabase();
        if (database == null) {
            return;
        }
        final String databaseName = database.getName();

        mClassesLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string("class")));
        mClassesLQToken = mClassesLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                // Only the classes running today are offered: a missing or unreadable start or
                // stop date does not limit the class.
                Date today = FormatUtils.getCurrentDate();
                final List<Map<String, Object>> classListData = new ArrayList<>();
                for (Map<String, Object> classData : DatabaseQueryUtils.returnListMap_allData(change.getResults(), "class", databaseName)) {
                    Date dateStart = classData.get("dateStart") instanceof String ? FormatUtils.getDateFromString_yyyyMMdd((String) classData.get("dateStart")) : null;
                    Date dateStop = classData.get("dateStop") instanceof String ? FormatUtils.getDateFromString_yyyyMMdd((String) classData.get("dateStop")) : null;

                    if ((dateStart == null || FormatUtils.getDate(dateStart).compareTo(today) <= 0) &&
                            (dateStop == null || FormatUtils.getDate(dateStop).compareTo(today) >= 0)) {
                        classListData.add(classData);
                    }
                }

                Collections.sort(classListData, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> class1, Map<String, Object> class2) {
                        String name1 = class1.get("name") instanceof String ? (String) class1.get("name") : "";
                        String name2 = class2.get("name") instanceof String ? (String) class2.get("name") : "";
                        return name1.compareToIgnoreCase(name2);
                    }
                });

                sClassListData = classListData;
                sClassListCompleted = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onClassesOfCurrentUserChanged(classListData);
                        refreshDrawerMenu(false);
                    }
                });

                // The class's kid list may have changed.
                updateKidsOfSelectedClass();
            }
        });

        DatabaseUtils.startLiveQuery(mClassesLQ);
    }

    //====kids
    private void startLQ_kids() {
        DatabaseUtils.stopLiveQuery(mKidsLQ, mKidsLQToken);

        final Database database = DatabaseUtils.getDatabase();
        if (database == null) {
            return;
        }
        final String databaseName = database.getName();

        mKidsLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string("kid")));
        mKidsLQToken = mKidsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                sKidsData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "kid", databaseName);

                updateKidsOfSelectedClass();
            }
        });

        DatabaseUtils.startLiveQuery(mKidsLQ);
    }

    //====kidAttendances
    private void startLQ_kidAttendances() {
        DatabaseUtils.stopLiveQuery(mKidAttendancesLQ, mKidAttendancesLQToken);

        final Database database = DatabaseUtils.getDatabase();
        if (database == null || sSelectedDate == null) {
            return;
        }

        // The window is the half-open range [selected day, next day) on the stored string dates.
        Date selectedDay = FormatUtils.getDate(sSelectedDate);
        String dateStart = FormatUtils.getISO8601_yyyyMMdd(selectedDay);
        String dateStop = FormatUtils.getISO8601_yyyyMMdd(DateUtils.addDays(selectedDay, 1));

        mKidAttendancesLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id).as("attendanceId")
                        , SelectResult.property("kid")
                        , SelectResult.property("inDate")
                        , SelectResult.property("inAdult")
                        , SelectResult.property("inManual")
                        , SelectResult.property("outDate")
                        , SelectResult.property("outAdult")
                        , SelectResult.property("outManual")
                )
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string("attendanceKid"))
                        .and(Expression.property("inDate").greaterThanOrEqualTo(Expression.string(dateStart)))
                        .and(Expression.property("inDate").lessThan(Expression.string(dateStop))));
        mKidAttendancesLQToken = mKidAttendancesLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                sKidAttendancesData = DatabaseQueryUtils.returnListMap_customData(change.getResults(), "attendanceKid");

                updateKidsOfSelectedClass();
            }
        });

        DatabaseUtils.startLiveQuery(mKidAttendancesLQ);
    }

    //====kidJustifications
    private void startLQ_kidJustifications() {
        DatabaseUtils.stopLiveQuery(mKidJustificationsLQ, mKidJustificationsLQToken);

        final Database database = DatabaseUtils.getDatabase();
        if (database == null || sSelectedDate == null) {
            return;
        }
        final String databaseName = database.getName();

        // Justifications carry the day only, in the same form AttendancesUtils writes it.
        mKidJustificationsLQ = QueryBuilder
                .select(SelectResult.expression(Meta.id), SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("type").equalTo(Expression.string("attendanceKidJ"))
                        .and(Expression.property("date").equalTo(Expression.string(FormatUtils.getISO8601_yyyyMMdd(sSelectedDate)))));
        mKidJustificationsLQToken = mKidJustificationsLQ.addChangeListener(App.getQueryChangedExecutor(), new QueryChangeListener() {
            @Override
            public void changed(QueryChange change) {
                sKidJustificationsData = DatabaseQueryUtils.returnListMap_allData(change.getResults(), "attendanceKidJ", databaseName);

                updateKidsOfSelectedClass();
            }
        });

        DatabaseUtils.startLiveQuery(mKidJustificationsLQ);
    }
}
