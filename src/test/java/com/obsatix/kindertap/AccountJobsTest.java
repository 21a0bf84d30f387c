/*
 * Robolectric tests of the account screens for a parent and for staff, checked against the fake
 * SERVER. Each test signs in and opens the account section from the drawer. It taps a row by its
 * title, then launches the activity from the intent the app started, using openAccountItem. The
 * test edits fields and saves, either through the single menu action or by going back. It then
 * reads back the server's accounts section or adult documents. The private helpers find rows by
 * walking the view tree for an exact text match and climbing to a suitable ancestor.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.SignInJobsTest.click;
import static com.obsatix.kindertap.SignInJobsTest.dialogText;
import static com.obsatix.kindertap.SignInJobsTest.string;
import static com.obsatix.kindertap.Screens.tapDrawer;
import static com.obsatix.kindertap.SignInJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.obsatix.kindertap.activities.ChangeCredentialsActivity;
import com.obsatix.kindertap.activities.EmailSettingsActivity;
import com.obsatix.kindertap.activities.PushNotificationsSettingsActivity;
import com.obsatix.kindertap.configurations.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J36-J40 / P22-P26: the account screens, staff and parent. */
public class AccountJobsTest extends AppTest {

    @Test
    public void parentChangesUsernameAndPassword() throws Exception {
        // openAccountItem also asserts that the tapped row started the expected activity class.
        Activity credentials = openAccountItem(parentAccount(), R.string.change_username_and_password_title, ChangeCredentialsActivity.class);
        EditText username = credentials.findViewById(R.id.username);
        // The screen fills the field from the account asynchronously, so the edits must wait for
        // the current username to show.
        Sessions.waitUntil(30, () -> "parent".equals(username.getText().toString()));

        username.setText("paolo.rossi");
        ((EditText) credentials.findViewById(R.id.password)).setText("parent-pass-1");
        ((EditText) credentials.findViewById(R.id.new_password)).setText("new-pass-123");
        ((EditText) credentials.findViewById(R.id.confirm_password)).setText("new-pass-123");
        // The single action submits the form. The activity finishing is the sign that the change
        // was accepted.
        shadowOf(credentials).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(30, credentials::isFinishing);

        // The credentials are read from the server's accounts section, found by the adult id of
        // the entry.
        JSONObject account = account("DEMOSCHOOL.adult.parent1");
        assertEquals("paolo.rossi", account.getString("username"));
        assertEquals("new-pass-123", account.getString("password"));
    }

    @Test
    public void parentWithAnExpiredPasswordIsMadeToChangeIt() throws Exception {
        // Starts from the base data set, marks the parent's account as expired, and resets the
        // server with it before sign-in.
        JSONObject data = SignInJobsTest.data();
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if ("parent".equals(accounts.getJSONObject(i).getString("username"))) {
                accounts.getJSONObject(i).put("passwordExpired", true);
            }
        }
        SERVER.reset(data.toString());
        Sessions.signInAndOpen("parent", "parent-pass-1");

        // After sign-in the app starts the credentials screen itself, with the expired-password
        // extra set to true.
        Intent forced = Sessions.nextStartedActivity(60);
        assertTrue(forced.getBooleanExtra(ChangeCredentialsActivity.EXTRA_SET_EXPIRED_PASSWORD_CHANGE, false));
        Activity credentials = Launch.start(forced);
        EditText username = credentials.findViewById(R.id.username);
        Sessions.waitUntil(30, () -> "parent".equals(username.getText().toString()));
        ((EditText) credentials.findViewById(R.id.password)).setText("parent-pass-1");
        shadowOf(credentials).clickMenuItem(R.id.single_action);
        // Submitting only the current password sets an error on the new-password field.
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(string(R.string.validate_error_new_password_required), String.valueOf(((EditText) credentials.findViewById(R.id.new_password)).getError()));

        ((EditText) credentials.findViewById(R.id.new_password)).setText("new-pass-123");
        ((EditText) credentials.findViewById(R.id.confirm_password)).setText("new-pass-123");
        shadowOf(credentials).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(30, credentials::isFinishing);
        // The expired flag must be cleared both on the server and in the app's local state.
        assertFalse(account("DEMOSCHOOL.adult.parent1").getBoolean("passwordExpired"));
        assertFalse(com.obsatix.kindertap.utils.ParentAppUtils.isPasswordExpired());
    }

    @Test
    public void parentAddsVerifiesAndRemovesAnEmailAddress() throws Exception {
        Activity email = openAccountItem(parentAccount(), R.string.email_settings_title, EmailSettingsActivity.class);
        // The account's existing, verified address is listed once it has loaded.
        Sessions.waitUntil(30, () -> texts(email).contains("paolo@example.com"));

        addEmail(email, "not-an-address");
        // A badly formed address brings up the format error dialog, with the {{email}} placeholder
        // replaced by what was typed.
        assertTrue(dialogText().contains(string(R.string.email_settings_format_error_message_text).replace("{{email}}", "not-an-address")));
        addEmail(email, "paolo.rossi@example.com");
        // A valid address is saved to the server at once and the app reports that a verification
        // message was sent.
        Sessions.waitUntil(30, () -> dialogText().contains(string(R.string.email_verify_sent_message_text)));
        assertTrue(adultEmails().contains("paolo.rossi@example.com"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, the new address is listed.
        Sessions.waitUntil(30, () -> texts(email).contains("paolo.rossi@example.com"));

        // The only verified address cannot go.
        rowMenu(email, "paolo@example.com", R.id.action_remove);
        // Removing the only verified address is refused with a dialog, which is then dismissed.
        assertTrue(dialogText().contains(string(R.string.email_settings_delete_not_allowed_message_text)));
        ShadowDialog.getLatestDialog().dismiss();

        rowMenu(email, "paolo.rossi@example.com", R.id.action_remove);
        // The unverified address can be removed. The checks are plain substring tests on the whole
        // adult document.
        Sessions.waitUntil(30, () -> !adultEmails().contains("paolo.rossi@example.com"));
        assertTrue(adultEmails().contains("paolo@example.com"));
    }

    @Test
    public void staffLabelsAnAddressAndSendsItsVerification() throws Exception {
        JSONObject admin = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.admin"));
        // Adds a second, unverified address labelled "home" to the admin before sign-in. It
        // becomes index 1 of the email array, after the existing entry at 0.
        admin.getJSONArray("email").put(new JSONObject().put("value", "anna.bianchi@example.com").put("label", "home").put("verified", false));
        SERVER.putDoc("DEMOSCHOOL.adult.admin", admin.toString());
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        tapDrawer(main, string(R.string.menu_account));
        Activity email = openAccountItem(main, R.string.email_settings_title, EmailSettingsActivity.class);
        Sessions.waitUntil(30, () -> texts(email).contains("anna.bianchi@example.com"));

        // The label spinner of that address's row holds EmailLabel enum values, so the values are
        // compared by identity.
        android.widget.Spinner label = rowOf(email, "anna.bianchi@example.com").findViewById(R.id.label_description);
        for (int i = 0; i < label.getCount(); i++) {
            if (label.getItemAtPosition(i) == com.obsatix.kindertap.utils.EmailLabelUtils.EmailLabel.OTHER) {
                label.setSelection(i);
            }
        }
        // Runs the selection listener before the row menu is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rowMenu(email, "anna.bianchi@example.com", R.id.action_email_verify);
        // Choosing verify from the row menu sends an emailVerify request naming the address.
        Sessions.waitUntil(30, () -> SERVER.received("emailVerify").contains("anna.bianchi@example.com"));

        // Going back saves the labels. Only the changed address gets "other", and the first keeps
        // "office".
        email.onBackPressed();
        Sessions.waitUntil(30, email::isFinishing);
        JSONArray saved = new JSONObject(SERVER.doc("DEMOSCHOOL.adult.admin")).getJSONArray("email");
        assertEquals("other", saved.getJSONObject(1).getString("label"));
        assertEquals("office", saved.getJSONObject(0).getString("label"));
    }

    @Test
    public void staffSavesPushNotificationPreferences() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        tapDrawer(main, string(R.string.menu_account));
        Activity push = openAccountItem(main, R.string.push_notifications_settings_title, PushNotificationsSettingsActivity.class);
        // The preference row is the nearest clickable ancestor of its title text.
        View messaging = find(push, string(R.string.menu_messaging));
        Sessions.waitUntil(30, () -> messaging.getVisibility() == View.VISIBLE);
        SwitchCompat messagingSwitch = messaging.findViewById(R.id.value_switch);
        boolean before = messagingSwitch.isChecked();
        // Clicking the row, not the switch, toggles the switch.
        messaging.performClick();
        assertEquals(!before, messagingSwitch.isChecked());

        push.onBackPressed();
        Sessions.waitUntil(30, push::isFinishing);
        JSONObject prefs = account("DEMOSCHOOL.adult.admin").getJSONObject("prefsPushNotifications");
        // The saved push preferences on the account hold the toggled messaging value.
        assertEquals(!before, prefs.getBoolean("messaging"));
    }

    @Test
    public void staffAccountLinksOpenTheTermsAndPrivacyPages() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        tapDrawer(main, string(R.string.menu_account));
        main.findViewById(R.id.link_terms_conditions).performClick();
        // Each link starts an ACTION_VIEW intent whose URL is the string resource with {{lang}}
        // replaced, as assertView checks.
        assertView(Sessions.nextStartedActivity(5), string(R.string.link_terms_conditions));
        main.findViewById(R.id.link_privacy_policy).performClick();
        assertView(Sessions.nextStartedActivity(5), string(R.string.link_privacy_policy));
    }

    // --- helpers ---------------------------------------------------------------------------------

    private static Activity parentAccount() throws Exception {
        Activity parent = Sessions.signInAndOpen("parent", "parent-pass-1");
        String row = string(R.string.change_username_and_password_title);
        // Taps the drawer's account entry again on every poll until the account rows appear, so a
        // tap made before the drawer was ready is retried.
        Sessions.waitUntil(30, () -> {
            tapDrawer(parent, string(R.string.menu_account));
            return findText(parent.getWindow().getDecorView(), row) != null;
        });
        return parent;
    }

    /** Taps an account row by its title and starts the screen it opens. */
    private static Activity openAccountItem(Activity main, int title, Class<?> expected) throws Exception {
        // Clicks the view whose text equals the row title, using the helper from SignInJobsTest.
        click(main.getWindow().getDecorView(), string(title));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Launch.start(intent);
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url.replace("{{lang}}", App.getLanguage()), intent.getDataString());
    }

    private static JSONObject account(String adultId) throws Exception {
        // Entries with no "adult" field give "" from optString, so they never match. A missing
        // account fails the test with AssertionError.
        JSONArray accounts = new JSONArray(SERVER.section("accounts"));
        for (int i = 0; i < accounts.length(); i++) {
            if (adultId.equals(accounts.getJSONObject(i).optString("adult"))) {
                return accounts.getJSONObject(i);
            }
        }
        throw new AssertionError("no account of " + adultId);
    }

    private static String adultEmails() {
        // Returns the parent's whole adult document as raw text. Callers test it with contains, so
        // any field holding the address counts.
        return SERVER.doc("DEMOSCHOOL.adult.parent1");
    }

    private static void addEmail(Activity email, String address) {
        email.findViewById(R.id.add_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the dialog's first EditText, then uses the first child of its FrameLayout parent
        // as the input.
        EditText input = (EditText) ((FrameLayout) Screens.find(dialog.getWindow().getDecorView(), EditText.class).getParent()).getChildAt(0);
        input.setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive handling run before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the "more" menu of the row showing address and picks an item. */
    private static void rowMenu(Activity email, String address, int itemId) {
        // Idling the main looper lets the popup show before tapPopupItem picks the item.
        rowOf(email, address).findViewById(R.id.menu_more).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.tapPopupItem(itemId);
    }

    /** The row of the e-mail list showing the address. */
    private static View rowOf(Activity email, String address) {
        View row = findText(email.getWindow().getDecorView(), address);
        // findViewById also matches the view itself, so the climb stops at the first ancestor that
        // holds a menu_more button, which is the row.
        while (row.findViewById(R.id.menu_more) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View find(Activity activity, String title) {
        View text = findText(activity.getWindow().getDecorView(), title);
        View row = text;
        // Climbs from the title text to the first ancestor that has a click listener, which is the
        // row that handles taps.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order that returns the first TextView whose whole text
        // equals the given text, or null when none matches.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
