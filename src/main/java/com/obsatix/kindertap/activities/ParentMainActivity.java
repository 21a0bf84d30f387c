/*
 * Runs the parent side of the app: a navigation-drawer screen whose menu is rebuilt from cached
 * adult, kids and locations JSON, with one content fragment swapped in for the selected section.
 * onCreate loads the caches and calls onLogin, which builds the menu, starts a one-minute
 * background timer and opens the web socket. onResume applies notification targets, may reset the
 * selected date, then rebuilds the menu. The timer and the two AsyncTasks refresh the caches,
 * rebuild the menu and pass the new data to attached MainFragment instances. Selection state
 * (section, kid, date, menu map) is kept in static fields, so it outlives a single activity
 * instance until resetSavedData clears it.
 */
package com.obsatix.kindertap.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.ParentMainMenuItem;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.fragments.MessagingMainFragment;
import com.obsatix.kindertap.fragments.ParentAbsencesMainFragment;
import com.obsatix.kindertap.fragments.ParentAccountMainFragment;
import com.obsatix.kindertap.fragments.ParentAnamnesisMainFragment;
import com.obsatix.kindertap.fragments.ParentCalendarMainFragment;
import com.obsatix.kindertap.fragments.ParentDashboardFragment;
import com.obsatix.kindertap.fragments.ParentDiaryMainFragment;
import com.obsatix.kindertap.fragments.ParentDownloadMainFragment;
import com.obsatix.kindertap.fragments.ParentMediaMainFragment;
import com.obsatix.kindertap.fragments.ParentPaymentDeadlinesMainFragment;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.services.MessagingReadStatus;
import com.obsatix.kindertap.utils.AppUtils;
import com.obsatix.kindertap.utils.ControlUtils;
import com.obsatix.kindertap.utils.FirebaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.GenderUtils;
import com.obsatix.kindertap.utils.GoogleAnalyticsUtils;
import com.obsatix.kindertap.utils.LogUtils;
import com.obsatix.kindertap.utils.MediaUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.ParentAppUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.RequestResult;
import com.obsatix.kindertap.utils.RequestUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener and as a MessagingReadStatus listener. The listener is
 * registered in onCreate and removed in onDestroy.
 */
public class ParentMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MessagingReadStatus.OnReadStatusChangeListener {

    //-----------------------------------------------------------------------------------
    private static final String TAG = "ParentMainActivity";

    /**
     * The timer waits 5 s before its first tick. Both timer values are multiplied by 1000 to get
     * the milliseconds that Timer expects.
     */
    private static final int TIMER_BACKGROUND_DELAY_SEC = 5;
    /**
     * Gap between timer ticks: 60 * 1000 = 60000 ms.
     */
    private static final int TIMER_BACKGROUND_PERIOD_SEC = 60;
    /**
     * 180 minutes. attemptRequestAdult converts this to 180 * 60 * 1000 = 10,800,000 ms, which
     * still fits in an int.
     */
    private static final int UPDATE_ADULT_DATA_AFTER_MINUTES = 3 * 60;
    /**
     * Same 180-minute staleness threshold, used by attemptRequestLocations for the cached
     * locations.
     */
    private static final int UPDATE_LOCATIONS_DATA_AFTER_MINUTES = 3 * 60;
    /**
     * onResume compares this with the whole minutes since the last onPause. A pause of this length
     * or longer brings the selected date back to today.
     */
    private static final int MINUTES_OF_PAUSE_TO_RESTORE_CURRENT_DATE = 5;

    /**
     * When this intent extra is true, onCreate clears the static selection state and forces a
     * refresh of the adult data.
     */
    public static final String EXTRA_RESET_DATA = "resetData";

    //-----------------------------------------------------------------------------------
    public enum Section {
        /**
         * The drawer entries. Kid-bound sections (DIARY, MEDIA, DOWNLOAD, ABSENCES, ANAMNESIS) are
         * matched on section plus kid id, and the others on section alone.
         */
        DASHBOARD,
        MESSAGING,
        CALENDAR,
        PAYMENT_DEADLINES,
        /**
         * Opens the store listing instead of showing a fragment. The menu adds it only when a
         * newer version is recorded in preferences.
         */
        UPDATE_AVAILABLE,
        DIARY,
        MEDIA,
        DOWNLOAD,
        ABSENCES,
        ANAMNESIS,
        ACCOUNT,
        SETTINGS,
        /**
         * Runs ParentAppUtils.onLogout and shows no fragment.
         */
        LOGOUT
    }

    /**
     * Cached adult profile, read from ParentAppUtils in loadUser. It is null until loaded and is
     * used to fill the drawer header.
     */
    public JSONObject sUser = null;
    /**
     * Cached kids array. Each entry becomes a collapsible group in the drawer when at least one
     * kid feature is allowed.
     */
    public JSONArray sKids = null;
    /**
     * Cached locations array. setDrawerMenu scans it for the "fees" module to decide whether the
     * payment-deadlines item is shown.
     */
    public JSONArray sLocations = null;

    //-----------------------------------------------------------------------------------
    private ActionBarDrawerToggle mToggle;
    /**
     * Its menu is cleared and rebuilt on every setDrawerMenu call.
     */
    private NavigationView mNavigationView;

    /**
     * The three header views are filled from sUser in setDrawerMenu, with placeholders when no
     * user is cached.
     */
    private ImageView mHeaderImage;
    private TextView mHeaderUser;
    private TextView mHeaderUserDescription;

    /**
     * Non-null exactly while the background services run, so enabledTimer_backgroundServices uses
     * it as its on/off flag.
     */
    private Timer mTimerBackground;
    /**
     * Non-null while an adult request is in flight. attemptRequestAdult returns early while it is
     * set, and onPostExecute or onCancelled clear it.
     */
    private RequestAdultTask mRequestAdultTask = null;

    /**
     * Same in-flight guard for the locations request.
     */
    private RequestLocationsTask mRequestLocationsTask = null;

    //-----------------------------------------------------------------------------------
    private static boolean sIsCurrentActivity = false;
    /**
     * Maps each drawer MenuItem id to its ParentMainMenuItem wrapper. setDrawerMenu replaces it on
     * each rebuild and reads the previous map to keep each kid group's collapse state.
     */
    private static SparseArrayCompat<ParentMainMenuItem> sMenuItemMap = new SparseArrayCompat<>();
    /**
     * The selected section. Being static, it survives activity recreation and is reset to
     * DASHBOARD by resetSavedData or when the selected item disappears from a rebuilt menu.
     */
    private static Section sSelectedMenuItemSection = Section.DASHBOARD;
    /**
     * Kid id of the selected kid-bound item, or null for general sections. It is only changed
     * through setSelectedKidId, so each change is logged.
     */
    private static String sSelectedMenuItemKidId = null;
    /**
     * Date shown by the diary and media fragments. It starts as the class-load time and is
     * replaced by setDate or resetSavedData.
     */
    private static Date sSelectedDate = new Date();

    /**
     * True only between onResume (when it completes) and onPause. Other code uses it to avoid
     * launching screens while this activity is not in front.
     */
    public static boolean isCurrentActivity() {
        return sIsCurrentActivity;
    }

    /**
     * Returns null while the activity is not resumed, so callers cannot act on a section that is
     * not on screen.
     */
    public static Section getCurrentSection() {
        return isCurrentActivity() ? sSelectedMenuItemSection : null;
    }

    public static Date getCurrentDate() {
        return sSelectedDate;
    }

    /**
     * The kid id is reported only for kid-bound sections. A leftover id from an earlier kid
     * section yields null once a general section is selected.
     */
    public static String getCurrentKidId() {
        if (sSelectedMenuItemKidId != null &&
                (sSelectedMenuItemSection == Section.DIARY || sSelectedMenuItemSection == Section.MEDIA || sSelectedMenuItemSection == Section.DOWNLOAD || sSelectedMenuItemSection == Section.ABSENCES || sSelectedMenuItemSection == Section.ANAMNESIS)) {
            return sSelectedMenuItemKidId;
        } else {
            return null;
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The timer is stopped and the listener removed so nothing calls back into this destroyed
        // instance.
        LogUtils.e(TAG, "onDestroy");

        super.onDestroy();

        // Without this, the TimerTask keeps ticking and posting UI work to this activity after it
        // is gone.
        enabledTimer_backgroundServices(false);
        // The singleton would otherwise keep this activity registered and call setDrawerMenu on
        // it.
        MessagingReadStatus.getInstance().removeOnReadStatusChangeListener(this);
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logged size shows whether the static menu map survived from an earlier instance.
        LogUtils.e(TAG, "onCreate " + sMenuItemMap.size());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.parent_activity_main);

        // Reset path: the static selection state is cleared and an adult refresh is forced. The
        // request is asynchronous, and its result rebuilds the menu later.
        if (getIntent().getBooleanExtra(EXTRA_RESET_DATA, false)) {
            LogUtils.e(TAG, "onCreate - Reset data");

            // Clearing the flag on the same intent stops a later onCreate that reads this intent
            // from resetting again.
            getIntent().putExtra(EXTRA_RESET_DATA, false);

            // Must run before onLogin below, so the menu is built against DASHBOARD and no kid.
            resetSavedData();
            attemptRequestAdult(true);
        }

        // 1) Activate Drawer Base Layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Empty title, so the toolbar shows only the drawer toggle and actions.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binds the drawer to the toolbar's navigation icon, using the two strings for
        // accessibility.
        mToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // syncState aligns the icon with the drawer's current open or closed state.
        drawer.setDrawerListener(mToggle);
        mToggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps go to onNavigationItemSelected.
        mNavigationView.setNavigationItemSelectedListener(this);

        // Header index 0 holds the image, name and email views that setDrawerMenu fills.
        View headerLayout = mNavigationView.getHeaderView(0);

        mHeaderImage = headerLayout.findViewById(R.id.header_image);
        mHeaderUser = headerLayout.findViewById(R.id.header_user);
        mHeaderUserDescription = headerLayout.findViewById(R.id.header_user_description);

        // 2) Set the MessagingReadStatus listener
        MessagingReadStatus.getInstance().addOnReadStatusChangeListener(this);

        // 3) Load cached user, kids and locations
        loadUser();
        // Kids and locations are read from preferences caches only. Network refreshes come later
        // from the timer.
        loadKids();
        loadLocations();

        // 4) Force USER-INTERFACE Setup.. For login
        onLogin();
    }

    /**
     * Rebuilds the menu so the messaging badge follows the new read state. The forced flag is not
     * used, and false keeps the current fragment.
     */
    @Override
    public void onReadStatusChanged(boolean forced) {
        setDrawerMenu(false);
    }

    /**
     * Reads only the preferences cache. RequestAdultTask refreshes that cache before calling this.
     */
    private void loadUser() {
        sUser = ParentAppUtils.getAdultData();
    }

    private void loadKids() {
        sKids = ParentAppUtils.getAllKids();
    }

    private void loadLocations() {
        sLocations = ParentAppUtils.getLocations();
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // The order of the steps matters: notification targets are applied before the menu
        // rebuild, and sIsCurrentActivity is set last.
        LogUtils.e(TAG, "onResume");

        super.onResume();

        // An expired password sends the user to the change-credentials screen. The early return
        // skips the rest, so sIsCurrentActivity stays false.
        if (ParentAppUtils.isPasswordExpired()) {
            startChangeCredentialsActivity();
            return;
        }

        // Clears pending notifications, since the user is now in the app.
        NotificationUtils.cancelAllNotification(true);

        // The token renewal runs after a delay and is posted to the UI thread.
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

        // Sends the push token after its own delay. This call is made directly in the delay
        // callback, without runOnUiThread.
        AppUtils.delay(FirebaseUtils.TOKEN_SEND_ON_MAIN_ACTIVITY_RESUME_WITH_DELAY_MS, new AppUtils.DelayCallback() {
            @Override
            public void afterDelay() {
                FirebaseUtils.attemptSendToken(getApplicationContext());
            }
        });

        // A pending notification date takes priority over the pause-based reset. The date is set
        // only when its day differs from the selected day, and setDate(false) pushes it to the
        // attached fragments.
        if (NotificationUtils.needGoToDate() != null) {
            // Se ho una notifica d'interesse ho solo la data
            if (sSelectedDate == null || FormatUtils.getDate(sSelectedDate).compareTo(NotificationUtils.needGoToDate()) != 0) {
                LogUtils.e(TAG, "reset selected date to date of tapped notification");

                setDate(NotificationUtils.needGoToDate(), false);
            }
        } else {
            // Written in onPause. It is null if the activity has never paused.
            Date lastPauseAt = PreferenceUtils.getDateValue(R.string.preference_parent_main_activity_last_pause_at);

            // Whole minutes of pause, truncated by integer division. For example, 299,999 ms /
            // 60,000 = 4, so no reset, while 300,000 ms gives 5 and a reset. A null value also
            // resets.
            if (lastPauseAt == null || ((FormatUtils.getCurrentDateTime().getTime() - lastPauseAt.getTime()) / (60 * 1000)) >= MINUTES_OF_PAUSE_TO_RESTORE_CURRENT_DATE) {
                if (sSelectedDate == null || FormatUtils.getDate(sSelectedDate).compareTo(FormatUtils.getCurrentDate()) != 0) {
                    LogUtils.e(TAG, "reset selected date");

                    setDate(FormatUtils.getCurrentDate(), false);

                    // The toast explains the jump only in the date-based diary and media sections.
                    if (sSelectedMenuItemSection == Section.DIARY || sSelectedMenuItemSection == Section.MEDIA) {
                        AppUtils.showToast(this, getString(R.string.parent_main_activity_restore_current_date_msg));
                    }
                }
            }
        }

        // True when the selected kid and the notification's kid differ, including when just one of
        // them is null. If the selected id is set and the notification kid is null, the second
        // clause short-circuits, so compareTo never receives null. For example, "A" vs null gives
        // true, and "A" vs "A" gives false.
        boolean needSetKidId = (sSelectedMenuItemKidId == null && NotificationUtils.needGoToKid() != null) || (sSelectedMenuItemKidId != null && NotificationUtils.needGoToKid() == null) || (sSelectedMenuItemKidId != null && sSelectedMenuItemKidId.compareTo(NotificationUtils.needGoToKid()) != 0);

        // Only the first matching notification target is applied. Diary, media, anamnesis and
        // documents also navigate when only the kid differs, while messaging, calendar and payment
        // deadlines navigate only when the section differs. The kid falls back to the current
        // selection.
        if (NotificationUtils.needGoToDiary() && (sSelectedMenuItemSection != Section.DIARY || needSetKidId)) {
            LogUtils.e(TAG, "onResume - needGoToDiary");

            goToSection(Section.DIARY, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToMedia() && (sSelectedMenuItemSection != Section.MEDIA || needSetKidId)) {
            LogUtils.e(TAG, "onResume - needGoToMedia");

            goToSection(Section.MEDIA, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToMessaging() && sSelectedMenuItemSection != Section.MESSAGING) {
            LogUtils.e(TAG, "onResume - needGoToMessaging");

            goToSection(Section.MESSAGING, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToCalendar() && sSelectedMenuItemSection != Section.CALENDAR) {
            LogUtils.e(TAG, "onResume - needGoToCalendar");

            goToSection(Section.CALENDAR, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToPaymentDeadlines() && sSelectedMenuItemSection != Section.PAYMENT_DEADLINES) {
            LogUtils.e(TAG, "onResume - needGoToPaymentDeadline");

            goToSection(Section.PAYMENT_DEADLINES, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToAnamnesis() && (sSelectedMenuItemSection != Section.ANAMNESIS || needSetKidId)) {
            LogUtils.e(TAG, "onResume - needGoToAnamnesis");

            goToSection(Section.ANAMNESIS, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        } else if (NotificationUtils.needGoToDocument() && (sSelectedMenuItemSection != Section.DOWNLOAD || needSetKidId)) {
            LogUtils.e(TAG, "onResume - needGoToDocument");

            goToSection(Section.DOWNLOAD, NotificationUtils.needGoToKid() != null ? NotificationUtils.needGoToKid() : sSelectedMenuItemKidId);
        }

        // Reloads the cached user, which a refresh may have changed while paused, and rebuilds the
        // menu without forcing navigation.
        loadUser();
        setDrawerMenu(false);

        // Set after any navigation above, so code that checks isCurrentActivity sees true only
        // once resume work is done.
        sIsCurrentActivity = true;
        LogUtils.e("sIsCurrentActivity onResume", sIsCurrentActivity ? "TRUE" : "FALSE");
    }

    @Override
    protected void onPause() {
        LogUtils.e(TAG, "onPause");

        // Clearing the flag first stops timer ticks from launching the change-credentials screen
        // while paused.
        super.onPause();

        sIsCurrentActivity = false;
        LogUtils.e("sIsCurrentActivity onPause", sIsCurrentActivity ? "TRUE" : "FALSE");

        // onResume reads this timestamp to measure the pause length.
        PreferenceUtils.setDateValue(R.string.preference_parent_main_activity_last_pause_at, FormatUtils.getCurrentDateTime());
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Controllo se la side-bar-menu e' aperta
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer. Otherwise it sends the user to the home screen with a
        // launcher intent, so this activity is left in the background rather than finished.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // Side-bar-menu aperta.. la chiudo
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Side bar menu chiusa.. torno alla home del dispositivo
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home intent leaves this task in place, so returning to the app resumes this
            // activity.
            startActivity(intent);
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning false leaves the tapped item unselected.
        if (sMenuItemMap == null) {
            return false;
        }

        LogUtils.e("ITEM", sMenuItemMap.indexOfKey(id) >= 0 ? ("ID=" + id) : ("indexNotFound=" + sMenuItemMap.indexOfKey(id)));

        // indexOfKey guards the lookup. Ids not in the current map, for example from a stale menu,
        // are rejected below.
        ParentMainMenuItem menuItem = sMenuItemMap.indexOfKey(id) >= 0 ? sMenuItemMap.get(id) : null;
        if (menuItem == null) {
            return false;
        }

        // A kid group header only toggles its sub-items' visibility. It returns true without
        // changing the selection or closing the drawer.
        if (menuItem.isKidGroup()) {
            // 1) COLLAPSE / EXPAND dei sub-items della lista
            menuItem.setCollapsed(!menuItem.isCollapsed());

            // 2) Modifico il rendering dei sub-items
            for (Integer itemId : menuItem.getSubItemIdList()) {
                // Sub-item ids missing from the map are skipped.
                if (sMenuItemMap.indexOfKey(itemId) >= 0) {
                    ParentMainMenuItem item2 = sMenuItemMap.get(itemId);
                    item2.getItem().setVisible(!menuItem.isCollapsed());
                }
            }

            // The drawer stays open, so the user can pick an expanded item.
            return true;
        } else if (menuItem.getSection() == Section.LOGOUT) {
            //-----------------------------------------------------------------------------------
            // Logout
            //-----------------------------------------------------------------------------------
            ParentAppUtils.onLogout(this, (App) getApplication());
        } else if (menuItem.getSection() == Section.UPDATE_AVAILABLE) {
            //-----------------------------------------------------------------------------------
            // Aggiornamenti disponibili
            //-----------------------------------------------------------------------------------
            final String appPackageName = getPackageName();

            // Tries the store app through the market scheme first. If no activity handles it, the
            // web listing URL is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            // Returns before closeDrawerMenu and leaves the section selection unchanged.
            return true;
        } else {
            //-----------------------------------------------------------------------------------
            // Sezioni cittadini
            //-----------------------------------------------------------------------------------
            Section oldSelectedMenuItemSection = sSelectedMenuItemSection;
            // The old values are kept to detect whether the selection really changed.
            String oldSelectedMenuItemKidId = sSelectedMenuItemKidId;

            // Items with a section are marked checked right away. Group headers have no section.
            if (menuItem.getSection() != null) {
                item.setCheckable(true);
                item.setChecked(true);
            }

            // The static selection is updated before navigateToFragment, which reads
            // sSelectedMenuItemKidId and sSelectedDate when creating the fragment.
            sSelectedMenuItemSection = menuItem.getSection();
            setSelectedKidId(menuItem.getKidId());

            // Navigates only when the section or kid changed, with a null-safe kid comparison. For
            // example, DIARY "A" to DIARY "B" navigates, and re-tapping the same item does
            // nothing. forced=true replaces the fragment even if one of the same type is shown, as
            // with a diary for another kid.
            if (oldSelectedMenuItemSection != sSelectedMenuItemSection || (oldSelectedMenuItemKidId == null && sSelectedMenuItemKidId != null) || (oldSelectedMenuItemKidId != null && sSelectedMenuItemKidId == null) || (oldSelectedMenuItemKidId != null && oldSelectedMenuItemKidId.compareTo(sSelectedMenuItemKidId) != 0)) {
                navigateToFragment(sSelectedMenuItemSection, true);
            }
        }

        closeDrawerMenu();

        return true;
    }

    /**
     * Exposes the drawer toggle created in onCreate.
     */
    public ActionBarDrawerToggle getToggle() {
        return mToggle;
    }

    /**
     * Applies a selection the same way a drawer tap does, without closing the drawer.
     * navigateToFragment then checks the matching menu item through updateDrawerSelection.
     */
    public void goToSection(Section section, String kidId) {
        Section oldSelectedMenuItemSection = sSelectedMenuItemSection;
        String oldSelectedMenuItemKidId = sSelectedMenuItemKidId;

        sSelectedMenuItemSection = section;
        setSelectedKidId(kidId);

        // Same change test as in onNavigationItemSelected. Null on both sides counts as unchanged.
        if (oldSelectedMenuItemSection != sSelectedMenuItemSection || (oldSelectedMenuItemKidId == null && sSelectedMenuItemKidId != null) || (oldSelectedMenuItemKidId != null && sSelectedMenuItemKidId == null) || (oldSelectedMenuItemKidId != null && oldSelectedMenuItemKidId.compareTo(sSelectedMenuItemKidId) != 0)) {
            navigateToFragment(sSelectedMenuItemSection, true);
        }
    }


    //-----------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parent_main, menu);
        // Returning true shows the inflated options menu.
        return true;
    }

    //-----------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The single setter for the static kid id.
     */
    private void setSelectedKidId(String kidId) {
        sSelectedMenuItemKidId = kidId;
        LogUtils.e(TAG, "Selected kid id: " + kidId);
    }

    /**
     * Starting when already running, or stopping when already stopped, does nothing, so repeated
     * calls are harmless.
     */
    private void enabledTimer_backgroundServices(boolean enabled) {
        LogUtils.e("TIMER-BACKGROUND-SERVICES", "set enabled=" + enabled);

        if (enabled && mTimerBackground == null) {
            LogUtils.e("TIMER-BACKGROUND-SERVICES", "ENABLED");

            mTimerBackground = new Timer();
            // The TimerTask runs on the Timer's own thread. UI work and request starts are posted
            // with runOnUiThread, while the status and messaging calls run on that thread.
            mTimerBackground.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e("TIMER-BACKGROUND-SERVICES", "tick");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each attempt starts a request only if none is in flight and the
                            // cache is older than 180 minutes.
                            attemptRequestAdult(false);
                            ParentMainActivity.this.attemptRequestLocations(false);
                        }
                    });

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
                                        setDrawerMenu(false);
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
                            // Check if auth-token is valid
                            //-----------------------------------------------------------------------------------
                            if (PreferenceUtils.getBooleanValue(R.string.preference_api_request_bad_token_boolean)) {
                                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.database_unauthorized_credentials_detected));

                                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.LOGOUT_BAD_TOKEN, GoogleAnalyticsUtils.Action.ERROR);

                                doLogout();
                            } else if (ControlUtils.versionCompare(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_app_min_version)) < 0) {
                                //-----------------------------------------------------------------------------------
                                // Check if app version is still supported
                                //-----------------------------------------------------------------------------------
                                AppUtils.showToast(App.getContext(), App.getContext().getString(R.string.login_sign_in_bad_version));

                                GoogleAnalyticsUtils.sendEventParent(GoogleAnalyticsUtils.CategoryParent.LOGOUT_BAD_VERSION, GoogleAnalyticsUtils.Action.ERROR);

                                doLogout();
                            } else if (ParentAppUtils.isPasswordExpired() && isCurrentActivity()) {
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

            // Cancel stops future ticks. Resetting to null lets a later call start a new timer.
            mTimerBackground.cancel();
            mTimerBackground = null;
        }
    }

    //-----------------------------------------------------------------------------------
    private void setDrawerMenu(boolean navigateToSelectedFragment) {
        LogUtils.e(TAG, "setDrawerMenu");

        if (sUser != null) {
            // Photo is loaded as a circle, with a placeholder chosen by the user's gender.
            MediaUtils.loadMediaCircle(this, mHeaderImage, MediaUtils.getMediaSizeSmallSquare(), sUser.optString("photo"), GenderUtils.isGenderFemale(sUser.optString("gender")) ? R.drawable.ic_placeholder_user_female : R.drawable.ic_placeholder_user_male);
            mHeaderUser.setText(ParentAppUtils.getAdultName(sUser));

            // Picks the first non-empty verified address, otherwise the last non-empty one. For
            // example, [a unverified, "" verified, b unverified] gives "b", because the empty
            // verified entry is skipped.
            JSONArray arr = sUser.optJSONArray("email");

            String text = "";

            if (arr != null) {
                // Primo indirizzo verificato, altrimenti l'ultimo non vuoto
                String fallback = "";
                boolean verifiedFound = false;

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject email = arr.optJSONObject(i);

                    if (email != null) {
                        text = email.optString("value", "");

                        if (text != null && !text.isEmpty()) {
                            if (email.optBoolean("verified", false)) {
                                verifiedFound = true;
                                break;
                            }
                            fallback = text;
                        }
                    }
                }

                // The loop leaves text set to the last entry read, which may be empty, so without
                // a verified match the fallback replaces it.
                if (!verifiedFound) {
                    text = fallback;
                }
            }

            mHeaderUserDescription.setText(text);
        } else {
            // With no cached user, the header shows the male placeholder and blank labels.
            MediaUtils.loadMediaCircle(this, mHeaderImage, MediaUtils.getMediaSizeSmallSquare(), null, R.drawable.ic_placeholder_user_male);
            mHeaderUser.setText("");
            mHeaderUserDescription.setText("");
        }

        Menu menu = mNavigationView.getMenu();

        // The previous map is kept only to copy kid-group collapse states into the new one.
        SparseArrayCompat<ParentMainMenuItem> oldMenuItemMap = sMenuItemMap;

        // The menu and map are rebuilt from scratch. General items always use ids 1, 2 and 3.
        menu.clear();
        sMenuItemMap = new SparseArrayCompat<>();

        // 1) General sections
        MenuItem itemDashboard = menu.add(R.id.nav_group_user, 1, 0, getString(R.string.menu_dashboard));
        // Each MenuItem is wrapped with its section and stored under its item id.
        // onNavigationItemSelected looks items up by that id.
        ParentMainMenuItem mainItemDashboard = ParentMainMenuItem.newInstanceGeneralItem(itemDashboard, Section.DASHBOARD);
        sMenuItemMap.put(itemDashboard.getItemId(), mainItemDashboard);

        MenuItem itemMessaging = menu.add(R.id.nav_group_user, 2, 0, getString(R.string.menu_messaging));
        ParentMainMenuItem mainItemMessaging = ParentMainMenuItem.newInstanceGeneralItem(itemMessaging, Section.MESSAGING);
        // The badge marks the messaging item when the singleton reports new messages.
        if (MessagingReadStatus.getInstance().checkForNewMessages()) {
            mainItemMessaging.addBadgeIconAsCircle(this);
        }
        sMenuItemMap.put(itemMessaging.getItemId(), mainItemMessaging);

        MenuItem itemCalendar = menu.add(R.id.nav_group_user, 3, 0, getString(R.string.menu_calendar));
        ParentMainMenuItem mainItemCalendar = ParentMainMenuItem.newInstanceGeneralItem(itemCalendar, Section.CALENDAR);
        sMenuItemMap.put(itemCalendar.getItemId(), mainItemCalendar);

        // 1.1) Controllo se almeno un asilo ha attivo il mnodulo "Quote" .... in tal caso attivo deadlines
        boolean activePaymentDeadlines = false;
        // Payment deadlines appear if any location has subscription.modules.fees set to true.
        // Missing objects count as false, and |= keeps an earlier true.
        if (sLocations != null && sLocations.length() > 0) {
            for (int i = 0; i < sLocations.length(); i++) {
                JSONObject object = sLocations.optJSONObject(i);

                if (object != null) {
                    JSONObject subs = object.optJSONObject("subscription");
                    if (subs != null) {
                        JSONObject modules = subs.optJSONObject("modules");
                        activePaymentDeadlines |= modules != null && modules.optBoolean("fees", false);
                    }
                }
            }
        }

        // Optional items and kid items take ids from 4 upward, one per item, so each id maps to a
        // single wrapper. For example, with deadlines shown, the update item gets 5 and the first
        // kid group 6.
        int nextId = 4;

        // The deadlines item is added only when at least one location enables fees.
        if (activePaymentDeadlines) {
            MenuItem itemDeadlines = menu.add(R.id.nav_group_user, nextId++, 0, getString(R.string.menu_payment_deadlines));
            ParentMainMenuItem mainItemDeadlines = ParentMainMenuItem.newInstanceGeneralItem(itemDeadlines, Section.PAYMENT_DEADLINES);
            sMenuItemMap.put(itemDeadlines.getItemId(), mainItemDeadlines);
        }

        // Se la versione che gira su questo dispositivo è inferiore all'ultima versione disponibile allora premetto
        // nel menu di primo livello l'elemento che anticipa la disponibilità di una nuova versione sullo store
        // ATTENZIONE! L'item deve essere l'ultimo tra i first-level-items!
        if (ControlUtils.versionCompare(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_app_last_version)) < 0) {
            // Added with no title. Its look comes from the action view layout, and its label is
            // passed to the wrapper.
            MenuItem itemUpdateAvailable = menu.add(R.id.nav_group_user, nextId++, 0, null);
            itemUpdateAvailable.setActionView(R.layout.nav_item_update_available);

            ParentMainMenuItem mainItemUpdateAvailable = ParentMainMenuItem.newInstanceUpdateAvailableItem(itemUpdateAvailable, Section.UPDATE_AVAILABLE, getString(R.string.menu_update_available));
            sMenuItemMap.put(itemUpdateAvailable.getItemId(), mainItemUpdateAvailable);
        }

        // 2) Kids works
        if (sKids != null && sKids.length() > 0) {
            // Null array entries are skipped.
            for (int i = 0; i < sKids.length(); i++) {
                JSONObject obj = sKids.optJSONObject(i);
                if (obj != null) {
                    String childName = ParentAppUtils.getKidName(obj);
                    String childId = obj.optString("id");

                    boolean childSubsEnableDiary = ParentAppUtils.isSubscriptionDiaryEnabled(obj);
                    boolean childEnableDiary = ParentAppUtils.isAllowedForDiary(obj);
                    boolean childEnableDownload = ParentAppUtils.isAllowedForAnyDownload(obj);
                    boolean childEnableParentAbsence = ParentAppUtils.isAllowedForAbsenceAlert(obj);
                    boolean childEnableParentJustification = ParentAppUtils.isAllowedForParentJustification(obj);
                    boolean childEnableAnamnesis = ParentAppUtils.isAllowedForAnamnesis(obj);

                    // A kid group is created only if at least one feature is allowed. The diary
                    // subscription flag alone does not count.
                    if (childEnableDiary || childEnableDownload || childEnableParentAbsence || childEnableParentJustification || childEnableAnamnesis) {
                        //-----------------------------------------------------------------------------------
                        // Calcolo l'ESPANSIONE del Children-Group
                        //-----------------------------------------------------------------------------------
                        boolean collapsed = sSelectedMenuItemKidId != null && childId.compareTo(sSelectedMenuItemKidId) != 0;

                        // A collapse state found for the same kid in the previous map overrides
                        // the default.
                        if (oldMenuItemMap != null) {
                            for (int a = 0; a < oldMenuItemMap.size(); a++) {
                                ParentMainMenuItem oldItem = oldMenuItemMap.get(a);

                                if (oldItem != null && oldItem.isKidGroup()) {
                                    if (oldItem.getKidId().compareTo(childId) == 0) {
                                        collapsed = oldItem.isCollapsed();
                                    }
                                }
                            }
                        }

                        // The local counter advances per item added. nextId takes its value only
                        // after a group is created, so skipped kids use no ids.
                        int id_counter = nextId;

                        //-----------------------------------------------------------------------------------
                        // Creo il Children-Group
                        //-----------------------------------------------------------------------------------
                        MenuItem itemChild = menu.add(R.id.nav_group_kids, id_counter++, 0, null);
                        // The header is drawn by the class-group action view layout.
                        itemChild.setActionView(R.layout.nav_item_class_group);

                        // Group wrapper for this kid. Sub-items are registered with addSubItem so
                        // its toggle can show or hide them.
                        ParentMainMenuItem mainItemChild = ParentMainMenuItem.newInstanceKidGroup(itemChild, childName, childId, collapsed);
                        sMenuItemMap.put(itemChild.getItemId(), mainItemChild);

                        // The diary needs both the subscription module and the kid's permission,
                        // while media below needs only the permission.
                        if (childSubsEnableDiary && childEnableDiary) {
                            //-----------------------------------------------------------------------------------
                            // Diario (non visualizzato se il modulo non e' abilitato)
                            //-----------------------------------------------------------------------------------
                            MenuItem itemDiary = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_diary));
                            // The sub-item starts visible only when its group is expanded, and it
                            // records the group's id as parent.
                            ParentMainMenuItem mainItemDiary = ParentMainMenuItem.newInstanceClassItem(itemDiary, Section.DIARY, childId, !collapsed, mainItemChild.getId());
                            sMenuItemMap.put(itemDiary.getItemId(), mainItemDiary);

                            // Registering the id lets a tap on the group toggle this item's
                            // visibility.
                            mainItemChild.addSubItem(itemDiary.getItemId());
                        }

                        if (childEnableDiary) {
                            //-----------------------------------------------------------------------------------
                            // Foto e Video
                            //-----------------------------------------------------------------------------------
                            MenuItem itemMedia = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_media));
                            ParentMainMenuItem mainItemMedia = ParentMainMenuItem.newInstanceClassItem(itemMedia, Section.MEDIA, childId, !collapsed, mainItemChild.getId());
                            sMenuItemMap.put(itemMedia.getItemId(), mainItemMedia);

                            mainItemChild.addSubItem(itemMedia.getItemId());
                        }

                        if (childEnableDownload) {
                            //-----------------------------------------------------------------------------------
                            // Documenti
                            //-----------------------------------------------------------------------------------
                            MenuItem itemDownload = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_download));
                            ParentMainMenuItem mainItemDownload = ParentMainMenuItem.newInstanceClassItem(itemDownload, Section.DOWNLOAD, childId, !collapsed, mainItemChild.getId());
                            sMenuItemMap.put(itemDownload.getItemId(), mainItemDownload);

                            mainItemChild.addSubItem(itemDownload.getItemId());
                        }

                        // Absences appear when either absence alerts or parent justifications are
                        // allowed.
                        if (childEnableParentAbsence || childEnableParentJustification) {
                            //-----------------------------------------------------------------------------------
                            // Assenze (se abilitate o se abilitati i permessi di assenza genitoriale)
                            //-----------------------------------------------------------------------------------
                            MenuItem itemAbsences = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_absences));
                            ParentMainMenuItem mainItemAbsences = ParentMainMenuItem.newInstanceClassItem(itemAbsences, Section.ABSENCES, childId, !collapsed, mainItemChild.getId());
                            sMenuItemMap.put(itemAbsences.getItemId(), mainItemAbsences);

                            mainItemChild.addSubItem(itemAbsences.getItemId());
                        }

                        if (childEnableAnamnesis) {
                            //-----------------------------------------------------------------------------------
                            // Anamnesi
                            //-----------------------------------------------------------------------------------
                            MenuItem itemAnamnesis = menu.add(R.id.nav_group_kids, id_counter++, 0, getString(R.string.menu_anamnesis));
                            ParentMainMenuItem mainItemAnamnesis = ParentMainMenuItem.newInstanceClassItem(itemAnamnesis, Section.ANAMNESIS, childId, !collapsed, mainItemChild.getId());
                            sMenuItemMap.put(itemAnamnesis.getItemId(), mainItemAnamnesis);

                            mainItemChild.addSubItem(itemAnamnesis.getItemId());
                        }

                        // Only reached when a group was created, so the next kid or the settings
                        // items continue after this group's ids.
                        nextId = id_counter;
                    }
                }
            }
        }

        // Settings items always come last, after all kid ids.
        int settingsId = nextId;

        // 5) Settings section
        MenuItem itemAccount = menu.add(R.id.nav_group_settings, settingsId++, 0, getString(R.string.menu_account));
        ParentMainMenuItem mainItemAccount = ParentMainMenuItem.newInstanceGeneralItem(itemAccount, Section.ACCOUNT);
        sMenuItemMap.put(itemAccount.getItemId(), mainItemAccount);

        MenuItem itemLogout = menu.add(R.id.nav_group_settings, settingsId++, 0, getString(R.string.menu_logout));
        ParentMainMenuItem mainItemLogout = ParentMainMenuItem.newInstanceGeneralItem(itemLogout, Section.LOGOUT);
        sMenuItemMap.put(itemLogout.getItemId(), mainItemLogout);

        // 6) Set SELECTED Drawer Item
        if (!updateDrawerSelection()) {
            //------------------------------------------------------------------------------------------
            // The old menu selected lost and no more present in new NavigationMenuView -> set to default
            //------------------------------------------------------------------------------------------
            sSelectedMenuItemSection = Section.DASHBOARD;
            // The previous selection no longer exists in the rebuilt menu, for example a removed
            // kid or disabled deadlines. The kid is cleared and the dashboard is shown unless a
            // dashboard fragment is already attached.
            setSelectedKidId(null);

            // 7.1) Navigatete to selected fragment
            navigateToFragment(sSelectedMenuItemSection, false);
        }

        // 7) Navigatete to selected fragment
        if (navigateToSelectedFragment) {
            // forced=false keeps an attached fragment of the selected type instead of replacing
            // it.
            navigateToFragment(sSelectedMenuItemSection, false);
        }
    }

    /**
     * Closes the drawer from the start edge.
     */
    private void closeDrawerMenu() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
    }

    //-----------------------------------------------------------------------------------
    public void setDate(Date date, boolean forced) {
        Date oldSelectedDate = sSelectedDate;
        sSelectedDate = date;

        LogUtils.e(TAG, "setDate sSelectedDate " + FormatUtils.printDate(sSelectedDate));

        oldSelectedDate.compareTo(sSelectedDate);

        if (!forced) {
            // Each attached MainFragment receives the date. Null entries and other fragment types
            // are skipped.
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

    //-----------------------------------------------------------------------------------
    private void resetSavedData() {
        sSelectedDate = FormatUtils.getCurrentDate();

        sMenuItemMap.clear();
        sSelectedMenuItemSection = Section.DASHBOARD;
        setSelectedKidId(null);
    }

    //-----------------------------------------------------------------------------------
    public void onLogin() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(App.getCurrentUserId());
        String customerCode = App.getCurrentCustomerCode();
        crashlytics.setCustomKey("customerCode", customerCode == null ? "" : customerCode);
        crashlytics.setCustomKey("appCustomer", false);
        crashlytics.setCustomKey("appParent", true);
        crashlytics.setCustomKey("appState", App.getAppState().toString());
        crashlytics.setCustomKey("locationId", "");
        crashlytics.setCustomKey("userIdCurrent", App.getCurrentUserId());
        crashlytics.setCustomKey("userIdLogin", App.getCurrentUserId());
        String userType = App.getUserType();
        crashlytics.setCustomKey("userType", userType != null ? userType : "");

        // 1) Setup MAIN-USER-INTERFACE
        setDrawerMenu(true);

        // 3) Attiva servizi di background
        enabledTimer_backgroundServices(true);

        // 4) Send Push Token to server
        FirebaseUtils.attemptSendToken(this);

        // 5) SETUP WEB SOCKETS
        if (App.getWSService() != null) {
            // The web socket connection is started only when App provides a service.
            App.getWSService().startConnection();
        }
    }

    //-----------------------------------------------------------------------------------
    public void doLogout() {
        LogUtils.e(TAG, "doLogout");

        FirebaseUtils.attemptDeleteToken(true);

        ((App) getApplication()).logout();
    }

    //-----------------------------------------------------------------------------------
    private void startChangeCredentialsActivity() {
        Intent intent = new Intent(getApplicationContext(), ChangeCredentialsActivity.class);
        intent.putExtra("EXTRA_SET_EXPIRED_PASSWORD_CHANGE", true);
        startActivity(intent);
    }

    //-----------------------------------------------------------------------------------
    private void navigateToFragment(Section navigateTo, boolean forced) {
        boolean hasDashboard = false;
        boolean hasDiary = false;
        boolean hasMedia = false;
        boolean hasDownload = false;
        boolean hasAbsences = false;
        boolean hasAnamnesis = false;
        boolean hasMessaging = false;
        boolean hasCalendar = false;
        boolean hasPayment = false;
        boolean hasAccount = false;

        // Type scanning runs only for non-forced calls, so for forced calls every has* flag stays
        // false.
        if (!forced && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                hasDashboard |= fragment instanceof ParentDashboardFragment;
                hasDiary |= fragment instanceof ParentDiaryMainFragment;
                hasMedia |= fragment instanceof ParentMediaMainFragment;
                hasDownload |= fragment instanceof ParentDownloadMainFragment;
                hasAbsences |= fragment instanceof ParentAbsencesMainFragment;
                hasAnamnesis |= fragment instanceof ParentAnamnesisMainFragment;
                hasMessaging |= fragment instanceof MessagingMainFragment;
                hasCalendar |= fragment instanceof ParentCalendarMainFragment;
                hasPayment |= fragment instanceof ParentPaymentDeadlinesMainFragment;
                hasAccount |= fragment instanceof ParentAccountMainFragment;
            }
        }

        LogUtils.e("FRAG_COUNT", "CURRENT " + (hasDiary ? "ParentDiaryFragment" : "---") + " [TOT " + (getSupportFragmentManager().getFragments() != null ? getSupportFragmentManager().getFragments().size() : 0) + "]");

        MainFragment fragment = null;
        // Only the branch for navigateTo can match. Kid-bound fragments receive the static kid id,
        // and the diary and media also receive the static date.
        if (!hasDashboard && navigateTo == Section.DASHBOARD) {
            fragment = ParentDashboardFragment.newInstance();
        } else if (!hasDiary && navigateTo == Section.DIARY) {
            fragment = ParentDiaryMainFragment.newInstance(sSelectedMenuItemKidId, sSelectedDate);
        } else if (!hasMedia && navigateTo == Section.MEDIA) {
            fragment = ParentMediaMainFragment.newInstance(sSelectedMenuItemKidId, sSelectedDate);
        } else if (!hasDownload && navigateTo == Section.DOWNLOAD) {
            fragment = ParentDownloadMainFragment.newInstance(sSelectedMenuItemKidId);
        } else if (!hasAbsences && navigateTo == Section.ABSENCES) {
            fragment = ParentAbsencesMainFragment.newInstance(sSelectedMenuItemKidId);
        } else if (!hasAnamnesis && navigateTo == Section.ANAMNESIS) {
            fragment = ParentAnamnesisMainFragment.newInstance(sSelectedMenuItemKidId);
        } else if (!hasCalendar && navigateTo == Section.CALENDAR) {
            fragment = ParentCalendarMainFragment.newInstance();
        } else if (!hasPayment && navigateTo == Section.PAYMENT_DEADLINES) {
            fragment = ParentPaymentDeadlinesMainFragment.newInstance();
        } else if (!hasMessaging && navigateTo == Section.MESSAGING) {
            fragment = MessagingMainFragment.newInstance();
        } else if (!hasAccount && navigateTo == Section.ACCOUNT) {
            fragment = ParentAccountMainFragment.newInstance();
        }

        // Runs even when no fragment is created, so the checked drawer item always follows the
        // static selection.
        updateDrawerSelection();

        // Null when the target type is already attached (non-forced) or the section has no
        // fragment branch, such as LOGOUT or UPDATE_AVAILABLE.
        if (fragment != null) {
            try {
                // Committed even after the activity state has been saved, so the shown fragment
                // follows the static selection when it changes while the activity is stopped.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // A failed commit is only printed. The static selection stays updated even though
                // the fragment did not change.
                e.printStackTrace();
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = null;
        String tag = null;

        try {
            fragmentManager = getSupportFragmentManager();
            int cnt = fragmentManager.getBackStackEntryCount();
            tag = fragmentManager.getBackStackEntryAt(cnt - 1).getName();
            return fragmentManager.findFragmentByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //-----------------------------------------------------------------------------------
    private boolean updateDrawerSelection() {
        ParentMainMenuItem item = null;

        for (int a = 0; a < sMenuItemMap.size(); a++) {
            // The loop index is used as a menu item id, through indexOfKey and get.
            item = sMenuItemMap.indexOfKey(a) >= 0 ? sMenuItemMap.get(a) : null;

            if (sSelectedMenuItemSection != null && item != null && (sSelectedMenuItemSection == item.getSection())) {
                if (sSelectedMenuItemSection == Section.DIARY || sSelectedMenuItemSection == Section.MEDIA || sSelectedMenuItemSection == Section.DOWNLOAD || sSelectedMenuItemSection == Section.ABSENCES || sSelectedMenuItemSection == Section.ANAMNESIS) {
                    if (sSelectedMenuItemKidId != null && item.getKidId() != null && sSelectedMenuItemKidId.compareTo(item.getKidId()) == 0) {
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
                // Checked items visited before the match are unchecked, so two items do not stay
                // highlighted.
                if (item != null && item.getItem().isCheckable() && item.getItem().isChecked()) {
                    item.getItem().setChecked(false);
                }
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------
    private void onParentKidsChanged(JSONArray kids) {
        LogUtils.e("FOR_FRAGMENT", "call onParentKidsChanged...");

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                LogUtils.e("FOR_FRAGMENT", "call onParentKidsChanged -> " + fragment);

                ((MainFragment) fragment).onParentKidsChanged(kids);
            }
        }
    }

    /**
     * Passes the refreshed adult object to every attached MainFragment.
     */
    private void onParentUserChanged(JSONObject user) {
        LogUtils.e("FOR_FRAGMENT", "call onParentUserChanged...");

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainFragment) {
                LogUtils.e("FOR_FRAGMENT", "call onParentUserChanged -> " + fragment);

                ((MainFragment) fragment).onParentUserChanged(user);
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void attemptRequestAdult(boolean forced) {
        LogUtils.e(TAG, "attemptRequestAdult - " + (forced ? "FORCED" : "NORMAL"));

        // A request already in flight makes further attempts do nothing, even forced ones.
        if (mRequestAdultTask != null) {
            return;
        }

        Date adultUpdatedAt = PreferenceUtils.getDateValue(R.string.preference_parent_adult_updated_at);
        if (adultUpdatedAt == null) {
            // With no stored timestamp, a fixed date in 2000 makes the cache count as stale.
            adultUpdatedAt = FormatUtils.getDate(2000, 1, 1);
        }

        long diff = FormatUtils.getCurrentDateTime().getTime() - adultUpdatedAt.getTime();

        // Starts when forced or older than 10,800,000 ms. For example, data updated 2 hours ago
        // (7,200,000 ms) is not refetched unless forced.
        if (forced || diff > (UPDATE_ADULT_DATA_AFTER_MINUTES * 60 * 1000)) {
            LogUtils.e(TAG, "attemptRequestAdult - START REQUEST");

            mRequestAdultTask = new RequestAdultTask(this);
            // The thread-pool executor lets this request run alongside the locations request
            // instead of queuing behind it.
            mRequestAdultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //-----------------------------------------------------------------------------------
    private class RequestAdultTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;

        private JSONObject adult;
        private JSONArray kids;

        RequestAdultTask(Context context) {
            tContext = context;
            tConnResult = new RequestResult();
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onPreExecute() {
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void... voids) {
            // A GET request with no body, to the adult path under the API base URL.
            tConnResult = RequestUtils.makeRequest(tContext, "GET", RequestUtils.REQUEST_URL_API_BASE + getString(R.string.request_path_adult), "application/x-www-form-urlencoded", null);

            // Only a 200 response with a JSON object counts as success. Anything else returns
            // false and leaves the caches unchanged.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONObject != null) {
                // Salvo la response in SharedPreferences CACHE
                adult = tConnResult.responseJSONObject;
                PreferenceUtils.setStringValue(R.string.preference_parent_adult, adult.toString());
                PreferenceUtils.setDateValue(R.string.preference_parent_adult_updated_at, FormatUtils.getCurrentDateTime());

                // A response without "kids" stores an empty array, so an old kids list does not
                // remain cached.
                kids = tConnResult.responseJSONObject.optJSONArray("kids");
                if (kids == null) {
                    kids = new JSONArray();
                }

                PreferenceUtils.setStringValue(R.string.preference_parent_kids, kids.toString());
                PreferenceUtils.setDateValue(R.string.preference_parent_kids_updated_at, FormatUtils.getCurrentDateTime());
                return true;
            }

            return false;
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a later attempt can start even if handling below throws.
            mRequestAdultTask = null;

            if (success) {
                // The activity fields are reloaded from preferences, while the fragments receive
                // the task's parsed objects.
                loadUser();
                loadKids();
                onParentUserChanged(adult);
                onParentKidsChanged(kids);
                // The menu is rebuilt without forced navigation. If the selected kid is gone,
                // setDrawerMenu falls back to the dashboard.
                setDrawerMenu(false);

                // Check if password is expired
                if (ParentAppUtils.isPasswordExpired() && isCurrentActivity()) {
                    startChangeCredentialsActivity();
                }
            } else {
                LogUtils.e("ADULT_ERROR", "ERROR");
            }
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onCancelled() {
            // Clearing the guard after cancellation lets later attempts run.
            mRequestAdultTask = null;
        }
    }

    //-----------------------------------------------------------------------------------
    private void attemptRequestLocations(boolean forced) {
        LogUtils.e(TAG, "attemptRequestLocations - " + (forced ? "FORCED" : "NORMAL"));

        // Same in-flight guard, staleness check and 2000 fallback as the adult request, using the
        // locations timestamp.
        if (mRequestLocationsTask != null) {
            return;
        }

        Date locationsUpdatedAt = PreferenceUtils.getDateValue(R.string.preference_parent_locations_updated_at);
        if (locationsUpdatedAt == null) {
            locationsUpdatedAt = FormatUtils.getDate(2000, 1, 1);
        }

        long diff = FormatUtils.getCurrentDateTime().getTime() - locationsUpdatedAt.getTime();

        if (forced || diff > (UPDATE_LOCATIONS_DATA_AFTER_MINUTES * 60 * 1000)) {
            LogUtils.e(TAG, "attemptRequestLocations - START REQUEST");

            mRequestLocationsTask = new RequestLocationsTask(this);
            // Runs on the thread pool, parallel to the adult task.
            mRequestLocationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //-----------------------------------------------------------------------------------
    private class RequestLocationsTask extends AsyncTask<Void, Void, Boolean> {
        private final Context tContext;
        private RequestResult tConnResult;

        RequestLocationsTask(Context context) {
            tContext = context;
            tConnResult = new RequestResult();
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onPreExecute() {
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The $CUSTOMER placeholder in the path is replaced with the current customer code.
            String url = App.getContext().getString(R.string.request_path_locations).replace("$CUSTOMER", ParentAppUtils.getCurrentCustomerCode());

            tConnResult = RequestUtils.makeRequest(tContext, "GET", RequestUtils.REQUEST_URL_API_BASE + url, "application/x-www-form-urlencoded", null);

            // Success requires a 200 response with a JSON array body.
            if (tConnResult.responseCode == 200 && tConnResult.responseJSONArray != null) {
                String locations = tConnResult.responseJSONArray.toString();

                PreferenceUtils.setStringValue(R.string.preference_parent_locations, locations);
                PreferenceUtils.setDateValue(R.string.preference_parent_locations_updated_at, FormatUtils.getCurrentDateTime());
                return true;
            }

            return false;
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(final Boolean success) {
            mRequestLocationsTask = null;

            if (success) {
                // The cache is reloaded before the rebuild, because setDrawerMenu reads sLocations
                // to decide on payment deadlines.
                loadLocations();

                setDrawerMenu(false);
            } else {
                LogUtils.e("LOCATIONS_ERROR", "ERROR");
            }
        }

        //-----------------------------------------------------------------------------------
        @Override
        protected void onCancelled() {
            // Clearing the guard after cancellation lets the timer start a new request later.
            mRequestLocationsTask = null;
        }
    }
}
