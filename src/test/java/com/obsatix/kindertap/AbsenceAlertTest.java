/*
 * Robolectric tests of the absence alert screen, run against the fake server held in
 * AppTestRunner.SERVER. Some tests edit server documents before signing in so that the app loads
 * changed data. Each test then signs in as the admin and uses openReport to open the absences
 * section from the drawer. From there it either checks the restart button or opens the settings of
 * one kid and edits that kid's alert contacts. The results are checked in the server's stored
 * documents or in the requests the server received.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.find;
import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.tapPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.AbsenceAlertSettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests inherit their setup from AppTest and share the static SERVER. Each edit to the
 * server's documents has to happen before sign-in so that the app reads the edited version.
 */
public class AbsenceAlertTest extends AppTest {

    @Test
    public void showsTheClassReportAndRestartsTheAlerts() throws Exception {
        // Must come before sign-in. With no kid attendance today, the report shows the restart
        // button.
        noAttendanceToday();
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View report = openReport(main);
        View restart = main.findViewById(R.id.restart);
        // isShown is true only when the button and all of its ancestors are visible, so this
        // checks that the button is really on screen.
        assertTrue(restart.isShown() && restart.isEnabled());
        restart.performClick();
        // Passes once the server has recorded a noAttendancesReset request whose text names the
        // main location document.
        Sessions.waitUntil(20, () -> AppTestRunner.SERVER.received("noAttendancesReset").toString().contains("DEMOSCHOOL.main"));
        // the reloaded report no longer holds the alerts back
        Sessions.waitUntil(20, () -> !restart.isShown());
        // The reloaded report lists the demo kid.
        Sessions.waitUntil(20, () -> Launch.texts(report).toString().contains("Luca"));
    }

    @Test
    public void restartNeedsTheRightToWriteAttendances() throws Exception {
        noAttendanceToday();
        // Works on the raw JSON text of the admins' group policy. It turns the kid attendance
        // right from "w" to "r" and clears the admin flag. Each replace only matches that exact
        // spelling, with no spaces after the colons.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.groupPolicy.admins", AppTestRunner.SERVER.doc("DEMOSCHOOL.groupPolicy.admins")
                .replace("\"policyAttendanceKid\":\"w\"", "\"policyAttendanceKid\":\"r\"").replace("\"policyAdmin\":true", "\"policyAdmin\":false"));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openReport(main);
        // Without the write right, the button is still shown but cannot be pressed.
        assertTrue(main.findViewById(R.id.restart).isShown());
        assertFalse(main.findViewById(R.id.restart).isEnabled());
    }

    @Test
    public void setsAKidsContactsAndRefusesABadNumber() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View report = openReport(main);
        RecyclerView kids = report.findViewById(R.id.kids_recycler_view);
        // The kid list loads asynchronously, so this waits for the row before searching it.
        Sessions.waitUntil(20, () -> Launch.texts(kids).toString().contains("Luca"));
        View luca = null;
        // Looks only at the rows the RecyclerView has laid out as children. If more than one row
        // matches, the last one wins.
        for (int i = 0; i < kids.getChildCount(); i++) {
            if (Launch.texts(kids.getChildAt(i)).toString().contains("Luca")) {
                luca = kids.getChildAt(i);
            }
        }
        // Opens the row's overflow popup. The chosen item starts the settings activity.
        luca.findViewById(R.id.menu_more).performClick();
        tapPopupItem(R.id.action_edit_absence_alert_preferences);
        // Under Robolectric the started activity does not run by itself, so the test takes its
        // intent and launches it.
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals("DEMOSCHOOL.kid.luca", intent.getStringExtra("EXTRA_KID_ID"));
        Activity settings = Launch.start(intent);
        assertEquals(AbsenceAlertSettingsActivity.class, settings.getClass());
        View contacts = settings.findViewById(R.id.contacts_recycler_view);
        // Waits for the contact already stored for the kid to appear.
        Sessions.waitUntil(20, () -> Launch.texts(contacts).toString().contains("+390000000001"));

        // The first number is refused: the dialog that appears repeats it, and it has to be
        // dismissed before the next add.
        addContact(settings, "0039 12345");
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("0039 12345"));
        ShadowDialog.getLatestDialog().dismiss();
        addContact(settings, "+390000000002");
        // A number in the same + form as the stored one is accepted and added to the list.
        assertTrue(Launch.texts(contacts).toString().contains("+390000000002"));

        // The single action saves the contacts and closes the screen; isFinishing confirms that
        // the save went through.
        shadowOf(settings).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(20, settings::isFinishing);
        String kid = AppTestRunner.SERVER.doc("DEMOSCHOOL.kid.luca");
        // Passing the document as the message prints it if the assertion fails.
        assertTrue(kid, kid.contains("+390000000002"));
        assertFalse(kid, kid.contains("0039 12345"));
    }

    /** Moves the only kid attendance of today to yesterday: the location has none today. */
    private static void noAttendanceToday() {
        // Replaces every occurrence of today's ISO date (LocalDate.toString gives yyyy-MM-dd) with
        // yesterday's in the raw attendance document.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.attendanceKid.demo0001", AppTestRunner.SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001")
                .replace(java.time.LocalDate.now().toString(), java.time.LocalDate.now().minusDays(1).toString()));
    }

    private static void addContact(Activity settings, String number) {
        settings.findViewById(R.id.contacts_button).performClick();
        // Runs the pending main-thread work so that the dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first EditText in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handling finish before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the class's absence alerts from the drawer and waits for the report. */
    private static View openReport(Activity main) {
        openSection(main, main.getString(R.string.menu_absences));
        View report = main.findViewById(R.id.absence_alert_layout);
        // The layout may not exist yet or may still be hidden while the report loads, so both
        // conditions are polled with a limit of 30.
        Sessions.waitUntil(30, () -> main.findViewById(R.id.absence_alert_layout) != null
                && main.findViewById(R.id.absence_alert_layout).getVisibility() == View.VISIBLE);
        // Looks the layout up again after the wait rather than trusting the earlier lookup.
        return main.findViewById(R.id.absence_alert_layout);
    }
}
