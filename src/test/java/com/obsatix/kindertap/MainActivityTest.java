/*
 * Robolectric tests of MainActivity's drawer and its entry paths. Most tests start from openMain,
 * which reseeds the fake server, signs in as the admin, picks a location and starts MainActivity,
 * so that every drawer item exists. Drawer items are tapped with tap, which goes through the
 * menu's identifier action. Each test then checks either the fragment placed in content_frame or
 * the intent that MainActivity started next. The tests share state through the static SERVER that
 * openMain resets and MainActivity's static current-class and current-user fields.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.LoginLocationsActivity;
import com.obsatix.kindertap.activities.LoginSignInActivity;
import com.obsatix.kindertap.activities.LoginUsersActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.TimeTrackingActivity;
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
import com.obsatix.kindertap.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class MainActivityTest extends AppTest {

    @Test
    public void staffLoginReachesTheDashboard() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        assertEquals(MainActivity.class, main.getClass());
        // The dashboard is the section shown after a plain staff sign-in, with no extras on the
        // intent.
        Sessions.waitUntil(30, () -> shown(main) instanceof DashboardFragment);
    }

    /** J49 / B5: a tapped messaging notification opens the messaging section, and the notifications are cleared. */
    @Test
    public void tappedMessagingNotificationOpensMessaging() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Sessions.waitUntil(30, () -> shown(main) instanceof DashboardFragment);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted with the tag "message" so the test can see that opening
        // messaging clears it.
        notifications.notify("message", 0, new Notification());

        // The system starts the launcher activity with the notification's data.
        Intent tap = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        // The extras ktPushNotification=yes and ktType=message are what the launcher activity
        // reads to route the tap.
        Launch.start(tap.putExtra("ktPushNotification", "yes").putExtra("ktType", "message"));
        // The launcher activity starts a further screen, and that second activity is the one
        // expected to show messaging.
        Activity opened = Launch.start(Sessions.nextStartedActivity(10));
        Sessions.waitUntil(30, () -> shown(opened) instanceof MessagingMainFragment);
        // The test polls for the cleared notifications, so they may be removed some time after the
        // section opens.
        Sessions.waitUntil(10, () -> shadowOf(notifications).size() == 0);
    }

    @Test
    public void drawerOpensEachGeneralSection() throws Exception {
        Activity main = openMain();
        // LinkedHashMap keeps this order, so the loop taps these items in sequence and ends on the
        // dashboard.
        Map<Integer, Class<?>> sections = new LinkedHashMap<>();
        sections.put(R.string.menu_messaging, MessagingMainFragment.class);
        sections.put(R.string.menu_employee_self_tt, EmployeeSelfTTMainFragment.class);
        sections.put(R.string.menu_account, AccountMainFragment.class);
        sections.put(R.string.title_section_settings, SettingsMainFragment.class);
        sections.put(R.string.menu_dashboard, DashboardFragment.class);
        for (Map.Entry<Integer, Class<?>> section : sections.entrySet()) {
            tap(main, item(main, main.getString(section.getKey())));
            assertEquals(section.getValue(), shown(main).getClass());
        }
    }

    @Test
    public void classGroupExpandsAndOpensEachClassSection() throws Exception {
        Activity main = openMain();
        MenuItem attendances = item(main, main.getString(R.string.title_section_attendances));
        // The class sections stay hidden until a class group in the drawer is expanded.
        assertFalse(attendances.isVisible());
        tap(main, classGroup(main, "Bees"));
        assertTrue(attendances.isVisible());

        Map<Integer, Class<?>> sections = new LinkedHashMap<>();
        sections.put(R.string.title_section_attendances, AttendancesFragment.class);
        sections.put(R.string.menu_diary, DiaryFragment.class);
        sections.put(R.string.menu_media, MediaMainFragment.class);
        sections.put(R.string.title_section_observations, ObsMainFragment.class);
        sections.put(R.string.menu_absences, AbsenceAlertMainFragment.class);
        sections.put(R.string.menu_anamnesis, AnamnesisMainFragment.class);
        for (Map.Entry<Integer, Class<?>> section : sections.entrySet()) {
            tap(main, item(main, main.getString(section.getKey())));
            assertEquals(section.getValue(), shown(main).getClass());
            // Each class section keeps the expanded group's class as MainActivity's current class
            // id.
            assertEquals("DEMOSCHOOL.class.bees", MainActivity.getCurrentClassId());
        }
    }

    @Test
    public void drawerStartsTheUserLocationAndKioskScreens() throws Exception {
        Activity main = openMain();
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        // The user item is found by the signed-in user's printed name, and the location item by
        // the location's name.
        screens.put(MainActivity.sCurrentUserInfo.printName(), LoginUsersActivity.class);
        screens.put("Main school", LoginLocationsActivity.class);
        screens.put(main.getString(R.string.settings_tt_section_title), TimeTrackingActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            tap(main, item(main, screen.getKey()));
            Intent next = Sessions.nextStartedActivity(10);
            assertEquals(screen.getValue().getName(), next.getComponent().getClassName());
            Activity opened = Launch.start(next);
            assertEquals(screen.getValue(), opened.getClass());
            // Each opened screen is finished so that the next tap starts again from the drawer.
            opened.finish();
        }
        // The kiosk comes last in the map, and after it has been finished the app state is still
        // TIME_TRACKING.
        assertEquals(App.AppState.TIME_TRACKING, App.getAppState());
    }

    @Test
    public void updateItemOpensTheStorePage() throws Exception {
        Activity main = openMain();
        // The update item appears only once the app learns of the server's version, which openMain
        // raised to 9.0.0.
        Sessions.waitUntil(60, () -> updateItem(main) != null);
        tap(main, updateItem(main));
        Intent store = Sessions.nextStartedActivity(10);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the store link is checked: it must name this package as the details id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + main.getPackageName()));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        Activity main = openMain();
        tap(main, item(main, main.getString(R.string.menu_logout)));
        androidx.appcompat.app.AlertDialog dialog = null;
        android.app.Dialog latest = ShadowAlertDialog.getLatestDialog();
        // The logout confirmation may be an AppCompat or a framework AlertDialog, so both kinds
        // have their positive button tapped.
        if (latest instanceof androidx.appcompat.app.AlertDialog) {
            dialog = (androidx.appcompat.app.AlertDialog) latest;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent login = Sessions.nextStartedActivity(30);
        assertEquals(LoginSignInActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = Launch.start(login);
        assertNotNull(screen.findViewById(R.id.button_sign_in));
    }

    /**
     * Signs in as staff with the data every drawer item needs: a customer offering self time
     * tracking, absence alerts and anamnesis, a second location, a newer app version on the
     * server, and the kiosk enabled on this device.
     */
    private static Activity openMain() throws Exception {
        // Raising the app version in the seed data is what makes the update item appear; if the
        // exact text "version": "1.22.0" is not present, nothing changes.
        String data = new String(Files.readAllBytes(Paths.get(AppTestRunner.DATA)), "UTF-8")
                .replace("\"version\": \"1.22.0\"", "\"version\": \"9.0.0\"");
        SERVER.reset(data);

        JSONObject customer = new JSONObject(SERVER.doc("DEMOSCHOOL.customer"));
        // put replaces any existing prefsAttendance object with one holding only these three
        // settings.
        customer.getJSONObject("prefs").put("prefsAttendance", new JSONObject()
                .put("absenceAlertEnable", "all").put("anamnesisEnable", true).put("employeeSelfTT", "write"));
        SERVER.putDoc("DEMOSCHOOL.customer", customer.toString());
        // The second location is a copy of the main one with a new id and name.
        SERVER.putDoc("DEMOSCHOOL.second", new JSONObject(SERVER.doc("DEMOSCHOOL.main"))
                .put("_id", "DEMOSCHOOL.second").put("name", "Second school").toString());
        JSONObject admin = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.admin"));
        // The admin and the admins' group policy both list the two locations, so the login asks
        // which one to use.
        admin.put("locations", new JSONArray().put("DEMOSCHOOL.main").put("DEMOSCHOOL.second"));
        SERVER.putDoc("DEMOSCHOOL.adult.admin", admin.toString());
        JSONObject policy = new JSONObject(SERVER.doc("DEMOSCHOOL.groupPolicy.admins"));
        policy.put("locations", new JSONArray().put("DEMOSCHOOL.main").put("DEMOSCHOOL.second"));
        SERVER.putDoc("DEMOSCHOOL.groupPolicy.admins", policy.toString());

        Activity login = Sessions.signIn("admin", "admin-pass-1");
        // With two locations the login asks for one first
        Intent choose = Sessions.nextStartedActivity(90);
        assertEquals(LoginLocationsActivity.class.getName(), choose.getComponent().getClassName());
        Activity choice = Launch.start(choose);
        RecyclerView rows = choice.findViewById(R.id.recycler_view);
        // The wait ends when both location rows are loaded.
        Sessions.waitUntil(10, () -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        // Measuring and laying out the list creates its view holders; without that,
        // findViewHolderForAdapterPosition would return null.
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < 2; i++) {
            // Of the two rows, only the one whose texts include "Main school" is tapped.
            if (Launch.texts(rows.findViewHolderForAdapterPosition(i).itemView).contains("Main school")) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choice.isFinishing());
        // The picker's result is handed back to the login activity, as the system would do once
        // the picker finishes.
        shadowOf(login).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        Intent next = Sessions.nextStartedActivity(90);
        // The time tracker flag is set before MainActivity is started from the login's next
        // intent.
        PreferenceUtils.setBooleanValue(R.string.preference_time_tracker_enabled_boolean, true);
        Activity main = Launch.start(next);
        // The anamnesis item shows only after the customer's preferences have loaded, so its
        // appearance marks the drawer as complete.
        Sessions.waitUntil(60, () -> Screens.drawerItem(main, main.getString(R.string.menu_anamnesis)) != null);
        return main;
    }

    private static Menu menu(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static MenuItem item(Activity main, String title) {
        MenuItem item = Screens.drawerItem(main, title);
        assertNotNull("drawer item " + title, item);
        return item;
    }

    private static MenuItem classGroup(Activity main, String className) {
        Menu menu = menu(main);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A class group is a kids-group item with an action view whose title is the class
            // name; when none matches, an AssertionError names the class.
            if (item.getGroupId() == R.id.nav_group_kids && item.getActionView() != null
                    && className.contentEquals(((TextView) item.getActionView().findViewById(R.id.title)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no class group " + className);
    }

    /**
     * Returns null until the update item is in the menu, which lets the test poll for it.
     */
    private static MenuItem updateItem(Activity main) {
        Menu menu = menu(main);
        for (int i = 0; i < menu.size(); i++) {
            View view = menu.getItem(i).getActionView();
            TextView title = view == null ? null : view.findViewById(R.id.title);
            if (title != null && main.getString(R.string.menu_update_available).contentEquals(title.getText())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Taps a drawer item: the navigation view hands it to the activity's listener. */
    private static void tap(Activity main, MenuItem item) {
        // performIdentifierAction with flags 0 hands the item to the menu's callback, the same
        // path a real tap takes.
        menu(main).performIdentifierAction(item.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity main) {
        // The shown section is whichever fragment currently sits in content_frame; it is null when
        // none is there.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
