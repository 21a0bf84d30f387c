/*
 * Robolectric tests of signing in and of the session after it, driven through the login screen
 * against the fake server behind AppTestRunner.SERVER. Each test first reshapes the server's data,
 * either by replacing single documents with putDoc or by reloading a whole data set with reset. It
 * then signs in and follows the started intents, starting each one by hand and returning picker
 * results with receiveResult. Outcomes are read from App's state and cookie and from stored
 * preferences such as the current location, user and token expiry. The helpers at the end read
 * dialog text, find drawer items and scroll lists until a wanted row shows.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.LoginLocationsActivity;
import com.obsatix.kindertap.activities.LoginSignInActivity;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.Screens.tapDrawer;

/** J1-J7, P26-P28, B1-B3: signing in, reopening the app, the login links, logging out, switching user and location, status and token renewal. */
public class SignInJobsTest extends AppTest {

    @Test
    public void staffWithTwoLocationsPicksOneAfterACancelledChoice() throws Exception {
        // With two locations on the admin, sign-in stops at a location picker.
        addSecondLocation();
        Activity login = Sessions.signIn("admin", "admin-pass-1");
        Intent pick = Sessions.nextStartedActivity(60);
        assertEquals(LoginLocationsActivity.class.getName(), pick.getComponent().getClassName());
        // A cancelled result with no data stands for leaving the picker without a choice; the
        // sign-in is then aborted with an error dialog.
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, null);
        Sessions.waitUntil(30, () -> dialogText().contains(string(R.string.login_sign_in_abort_select_location_error)));
        // The cookie is cleared asynchronously, hence a wait rather than an assert; the app state
        // must be back to ND.
        Sessions.waitUntil(30, () -> App.getCookie().isEmpty());
        assertEquals(App.AppState.ND, App.getAppState());

        ((EditText) login.findViewById(R.id.password)).setText("admin-pass-1");
        // Only the password is retyped; the username field still holds "admin" from the first
        // attempt.
        login.findViewById(R.id.button_sign_in).performClick();
        pick(login, Sessions.nextStartedActivity(60), "Main school");

        // The long wait covers the login's requests and replication before the main screen is
        // started.
        Intent main = Sessions.nextStartedActivity(120);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The chosen location and the signed-in adult are both stored as document ids.
        assertEquals("DEMOSCHOOL.main", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        assertEquals("DEMOSCHOOL.adult.admin", PreferenceUtils.getStringValue(R.string.preference_login_user));
    }

    @Test
    public void signInChecksItsFieldsAndShowsEachRefusal() throws Exception {
        Activity login = Sessions.signIn("", "x");
        // An empty field is refused on the screen itself, as an error set on that EditText.
        assertEquals(string(R.string.login_error_field_username), ((EditText) login.findViewById(R.id.username)).getError().toString());
        login = Sessions.signIn("admin", "");
        assertEquals(string(R.string.login_error_field_password), ((EditText) login.findViewById(R.id.password)).getError().toString());

        // Each refusal signs in again and waits up to 30 s for a dialog that shows the matching
        // message.
        assertRefused("admin", "wrong-pass", R.string.login_sign_in_username_password_error);

        JSONObject parent = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.parent1")).put("disabled", true);
        SERVER.putDoc("DEMOSCHOOL.adult.parent1", parent.toString());
        // The adult document of the parent account is marked disabled.
        assertRefused("parent", "parent-pass-1", R.string.login_sign_in_adult_disabled);

        // data() reads the data file again each time, so this copy starts without the disabled
        // flag just put on the server. The same object keeps its edits through the next resets.
        JSONObject data = data();
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if ("parent".equals(accounts.getJSONObject(i).getString("username"))) {
                accounts.getJSONObject(i).put("emailVerified", false);
            }
        }
        SERVER.reset(data.toString());
        assertRefused("parent", "parent-pass-1", R.string.login_sign_in_email_not_verified);

        // Adds a copy of the first account under the name ADMIN, which the app is expected to
        // report as more than one matching username for admin.
        accounts.put(new JSONObject(accounts.getJSONObject(0).toString()).put("username", "ADMIN"));
        SERVER.reset(data.toString());
        assertRefused("admin", "admin-pass-1", R.string.login_sign_in_multiple_username);

        // A minimum version of 99.0.0 is above the app's version, so the login is refused as out
        // of date.
        data.getJSONObject("settings").put("minVersion", "99.0.0");
        SERVER.reset(data.toString());
        assertRefused("admin", "admin-pass-1", R.string.login_sign_in_bad_version);
        // Reloads the unedited data file, dropping the unverified email, the extra account and the
        // version edit before the customer is disabled.
        SERVER.reset(data().toString());

        JSONObject customer = new JSONObject(SERVER.doc("DEMOSCHOOL.customer")).put("enable", false);
        SERVER.putDoc("DEMOSCHOOL.customer", customer.toString());
        assertRefused("admin", "admin-pass-1", R.string.login_sign_in_customer_disabled);
        // A refused sign-in leaves the app in state ND.
        assertEquals(App.AppState.ND, App.getAppState());
    }

    @Test
    public void parentSignInOpensTheParentAppAndReopeningRoutesByTheStoredSession() throws Exception {
        Activity parent = Sessions.signInAndOpen("parent", "parent-pass-1");
        assertEquals(ParentMainActivity.class, parent.getClass());
        assertEquals(App.AppState.PARENT, App.getAppState());

        // With a valid stored parent session, opening the launcher goes straight on to the parent
        // screen.
        Launch.launcher();
        assertEquals(ParentMainActivity.class.getName(), Sessions.nextStartedActivity(10).getComponent().getClassName());

        // An expiry in the past makes the reopened launcher drop the session. It starts nothing
        // and stays open, sets state ND and keeps the last username in its field.
        PreferenceUtils.setStringValue(R.string.preference_login_expires, "2000-01-01T00:00:00+00:00");
        Activity login = Launch.launcher();
        Sessions.waitUntil(10, () -> App.getAppState() == App.AppState.ND);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("parent", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void staffWhoIsAlsoAParentChoosesTheParentSide() throws Exception {
        // The admin is added to the relations of the first kid found that mentions parent1, so the
        // admin is both staff and a parent.
        JSONObject kid = new JSONObject(SERVER.doc(firstKidOf("DEMOSCHOOL.adult.parent1")));
        kid.getJSONArray("relations").put(new JSONObject().put("adult", "DEMOSCHOOL.adult.admin").put("relation", "mother"));
        SERVER.putDoc(kid.getString("_id"), kid.toString());

        Sessions.signIn("admin", "admin-pass-1");
        // The wait is for a dialog that holds radio_parent, since the latest dialog may be another
        // one at first.
        Sessions.waitUntil(60, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.radio_parent) != null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.radio_parent)).setChecked(true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(ParentMainActivity.class.getName(), Sessions.nextStartedActivity(30).getComponent().getClassName());
        assertEquals(App.AppState.PARENT, App.getAppState());
    }

    @Test
    public void loginLinksOpenThePasswordResetAndSignUpPages() throws Exception {
        Activity login = Launch.launcher();
        login.findViewById(R.id.link_reset_password).performClick();
        // Each link opens a VIEW intent whose URL is the link string with "{{lang}}" replaced by
        // App.getLanguage().
        assertView(Sessions.nextStartedActivity(5), string(R.string.link_password_reset));
        login.findViewById(R.id.link_sign_up).performClick();
        assertView(Sessions.nextStartedActivity(5), string(R.string.link_sign_up));
    }

    @Test
    public void staffLogoutConfirmedFromTheDrawerEndsTheSession() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        tapDrawer(main, string(R.string.menu_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent out = Sessions.nextStartedActivity(30);
        assertEquals(LoginSignInActivity.class.getName(), out.getComponent().getClassName());
        // The login screen is started before the wait for state ND and an empty cookie; the
        // current location preference ends up empty.
        Launch.start(out);
        Sessions.waitUntil(30, () -> App.getAppState() == App.AppState.ND && App.getCookie().isEmpty());
        assertEquals("", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
    }

    @Test
    public void parentIsLoggedOutWhenTheAppVersionIsNoLongerSupported() throws Exception {
        Sessions.signInAndOpen("parent", "parent-pass-1");
        JSONObject data = data();
        data.getJSONObject("settings").put("minVersion", "99.0.0");
        SERVER.reset(data.toString());

        // The status answer is stored after the tick that asked for it; the next tick (60 s) logs out.
        Intent out = Sessions.nextStartedActivity(150);
        assertEquals(LoginSignInActivity.class.getName(), out.getComponent().getClassName());
        // The intent asks the login screen to perform the logout.
        assertTrue(out.getBooleanExtra(LoginSignInActivity.EXTRA_PERFORM_LOGOUT, false));
    }

    @Test
    public void parentStatusRenewsAnAgeingTokenAndOffersTheStoreUpdate() throws Exception {
        JSONObject data = data();
        // Version 1.23.0 is published as the newest, which the parent screen later offers as an
        // update.
        data.getJSONObject("settings").put("version", "1.23.0");
        SERVER.reset(data.toString());
        Sessions.signIn("parent", "parent-pass-1");
        Intent next = Sessions.nextStartedActivity(90);
        // 10 days ahead is 10 × 24 × 3600 × 1000 = 864,000,000 ms. It is stored as the token
        // expiry before the parent screen starts, so the status check finds an ageing token.
        java.util.Date soon = new java.util.Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000);
        PreferenceUtils.setStringValue(R.string.preference_login_expires, FormatUtils.getStringDate_apiFormat(soon));
        Activity parent = Launch.start(next);

        // The status answer is stored once the last known version reads 1.23.0; the server must
        // have received a status request naming the parent.
        Sessions.waitUntil(60, () -> "1.23.0".equals(PreferenceUtils.getStringValue(R.string.preference_app_last_version)));
        assertTrue(SERVER.received("status").contains("parent"));
        // Renewal counts only once the stored expiry is more than a day past the one set above.
        Sessions.waitUntil(90, () -> FormatUtils.getDateTimeFromString(PreferenceUtils.getStringValue(R.string.preference_login_expires)).getTime() > soon.getTime() + 24 * 3600 * 1000L);

        NavigationView nav = parent.findViewById(R.id.nav_view);
        MenuItem[] update = new MenuItem[1];
        // The update entry is the drawer item whose action view shows the update-available text;
        // it may appear only after the status answer, hence the wait.
        Sessions.waitUntil(30, () -> (update[0] = updateItem(nav)) != null);
        nav.getMenu().performIdentifierAction(update[0].getItemId(), 0);
        Intent store = Sessions.nextStartedActivity(5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update entry opens the app's store page by market URL.
        assertEquals("market://details?id=com.obsatix.kindertap", store.getDataString());
    }

    @Test
    public void staffStatusWarnsOfAWrongDeviceClockAndRenewsAnAgeingToken() throws Exception {
        JSONObject data = data();
        // The server reports its clock 20 minutes away from the device's, and the app stores this
        // as a date error flag.
        data.getJSONObject("settings").put("clockOffsetMinutes", 20);
        SERVER.reset(data.toString());
        Sessions.signIn("admin", "admin-pass-1");
        Intent next = Sessions.nextStartedActivity(90);
        java.util.Date soon = new java.util.Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000);
        PreferenceUtils.setStringValue(R.string.preference_login_expires, FormatUtils.getStringDate_apiFormat(soon));
        String cookie = App.getCookie();
        Launch.start(next);

        Sessions.waitUntil(90, () -> SERVER.received("status").contains("customer")
                && PreferenceUtils.getBooleanValue(R.string.preference_status_date_error));
        Sessions.waitUntil(90, () -> FormatUtils.getDateTimeFromString(PreferenceUtils.getStringValue(R.string.preference_login_expires)).getTime() > soon.getTime() + 24 * 3600 * 1000L);
        // The renewed token comes with a new cookie.
        assertFalse(cookie.equals(App.getCookie()));

        // Reopened, the app warns once and offers the date settings.
        Launch.launcher();
        // Reopening reaches the main screen, which shows the date warning once. Confirming opens
        // the system date settings and clears the flag.
        Launch.start(Sessions.nextStartedActivity(30));
        assertTrue(dialogText().contains(string(R.string.status_date_error_message_text)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_DATE_SETTINGS, Sessions.nextStartedActivity(5).getAction());
        assertFalse(PreferenceUtils.getBooleanValue(R.string.preference_status_date_error));
    }

    @Test
    public void staffChangesTheWorkingLocationFromTheDrawer() throws Exception {
        addSecondLocation();
        Activity login = Sessions.signIn("admin", "admin-pass-1");
        // The sign-in location picker is answered with Main school, which then also labels a
        // drawer item.
        pick(login, Sessions.nextStartedActivity(60), "Main school");
        Activity main = Launch.start(Sessions.nextStartedActivity(120));

        tapDrawer(main, "Main school");
        // The drawer item named after the current location opens the picker again; choosing Second
        // school stores its id, and the drawer header shows the new name once it refreshes.
        pick(main, Sessions.nextStartedActivity(10), "Second school");
        assertEquals("DEMOSCHOOL.second", PreferenceUtils.getStringValue(R.string.preference_login_current_location));
        NavigationView nav = main.findViewById(R.id.nav_view);
        Sessions.waitUntil(60, () -> Launch.texts(nav.getHeaderView(0)).contains("Second school"));
    }

    @Test
    public void staffActsAsAnotherEmployeeOfTheLocation() throws Exception {
        JSONObject other = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.admin"));
        // A second employee is made as a copy of the admin document with its own username, names,
        // role and codeTT.
        other.put("username", "marta").put("name", "Marta").put("lastName", "Verdi").put("employeeRole", "educator").put("codeTT", "1002");
        SERVER.putDoc("DEMOSCHOOL.adult.edu1", other.toString());
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");

        // The drawer item whose title contains Bianchi opens the employee picker.
        tapDrawer(main, drawerTitleContaining(main, "Bianchi"));
        pick(main, Sessions.nextStartedActivity(10), "Verdi");
        assertEquals("DEMOSCHOOL.adult.edu1", PreferenceUtils.getStringValue(R.string.preference_login_current_user));
        // Acting as Verdi changes only the current user; the signed-in user stays the admin.
        assertEquals("DEMOSCHOOL.adult.admin", PreferenceUtils.getStringValue(R.string.preference_login_user));
    }

    // --- helpers ---------------------------------------------------------------------------------

    private static void assertRefused(String username, String password, int message) throws Exception {
        // The username and password go through the same login screen steps as a normal sign-in;
        // the refusal text is matched as a substring of the dialog.
        Sessions.signIn(username, password);
        Sessions.waitUntil(30, () -> dialogText().contains(string(message)));
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Links are stored with a "{{lang}}" placeholder, which is filled with the app's language
        // before comparing.
        assertEquals(url.replace("{{lang}}", App.getLanguage()), intent.getDataString());
    }

    private static void addSecondLocation() throws Exception {
        // Adds a location document, then replaces the admin's locations with both ids, so sign-in
        // has two to choose from.
        SERVER.putDoc("DEMOSCHOOL.second", "{\"type\":\"location\",\"customer\":\"DEMOSCHOOL.customer\",\"name\":\"Second school\",\"old\":false,\"prefs\":{}}");
        JSONObject admin = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.admin"));
        admin.put("locations", new JSONArray().put("DEMOSCHOOL.main").put("DEMOSCHOOL.second"));
        SERVER.putDoc("DEMOSCHOOL.adult.admin", admin.toString());
    }

    /** Starts the selection screen the caller opened, taps the row showing text and returns its result. */
    private static void pick(Activity caller, Intent pick, String text) throws Exception {
        Activity picker = Launch.start(pick);
        View root = picker.getWindow().getDecorView();
        try {
            // scrollDown always returns false, so each round scrolls the lists further until the
            // text shows or 30 s pass. On timeout the error lists everything the picker shows.
            Sessions.waitUntil(30, () -> Screens.findText(root, text) != null || scrollDown(root));
        } catch (AssertionError e) {
            throw new AssertionError(picker.getClass() + " shows " + Launch.texts(root), e);
        }
        click(root, text);
        // The row click alone ends the picker; its result is handed back to the caller by hand and
        // processed with idle.
        shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Scrolls the lists under root one row further; always false, so a wait goes on. */
    private static boolean scrollDown(View view) {
        // Each call moves every RecyclerView under the given view 150 px down, searching children
        // depth first.
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            view.scrollBy(0, 150);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }

    /**
     * Only top-level drawer items are scanned; the first title containing the text is returned
     * whole.
     */
    private static String drawerTitleContaining(Activity activity, String part) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (String.valueOf(nav.getMenu().getItem(i).getTitle()).contains(part)) {
                return String.valueOf(nav.getMenu().getItem(i).getTitle());
            }
        }
        throw new AssertionError("no drawer item with " + part);
    }

    /**
     * Returns null while no item shows the update-available text, so a waitUntil can keep polling.
     */
    private static MenuItem updateItem(NavigationView nav) {
        for (int i = 0; i < nav.getMenu().size(); i++) {
            View action = nav.getMenu().getItem(i).getActionView();
            if (action != null && Launch.texts(action).contains(string(R.string.menu_update_available))) {
                return nav.getMenu().getItem(i);
            }
        }
        return null;
    }

    static JSONObject data() throws Exception {
        // Rereads the data file at AppTestRunner.DATA as UTF-8 on every call, so each caller gets
        // a fresh copy to edit.
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(AppTestRunner.DATA)), "UTF-8"));
    }

    private static String firstKidOf(String adultId) throws Exception {
        // The quoted id may match anywhere in a kid's JSON, not only in its relations; the first
        // kid that matches is used.
        JSONArray kids = new JSONArray(SERVER.docs("kid"));
        for (int i = 0; i < kids.length(); i++) {
            if (kids.getJSONObject(i).toString().contains("\"" + adultId + "\"")) {
                return kids.getJSONObject(i).getString("_id");
            }
        }
        throw new AssertionError("no kid of " + adultId);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one is dismissed, so a wait
        // on it keeps polling rather than failing.
        return dialog == null || !dialog.isShowing() ? "" : String.join("\n", Launch.texts(dialog.getWindow().getDecorView()));
    }

    /** Clicks the view showing text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View found = Screens.findText(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text + " in " + Launch.texts(root));
        }
        View target = found;
        // Climbs to the first clickable ancestor; if none is clickable, the topmost View reached
        // is clicked.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Runs the click's queued work on the main looper before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> texts(Activity activity) {
        // Texts of every view under the activity's window, as Launch.texts collects them.
        return Launch.texts(activity.getWindow().getDecorView());
    }
}
