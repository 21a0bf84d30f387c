/*
 * Drives the parent calendar in the running app against the test server. One test opens the
 * calendar from the drawer and narrows it to bookable events. It then opens one event, books the
 * demo kid and cancels again, checking each step in the server's data, and backs out so the list
 * receives the event screen's result. The other test seeds an attachment on the first event and
 * checks that each tap on it asks the system for a chooser around a view of the file.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.ParentCalendarEventActivity;
import com.obsatix.kindertap.fragments.ParentCalendarMainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** P7, P8, P9: calendar events, one event, booking a kid. */
public class ParentCalendarJobsTest extends AppTest {

    @Test
    public void browseEventsOpenOneAndBookThenCancelTheKid() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Calendar");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentCalendarMainFragment
                && Launch.texts(content(main).getView()).contains("Parents' meeting"));

        // P7: only the bookable events.
        shadowOf(main).clickMenuItem(R.id.action_only_bookable);
        // The text appears only once the filtered list has come back; 10/10 shows the event still
        // has every place free before the booking below.
        Sessions.waitUntil(30, () -> Launch.texts(content(main).getView()).contains("Places available: 10/10"));

        // P8: the event screen.
        content(main).getView().findViewById(R.id.cell_layout).performClick();
        // Robolectric records the activity the app asks to start without running it, so the intent
        // is read from that record and started through Launch on the next lines.
        Intent open = Sessions.nextStartedActivity(30);
        assertEquals(ParentCalendarEventActivity.class.getName(), open.getComponent().getClassName());
        Activity event = Launch.start(open);
        Sessions.waitUntil(30, () -> Launch.texts(event.getWindow().getDecorView()).contains("Plans for the term."));

        // P9: book Luca, then cancel.
        Sessions.waitUntil(30, () -> event.findViewById(R.id.add_book) != null && event.findViewById(R.id.add_book).isShown());
        event.findViewById(R.id.add_book).performClick();
        // The booking request goes out only after the positive button of the confirmation dialog
        // is tapped.
        confirm();
        // The server's calendar section must now hold the kid's key, which proves the booking
        // reached the server and not just the screen.
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.section("calendarEvents").contains("DEMOSCHOOL.kid.luca"));
        Sessions.waitUntil(30, () -> event.findViewById(R.id.remove_book) != null && event.findViewById(R.id.remove_book).isShown());
        event.findViewById(R.id.remove_book).performClick();
        confirm();
        Sessions.waitUntil(30, () -> !AppTestRunner.SERVER.section("calendarEvents").contains("DEMOSCHOOL.kid.luca"));

        // The event screen tells the list to refresh.
        event.onBackPressed();
        assertTrue(event.isFinishing());
        Intent result = shadowOf(event).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(event).getResultCode());
        assertTrue(result.getBooleanExtra("RETURN_REFRESH_NEEDED", false));
        // Hands the result to the main screen as the system would, so the list's handling of the
        // refresh request runs.
        shadowOf(main).receiveResult(open, shadowOf(event).getResultCode(), result);
    }

    @Test
    public void openAnEventAttachmentThroughTheChooser() throws Exception {
        JSONObject data = SignInJobsTest.data();
        // Gives the first event one attachment; the text/plain type checked below follows its txt
        // extension, and its fileUrl sits under the server's files address.
        data.getJSONArray("calendarEvents").getJSONObject(0).put("attachments", new JSONArray()
                .put(new JSONObject().put("name", "Term agenda").put("ext", "txt").put("fileUrl", "${BASE}/_files/invoice-1.txt")));
        AppTestRunner.SERVER.reset(data.toString());
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Calendar");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentCalendarMainFragment
                && content(main).getView().findViewById(R.id.cell_layout) != null);
        content(main).getView().findViewById(R.id.cell_layout).performClick();
        Activity event = Launch.start(Sessions.nextStartedActivity(30));
        Sessions.waitUntil(30, () -> Screens.findText(event.getWindow().getDecorView(), "Term agenda") != null);

        // P8: the attachment opens in a viewer chosen by the user; a second tap opens it again.
        for (int i = 0; i < 2; i++) {
            // tapText climbs to the nearest parent with a click listener, so the tap lands on the
            // attachment's row, not the bare label.
            Screens.tapText(event.getWindow().getDecorView(), "Term agenda");
            Intent chooser = Sessions.nextStartedActivity(10);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(AppTestRunner.SERVER.filesUrl() + "invoice-1.txt", view.getDataString());
            assertEquals("text/plain", view.getType());
        }
    }

    /**
     * The isShowing check matters on a second call: the first dialog is dismissed by its button,
     * so the wait holds until the new dialog is up instead of clicking the old one.
     */
    static void confirm() {
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
