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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** P7, P8, P9: calendar events, one event, booking a kid. */
public class ParentCalendarJobsTest extends AppTest {

    @Test
    public void browseEventsOpenOneAndBookThenCancelTheKid() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        ParentNavigationJobsTest.tapDrawer(main, "Calendar");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentCalendarMainFragment
                && Launch.texts(content(main).getView()).contains("Parents' meeting"));

        // P7: only the bookable events.
        shadowOf(main).clickMenuItem(R.id.action_only_bookable);
        Sessions.waitUntil(30, () -> Launch.texts(content(main).getView()).contains("Places available: 10/10"));

        // P8: the event screen.
        content(main).getView().findViewById(R.id.cell_layout).performClick();
        Intent open = Sessions.nextStartedActivity(30);
        assertEquals(ParentCalendarEventActivity.class.getName(), open.getComponent().getClassName());
        Activity event = Launch.start(open);
        Sessions.waitUntil(30, () -> Launch.texts(event.getWindow().getDecorView()).contains("Plans for the term."));

        // P9: book Luca, then cancel.
        Sessions.waitUntil(30, () -> event.findViewById(R.id.add_book) != null && event.findViewById(R.id.add_book).isShown());
        event.findViewById(R.id.add_book).performClick();
        confirm();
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
        shadowOf(main).receiveResult(open, shadowOf(event).getResultCode(), result);
    }

    static void confirm() {
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
