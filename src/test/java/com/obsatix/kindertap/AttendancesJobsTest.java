/*
 * Exercises the attendances section against the server replacement: recording arrivals through the
 * kid selection and the times screen, editing and deleting recorded times, saving a kid's standard
 * times, justifying an absence, listing relations and picking another day. Each test edits server
 * documents first with putDoc where it needs other data, and opens the section through
 * openAttendances. Rows are found by the kid's name and the time they show; a null time means a
 * row that shows no time. Pickers and popup menus are driven through Robolectric shadows, and
 * server changes are awaited with waitUntil, since the app writes them asynchronously.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.dialogText;
import static com.obsatix.kindertap.Screens.find;
import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.popupItem;
import static com.obsatix.kindertap.Screens.tapPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.activities.InOutTimeSelectionActivity;
import com.obsatix.kindertap.activities.InOutTimeStandardActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obsatix.kindertap.AppTestRunner.SERVER;

public class AttendancesJobsTest extends AppTest {

    /**
     * A kid document with no inTime or outTime fields and no relations. Tests put it in place of a
     * kid's record, or clone it with the name and code replaced.
     */
    private static final String SOFIA_NO_TIMES = "{\"type\":\"kid\",\"customer\":\"DEMOSCHOOL.customer\",\"name\":\"Sofia\",\"lastName\":\"Verdi\","
            + "\"birthDate\":\"2021-07-21\",\"gender\":\"f\",\"photo\":\"\",\"locations\":[\"DEMOSCHOOL.main\"],\"mediaPolicy\":\"internal\","
            + "\"cards\":[],\"codeTT\":\"2002\",\"recharges\":[],\"relations\":[]}";

    /** J9: FAB, pick a kid without a standard time, confirm the times screen: the out time passed in is kept. */
    @Test
    public void recordsAnArrivalWithTheOutTimePassedIn() throws Exception {
        // Overwrites the seeded kid record so this kid has no standard times.
        SERVER.putDoc("DEMOSCHOOL.kid.sofia", SOFIA_NO_TIMES);
        Activity main = openAttendances();
        Activity selection = Screens.addForKid(main, "Sofia");
        assertEquals(KidOfClassSelectionActivity.class, selection.getClass());
        // The list handed to the selection screen does not include the DEMOSCHOOL.kid.luca key.
        assertFalse(selection.getIntent().getStringArrayListExtra("EXTRA_KID_LIST").contains("DEMOSCHOOL.kid.luca"));

        Intent times = Sessions.nextStartedActivity(10);
        assertEquals(InOutTimeSelectionActivity.class.getName(), times.getComponent().getClassName());
        // Robolectric only records the requested activity, so it is started by hand. Its result is
        // then given back to the main screen with receiveResult, as the system would.
        Activity timeScreen = Launch.start(times);
        // The out-time box starts ticked even for a kid with no standard times.
        assertTrue(((CheckBox) timeScreen.findViewById(R.id.out_time_check_box)).isChecked());
        shadowOf(timeScreen).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(times, Activity.RESULT_OK, shadowOf(timeScreen).getResultIntent());

        Sessions.waitUntil(30, () -> SERVER.docs("attendanceKid").contains("DEMOSCHOOL.kid.sofia"));
        String docs = SERVER.docs("attendanceKid");
        // (?s) lets . match across line breaks in the dump of documents, and " ?" allows an
        // optional space after the colon.
        assertTrue(docs, docs.matches("(?s).*\"kid\": ?\"DEMOSCHOOL.kid.sofia\".*"));
        // Both times must be stored: the 08:30 in time and the 16:00 out time passed to the
        // screen.
        assertTrue(docs, docs.contains("T16:00:00") && docs.contains("T08:30:00"));
    }

    /** J9 check: with the out time ticked, in after out is refused on the times screen. */
    @Test
    public void timesScreenRefusesInAfterOut() throws Exception {
        SERVER.putDoc("DEMOSCHOOL.kid.sofia", SOFIA_NO_TIMES);
        Activity main = openAttendances();
        // The times screen is started directly, with an in time of 17:00 after an out time of
        // 09:00, skipping the selection.
        Intent times = new Intent(main, InOutTimeSelectionActivity.class)
                .putStringArrayListExtra("EXTRA_KID_LIST", new java.util.ArrayList<>(List.of("DEMOSCHOOL.kid.sofia")))
                .putExtra("EXTRA_IN_TIME", "17:00").putExtra("EXTRA_OUT_TIME", "09:00");
        Activity timeScreen = Launch.start(times);
        shadowOf(timeScreen).clickMenuItem(R.id.single_action);
        // A refused save leaves the screen open and shows the incompatible-times dialog.
        assertFalse(timeScreen.isFinishing());
        assertTrue(dialogText().contains(timeScreen.getString(R.string.validate_error_in_out_times_not_compatible)));
    }


    /** J10: a manual time is edited (in after out refused), its out time deleted, then the attendance deleted. */
    @Test
    public void editsThenDeletesARecordedTime() throws Exception {
        // Rewrites the seeded attendance so both times are manual (editable) and the out time is
        // 15:00 today, and drops its _id field before putting it back. An in time of 16:00 then
        // falls after the out time and is refused, while 08:05 is accepted.
        SERVER.putDoc("DEMOSCHOOL.attendanceKid.demo0001", SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001")
                .replace("\"inManual\":false", "\"inManual\":true").replace("\"outDate\":\"\"", "\"outDate\":\"" + today() + "T15:00:00\"")
                .replace("\"outManual\":false", "\"outManual\":true").replace(",\"_id\":\"DEMOSCHOOL.attendanceKid.demo0001\"", ""));
        Activity main = openAttendances();
        // The row is found by its original in time, 08:35.
        View row = row(main, "Luca", "08:35");
        // timeButton picks whichever in-time button is shown in the row's layout.
        setTime(timeButton(row, R.id.in_time_button, R.id.secondary_in_time_button), 16, 0);
        assertTrue(dialogText().contains(main.getString(R.string.attendances_edit_times_error)));
        ShadowDialog.getLatestDialog().dismiss();
        setTime(timeButton(row, R.id.in_time_button, R.id.secondary_in_time_button), 8, 5);
        // After the edit is accepted, the server document takes the new time once it is written.
        Sessions.waitUntil(30, () -> SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001").contains("T08:05:00"));

        // The row now shows 08:05, so it is looked up by that time.
        rowMenu(main, "Luca", "08:05", "Delete out time");
        Sessions.waitUntil(30, () -> SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001").contains("\"outDate\":\"\""));
        rowMenu(main, "Luca", "08:05", "Delete attendance");
        // The attendance counts as deleted if its document is gone or no longer appears among the
        // attendanceKid documents.
        Sessions.waitUntil(30, () -> SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001") == null
                || !SERVER.docs("attendanceKid").contains("demo0001"));
    }

    /** J10 checks: a badge (automatic) in time can't be edited, and its menu disables delete. */
    @Test
    public void automaticTimeIsNotEditable() throws Exception {
        // The seeded attendance keeps inManual false, so its in time came from a badge and cannot
        // be edited.
        Activity main = openAttendances();
        View row = row(main, "Luca", "08:35");
        timeButton(row, R.id.in_time_button, R.id.secondary_in_time_button).performClick();
        assertTrue(dialogText().contains(main.getString(R.string.attendances_edit_auto_error)));
        ShadowDialog.getLatestDialog().dismiss();
        row.findViewById(R.id.menu_more).performClick();
        // Deleting an automatic attendance is disabled, while swapping its times stays enabled.
        assertFalse(popupItem("Delete attendance").isEnabled());
        assertTrue(popupItem("Swap in and out times").isEnabled());
    }

    /** J11: the row menu opens the standard times screen; unticking the out time saves the kid without it. */
    @Test
    public void savesAKidsStandardTimes() throws Exception {
        Activity main = openAttendances();
        rowMenu(main, "Luca", "08:35", "Edit in/out times");
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(InOutTimeStandardActivity.class.getName(), intent.getComponent().getClassName());
        Activity standard = Launch.start(intent);
        // The box starts ticked because the seeded kid has a standard out time.
        assertTrue(((CheckBox) standard.findViewById(R.id.out_time_check_box)).isChecked());
        // Clicking the box unticks it, so the save leaves the out time out.
        standard.findViewById(R.id.out_time_check_box).performClick();
        setTime(standard.findViewById(R.id.in_time_button), 7, 45);
        shadowOf(standard).clickMenuItem(R.id.single_action);
        assertTrue(standard.isFinishing());
        Sessions.waitUntil(30, () -> SERVER.doc("DEMOSCHOOL.kid.luca").contains("\"inTime\":\"07:45\""));
        // The outTime key must be absent altogether, not present with an empty value.
        assertFalse(SERVER.doc("DEMOSCHOOL.kid.luca").contains("\"outTime\""));
    }

    /** J11 check: in after out is refused and nothing is saved. */
    @Test
    public void standardTimesRefuseInAfterOut() throws Exception {
        Activity main = openAttendances();
        rowMenu(main, "Luca", "08:35", "Edit in/out times");
        Activity standard = Launch.start(Sessions.nextStartedActivity(10));
        // An in time of 17:00 falls after the kid's standard out time, so the save is refused.
        setTime(standard.findViewById(R.id.in_time_button), 17, 0);
        shadowOf(standard).clickMenuItem(R.id.single_action);
        assertFalse(standard.isFinishing());
        assertTrue(dialogText().contains(standard.getString(R.string.validate_error_in_out_times_not_compatible)));
        // The seeded in time of 08:30 is still on the server, so nothing was saved.
        assertTrue(SERVER.doc("DEMOSCHOOL.kid.luca").contains("\"inTime\":\"08:30\""));
    }

    /** J12: an absentee gets a justification with notes, its details show them, then it is deleted. */
    @Test
    public void addsViewsAndDeletesAJustification() throws Exception {
        Activity main = openAttendances();
        // A null time selects the row with no time shown, which is the absentee's row.
        rowMenu(main, "Sofia", null, main.getString(R.string.attendances_action_insert_justification_absence));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notes go into the dialog's EditText before the positive button confirms.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Flu");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(30, () -> SERVER.justifications().contains("\"notes\":\"Flu\""));
        assertTrue(SERVER.justifications().contains("DEMOSCHOOL.kid.sofia"));

        // The row is looked up afresh on each check until its justification marker is visible.
        Sessions.waitUntil(30, () -> row(main, "Sofia", null).findViewById(R.id.justification_image_button).getVisibility() == View.VISIBLE);
        row(main, "Sofia", null).findViewById(R.id.justification_image_button).performClick();
        // The details dialog must show both the notes and the expected author name.
        assertTrue(dialogText(), dialogText().contains("Flu") && dialogText().contains("Anna"));
        ShadowDialog.getLatestDialog().dismiss();

        rowMenu(main, "Sofia", null, "Delete justification");
        Sessions.waitUntil(30, () -> !SERVER.justifications().contains("DEMOSCHOOL.kid.sofia"));
    }

    /** J13: a kid's relations are listed; a kid with none gets the empty notice. Then the title picks the day before. */
    @Test
    public void showsAKidsRelations() throws Exception {
        Activity main = openAttendances();
        rowMenu(main, "Luca", "08:35", "Show relations");
        // The relations dialog lists the relation's name and role.
        assertTrue(dialogText(), dialogText().contains("Paolo Rossi") && dialogText().contains("Father"));
        ShadowDialog.getLatestDialog().dismiss();
        rowMenu(main, "Sofia", null, "Show relations");
        // A kid with no relations gets a toast instead of a dialog.
        assertEquals(main.getString(R.string.kid_relations_empty_info), ShadowToast.getTextOfLatestToast());

        // The toolbar title takes room, and tapping it picks another day, the day before.
        View title = Screens.findText(main.findViewById(R.id.toolbar), main.getString(R.string.title_section_attendances_today));
        // A width above zero shows the title has been laid out with room to tap.
        assertTrue(title.getWidth() > 0);
        title.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add carries across month ends, so on the 1st the day goes back to the last day
        // of the previous month. MONTH is zero-based, as updateDate expects, so it is passed
        // unchanged.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the yesterday title and the notice for a day other than today must appear.
        Sessions.waitUntil(30, () -> Screens.findText(main.findViewById(R.id.toolbar), main.getString(R.string.title_section_attendances_yesterday)) != null
                && Screens.findText(main.findViewById(R.id.content_frame), "a day other than today") != null);
    }

    // ------------------------------------------------------------------------------------------

    private static String today() {
        // Today's date in the default time zone, in the same yyyy-MM-dd form that prefixes the "T"
        // date strings in the documents.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** The attendance row of a kid; with a time, the presences row showing it. */
    private static View row(Activity main, String kid, String time) {
        // The one-element array lets the lambda store the found row, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        Sessions.waitUntil(30, () -> (found[0] = findRow(main.findViewById(R.id.content_frame), kid, time)) != null);
        return found[0];
    }

    private static View findRow(View v, String kid, String time) {
        // A hidden view ends the search of its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View menu = v.findViewById(R.id.menu_more);
        // A row is a ViewGroup that holds an attached menu_more and an identity_title, and whose
        // parent is a RecyclerView. A view that fits returns a match or null and is not searched
        // further.
        if (v instanceof ViewGroup && menu != null && menu.getParent() != null && v.findViewById(R.id.identity_title) != null
                && (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            String texts = Launch.texts(v).toString();
            // With a null time, the row must hold no ":" at all. For example, a row reading "Luca
            // 08:35" matches time "08:35" but not null.
            return texts.contains(kid) && (time == null ? !texts.contains(":") : texts.contains(time)) ? v : null;
        }
        if (v instanceof ViewGroup) {
            // Depth-first search in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findRow(((ViewGroup) v).getChildAt(i), kid, time);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static View timeButton(View row, int inline, int secondary) {
        View b = row.findViewById(inline);
        // isShown is true only when the view and all its ancestors are visible. Otherwise the
        // secondary button is used.
        return b.isShown() ? b : row.findViewById(secondary);
    }

    private static void setTime(View button, int hour, int minute) {
        button.performClick();
        // Idling after the click lets the picker dialog open; idling after OK runs the work its
        // listener posted.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rowMenu(Activity main, String kid, String time, String item) {
        row(main, kid, time).findViewById(R.id.menu_more).performClick();
        // Opens the row's popup menu and taps the item with the given label.
        tapPopupItem(item);
    }

    /** A kid with no last name, named like another kid, is listed beside that kid. */
    @Test
    public void listsAKidWithNoLastNameBesideANamesake() throws Exception {
        // Clones the no-times kid as a second kid named only "Luca", changing code 2002 to 2004.
        // It is added to the bees class after the marco entry so that it is listed there.
        SERVER.putDoc("DEMOSCHOOL.kid.luca2", SOFIA_NO_TIMES.replace("\"Sofia\",\"lastName\":\"Verdi\"", "\"Luca\"").replace("2002", "2004"));
        SERVER.putDoc("DEMOSCHOOL.class.bees", SERVER.doc("DEMOSCHOOL.class.bees")
                .replace("{\"kid\":\"DEMOSCHOOL.kid.marco\"}", "{\"kid\":\"DEMOSCHOOL.kid.marco\"},{\"kid\":\"DEMOSCHOOL.kid.luca2\"}"));
        Activity main = openAttendances();
        // The window must show the bare name of the new kid and the full name of its namesake.
        Sessions.waitUntil(30, () -> Launch.texts(main.getWindow().getDecorView()).containsAll(List.of("Luca", "Luca Rossi")));
    }

    /**
     * Every test signs in as admin and opens the attendances section by its title string, so each
     * one starts from the same screen.
     */
    private static Activity openAttendances() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.title_section_attendances));
        return main;
    }
}
