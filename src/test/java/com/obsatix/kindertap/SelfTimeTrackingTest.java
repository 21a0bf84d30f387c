/*
 * Robolectric tests of the employee's own attendance list, opened from the navigation drawer. The
 * first test clocks in live and checks the stored attendance and the success dialog. The second
 * removes live writing from the customer document, seeds an attendance in the previous month that
 * covers today, moves the month picker back, and expects the save to be refused. Both tests start
 * from openMyAttendances, start the insert screen by hand from the intent the floating button
 * recorded, and pass its result back to the list themselves.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.EmployeeSelfTTInsertActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SelfTimeTrackingTest extends AppTest {

    @Test
    public void anEmployeeClocksInLiveFromMyAttendances() throws Exception {
        // Returns only after the list has finished loading, so the floating button exists.
        Activity main = openMyAttendances();

        main.findViewById(R.id.fab).performClick();
        // The floating button calls startActivity, which Robolectric only records; this pulls that
        // intent, advancing the looper for up to 10 s.
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(EmployeeSelfTTInsertActivity.class.getName(), intent.getComponent().getClassName());
        // The unchanged customer grants employeeSelfTT "read,write,live" (the second test strips
        // "live"), and with it the list asks for live mode.
        assertTrue(intent.getBooleanExtra("EXTRA_LIVE_MODE", false));
        Activity insert = Launch.start(intent);
        // In live mode the date row is hidden, so no date is picked by hand.
        assertEquals(View.GONE, insert.findViewById(R.id.date_layout).getVisibility());
        shadowOf(insert).clickMenuItem(R.id.action_save);
        // Saving is asynchronous; waitUntil advances the main looper in 100 ms steps until the
        // screen finishes, and fails after 30 s.
        Sessions.waitUntil(30, insert::isFinishing);
        // Robolectric does not deliver results between activities, so the insert screen's result
        // code and intent are handed to the list directly.
        shadowOf(main).receiveResult(intent, shadowOf(insert).getResultCode(), shadowOf(insert).getResultIntent());
        // Runs the list's queued reaction to the result before the checks.
        idle();

        String docs = AppTestRunner.SERVER.docs("attendanceAdult");
        // Both substrings are looked for across all attendance documents, not within one;
        // "inManual":false marks an entry that was not typed by hand.
        assertTrue(docs, docs.contains("DEMOSCHOOL.adult.admin") && docs.contains("\"inManual\":false"));
        String saved = main.getString(R.string.employee_self_tt_save_ok_message_text);
        // The message is a template, so only its text before the first "{{" is compared; the
        // string must contain "{{", or substring(0, -1) throws.
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains(saved.substring(0, saved.indexOf("{{"))));
    }

    @Test
    public void aPastMonthIsPickedAndAnInnerDateIsRefused() throws Exception {
        // Manual writing only, and an attendance last month that spans the present day's hour.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.customer", AppTestRunner.SERVER.doc("DEMOSCHOOL.customer")
                .replace("\"employeeSelfTT\":\"read,write,live\"", "\"employeeSelfTT\":\"read,write\""));
        // Day 2 of the previous month. On 15 March this is 2 February; in January it falls in
        // December of the previous year, and the year picker follows. The attendance then runs
        // from 08:15 that day to 16:45 tomorrow.
        LocalDate past = LocalDate.now().minusMonths(1).withDayOfMonth(2);
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.attendanceAdult.past", "{\"type\":\"attendanceAdult\",\"customer\":\"DEMOSCHOOL.customer\","
                + "\"adult\":\"DEMOSCHOOL.adult.admin\",\"inDate\":\"" + past + "T08:15:00\",\"inManual\":true,"
                + "\"outDate\":\"" + LocalDate.now().plusDays(1) + "T16:45:00\",\"outManual\":true,\"locations\":[\"DEMOSCHOOL.main\"],\"docActive\":true}");
        // Opened only after the documents change, so the app sees the reduced rights and the
        // seeded attendance.
        Activity main = openMyAttendances();

        // The title opens the month picker; the previous month lists the attendance.
        View title = Screens.findText(main.getWindow().getDecorView(), com.obsatix.kindertap.utils.FormatUtils.printMonthYear(new java.util.Date()));
        // The title shows the current month and year as FormatUtils.printMonthYear prints them;
        // tapping it opens the month picker dialog.
        title.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(past.getMonthValue() - 1);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(past.getYear());
        // The month picker takes getMonthValue() - 1, so February (2) is set as 1; the positive
        // button applies both pickers.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View list = main.findViewById(R.id.attendances_layout);
        // The list reloads asynchronously; the seeded 08:15 check-in shows that the previous month
        // was loaded.
        Sessions.waitUntil(30, () -> Launch.texts(list).contains("08:15"));

        // Now falls inside that attendance: the server refuses it with its own message.
        main.findViewById(R.id.fab).performClick();
        Intent intent = Sessions.nextStartedActivity(10);
        // The default of true makes an absent extra fail the check, so manual mode must be asked
        // for explicitly.
        assertTrue(!intent.getBooleanExtra("EXTRA_LIVE_MODE", true));
        Activity insert = Launch.start(intent);
        shadowOf(insert).clickMenuItem(R.id.action_save);
        // The null check comes first because no dialog may exist yet; the wait ends only once a
        // dialog shows the inner date-time error text.
        Sessions.waitUntil(30, () -> ShadowDialog.getLatestDialog() != null
                && Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(insert.getString(R.string.employee_self_tt_inner_date_time_error_message_text)));
        // A refused save leaves the insert screen open.
        assertTrue(!insert.isFinishing());
    }

    /**
     * Signs in as the admin and triggers the top-level drawer item whose title equals the self
     * time tracking menu text. It returns the same main activity once the list and the loading
     * view exist and loading is no longer visible, or throws AssertionError if no item matches.
     */
    private static Activity openMyAttendances() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        NavigationView nav = main.findViewById(R.id.nav_view);
        String title = main.getString(R.string.menu_employee_self_tt);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                // Both views are checked for existence before getVisibility is read, since
                // findViewById returns null until the section's layout is in place.
                Sessions.waitUntil(30, () -> main.findViewById(R.id.attendances_layout) != null
                        && main.findViewById(R.id.loading_layout) != null
                        && main.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
                return main;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward, unlike
     * waitUntil.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
