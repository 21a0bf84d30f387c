/*
 * Robolectric tests of the time-tracking kiosk, each signing in as the admin and opening the kiosk
 * through enterKiosk or enterKioskController. Those helpers switch the time tracker on in settings
 * with an exit code, tap the drawer's kiosk item and start the intent it sends. The tests then
 * drive the kiosk through the code panel with type, a delivered NFC tag intent, or a local HTTP
 * server standing in for an access-control gate. They check the message title, the app state,
 * today's attendance rows in the time-tracking database and how often the gate was called. Every
 * helper ends by idling the main looper, so the screen already shows the result when the next
 * assertion runs.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.android.controller.ActivityController;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.activities.TimeTrackingActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KioskTest extends AppTest {

    @Test
    public void kioskIsEnteredFromTheDrawerAndLeftWithTheCustomerPin() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // The exit code 5678 is set on the way in; the kiosk being open is what puts the app in
        // TIME_TRACKING.
        Activity kiosk = enterKiosk(main, "5678");
        assertEquals(App.AppState.TIME_TRACKING, App.getAppState());

        // A wrong code keeps the kiosk open.
        kiosk.onBackPressed();
        // The back press asks for an exit code, and 9999 matches neither 5678 nor the customer's
        // pin, so the kiosk stays open and only a toast appears.
        type(kiosk, "9999");
        assertFalse(kiosk.isFinishing());
        assertEquals(kiosk.getString(R.string.tt_toast_exit_code_error), ShadowToast.getTextOfLatestToast());

        // The customer's pin opens it, as the exit code would.
        kiosk.onBackPressed();
        type(kiosk, "1234");
        // Finishing the kiosk and returning the app state to CUSTOMER are checked together, since
        // leaving has to do both.
        assertTrue(kiosk.isFinishing());
        assertEquals(App.AppState.CUSTOMER, App.getAppState());
    }

    @Test
    public void anEmployeeClocksInByCode() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity kiosk = enterKiosk(main, "5678");

        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        // The test expects code 1001 to belong to the admin adult, whose shown name contains Anna.
        type(kiosk, "1001");
        String title = ((TextView) kiosk.findViewById(R.id.message_title)).getText().toString();
        // The failure message adds every visible text on the screen, to show what the kiosk
        // displayed instead.
        assertTrue(title + Launch.texts(kiosk.getWindow().getDecorView()), title.contains("Anna"));
        String db = DatabaseUtils.getActiveTimeTrackingDatabaseList(true).get(0).getDatabaseName();
        assertNotNull(DatabaseQuery.adultAttendancesByDateAndAdultId(db, new Date(), "DEMOSCHOOL.adult.admin"));
    }

    @Test
    public void codesTheKioskRefuses() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity kiosk = enterKiosk(main, "5678");
        TextView title = kiosk.findViewById(R.id.message_title);

        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        // Done with no digits gives the "not valid" message, which differs from the "not found"
        // message that an unknown code like 4242 gives below.
        type(kiosk, "");
        assertEquals(kiosk.getString(R.string.tt_msg_tag_or_codeTT_not_valid), title.getText().toString());

        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        type(kiosk, "4242");
        assertEquals(kiosk.getString(R.string.tt_msg_person_codeTT_not_found), title.getText().toString());

        // A second reading within the card timeout is refused.
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        type(kiosk, "2002");
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        // The same code read twice in a row falls within the card timeout, which these tests leave
        // at its default.
        type(kiosk, "2002");
        String recently = kiosk.getString(R.string.tt_msg_recently_card_read_with_name);
        // The template holds a {{name}} placeholder, so only its text before the first "{{" is
        // compared; a template with no "{{" would make substring throw.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith(recently.substring(0, recently.indexOf("{{"))));
    }

    @Test
    public void aKidClocksInByBadge() throws Exception {
        // The kid gets a badge by a plain text replace on the server document; it works only if
        // the document contains exactly "cards":[] with no spaces.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.kid.sofia", AppTestRunner.SERVER.doc("DEMOSCHOOL.kid.sofia").replace("\"cards\":[]", "\"cards\":[\"0A0B0C0D\"]"));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // The controller is kept, because a tag can only reach the running kiosk through
        // newIntent.
        ActivityController<?> controller = enterKioskController(main, "5678");
        Activity kiosk = controller.get();

        // newIntent hands the intent to the already resumed activity, the way foreground dispatch
        // delivers a tag.
        controller.newIntent(tagIntent(new byte[]{0x0A, 0x0B, 0x0C, 0x0D}));
        idle();
        assertTrue(Launch.texts(kiosk.getWindow().getDecorView()).toString().contains("Sofia"));
        String db = DatabaseUtils.getActiveTimeTrackingDatabaseList(true).get(0).getDatabaseName();
        assertNotNull(DatabaseQuery.kidAttendancesByDateAndKidId(db, new Date(), "DEMOSCHOOL.kid.sofia"));
    }

    @Test
    public void aClockInCallsTheAccessControlGate() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the gate URL is built.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/open", exchange -> {
            calls.incrementAndGet();
            // Length -1 sends the 200 with no body, and closing the exchange ends the request.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gate.start();
        try {
            Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
            Screens.openSection(main, main.getString(R.string.title_section_settings));
            Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
            main.findViewById(R.id.time_tracker_enabled_layout).performClick();
            // This types the exit code into the dialog that tapping the enable row opened.
            apply("5678");
            main.findViewById(R.id.access_control_enabled_layout).performClick();
            main.findViewById(R.id.access_control_1_url_layout).performClick();
            // This sets the URL of gate 1 to the local server's /open path.
            apply("http://127.0.0.1:" + gate.getAddress().getPort() + "/open");
            assertTrue(PreferenceUtils.getBooleanValue(R.string.preference_access_control_enabled_boolean));

            Screens.tapDrawer(main, main.getString(R.string.settings_tt_section_title));
            Activity kiosk = Launch.start(Sessions.nextStartedActivity(10));
            // Done with nothing typed matches no manual code, also when none is set.
            kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
            type(kiosk, "");
            // The condition turns true once 1.5 seconds have passed, so the wait ends then unless
            // a gate call arrives earlier, and the assertion after it expects none.
            long until = System.nanoTime() + 1_500_000_000L;
            Sessions.waitUntil(5, () -> calls.get() > 0 || System.nanoTime() > until);
            assertEquals(0, calls.get());
            kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
            type(kiosk, "2003");
            String title = ((TextView) kiosk.findViewById(R.id.message_title)).getText().toString();
            assertTrue(title, title.contains("Marco"));
            // The count has to reach exactly 1, so a clock-in that called the gate twice would
            // keep this wait from succeeding.
            Sessions.waitUntil(30, () -> calls.get() == 1);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            gate.stop(0);
        }
    }

    /** Types into the latest dialog's field and applies it. */
    private static void apply(String value) {
        // This assumes the last click opened an androidx AlertDialog holding one EditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A tag reading as the system delivers it under foreground dispatch. */
    private static Intent tagIntent(byte[] id) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        // The mock tag carries the id with no technologies, and EXTRA_ID repeats the same bytes as
        // the system does.
        intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        return intent;
    }

    /** Settings → time tracker on with an exit code → the drawer's kiosk item → the kiosk. */
    private static Activity enterKiosk(Activity main, String exitCode) throws Exception {
        return enterKioskController(main, exitCode).get();
    }

    private static ActivityController<?> enterKioskController(Activity main, String exitCode) throws Exception {
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        apply(exitCode);
        // This makes sure the dialog stored the exit code before the kiosk is started.
        assertEquals(exitCode, PreferenceUtils.getStringValue(R.string.preference_time_tracker_exit_code));
        Screens.tapDrawer(main, main.getString(R.string.settings_tt_section_title));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(TimeTrackingActivity.class.getName(), intent.getComponent().getClassName());
        // Launch.controller records the controller, so finishAll ends the kiosk after the test.
        ActivityController<TimeTrackingActivity> controller = Launch.controller(TimeTrackingActivity.class, intent);
        idle();
        return controller;
    }

    /** Taps the digits on the kiosk's code panel, then Done. */
    static void type(Activity kiosk, String code) {
        // Each character indexes this array by c - '0', so the code must contain digits only:
        // "4242" taps the buttons at indexes 4, 2, 4, 2, and any other character falls outside the
        // array and throws.
        int[] digits = {R.id.code_btn_0, R.id.code_btn_1, R.id.code_btn_2, R.id.code_btn_3, R.id.code_btn_4,
                R.id.code_btn_5, R.id.code_btn_6, R.id.code_btn_7, R.id.code_btn_8, R.id.code_btn_9};
        for (char c : code.toCharArray()) {
            kiosk.findViewById(digits[c - '0']).performClick();
        }
        // Done is tapped even for an empty code, which is how the tests submit nothing.
        kiosk.findViewById(R.id.code_btn_done).performClick();
        idle();
    }

    private static void idle() {
        // This runs every task posted to the main looper, so clicks and dialogs take effect before
        // the caller's next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
