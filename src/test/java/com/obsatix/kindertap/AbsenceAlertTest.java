package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.AbsenceAlertSettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AbsenceAlertTest extends AppTest {

    @Test
    public void showsTheClassReportAndRestartsTheAlerts() throws Exception {
        noAttendanceToday();
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View report = openReport(main);
        View restart = main.findViewById(R.id.restart);
        assertTrue(restart.isShown() && restart.isEnabled());
        restart.performClick();
        Sessions.waitUntil(20, () -> AppTestRunner.SERVER.received("noAttendancesReset").toString().contains("DEMOSCHOOL.main"));
        // the reloaded report no longer holds the alerts back
        Sessions.waitUntil(20, () -> !restart.isShown());
        Sessions.waitUntil(20, () -> Launch.texts(report).toString().contains("Luca"));
    }

    @Test
    public void restartNeedsTheRightToWriteAttendances() throws Exception {
        noAttendanceToday();
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.groupPolicy.admins", AppTestRunner.SERVER.doc("DEMOSCHOOL.groupPolicy.admins")
                .replace("\"policyAttendanceKid\":\"w\"", "\"policyAttendanceKid\":\"r\"").replace("\"policyAdmin\":true", "\"policyAdmin\":false"));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openReport(main);
        assertTrue(main.findViewById(R.id.restart).isShown());
        assertFalse(main.findViewById(R.id.restart).isEnabled());
    }

    @Test
    public void setsAKidsContactsAndRefusesABadNumber() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View report = openReport(main);
        RecyclerView kids = report.findViewById(R.id.kids_recycler_view);
        Sessions.waitUntil(20, () -> Launch.texts(kids).toString().contains("Luca"));
        View luca = null;
        for (int i = 0; i < kids.getChildCount(); i++) {
            if (Launch.texts(kids.getChildAt(i)).toString().contains("Luca")) {
                luca = kids.getChildAt(i);
            }
        }
        luca.findViewById(R.id.menu_more).performClick();
        clickPopupItem(main, R.id.action_edit_absence_alert_preferences);
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals("DEMOSCHOOL.kid.luca", intent.getStringExtra("EXTRA_KID_ID"));
        Activity settings = Launch.start(intent);
        assertEquals(AbsenceAlertSettingsActivity.class, settings.getClass());
        View contacts = settings.findViewById(R.id.contacts_recycler_view);
        Sessions.waitUntil(20, () -> Launch.texts(contacts).toString().contains("+390000000001"));

        addContact(settings, "0039 12345");
        assertTrue(Launch.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("0039 12345"));
        ShadowDialog.getLatestDialog().dismiss();
        addContact(settings, "+390000000002");
        assertTrue(Launch.texts(contacts).toString().contains("+390000000002"));

        shadowOf(settings).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(20, settings::isFinishing);
        String kid = AppTestRunner.SERVER.doc("DEMOSCHOOL.kid.luca");
        assertTrue(kid, kid.contains("+390000000002"));
        assertFalse(kid, kid.contains("0039 12345"));
    }

    /** Taps the item of the popup menu just shown over the activity, in its list window. */
    private static void clickPopupItem(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getWindowManager())).getViews();
        ListView list = (ListView) find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    /** Moves the only kid attendance of today to yesterday: the location has none today. */
    private static void noAttendanceToday() {
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.attendanceKid.demo0001", AppTestRunner.SERVER.doc("DEMOSCHOOL.attendanceKid.demo0001")
                .replace(java.time.LocalDate.now().toString(), java.time.LocalDate.now().minusDays(1).toString()));
    }

    private static void addContact(Activity settings, String number) {
        settings.findViewById(R.id.contacts_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the class's absence alerts from the drawer and waits for the report. */
    private static View openReport(Activity main) {
        openSection(main, main.getString(R.string.menu_absences));
        View report = main.findViewById(R.id.absence_alert_layout);
        Sessions.waitUntil(30, () -> main.findViewById(R.id.absence_alert_layout) != null
                && main.findViewById(R.id.absence_alert_layout).getVisibility() == View.VISIBLE);
        return main.findViewById(R.id.absence_alert_layout);
    }

    /** Taps a class section in the drawer, opening its class group first when it is collapsed. */
    private static void openSection(Activity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        Object before = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MenuItem group = null;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getActionView() != null && item.getTitle() == null) {
                group = item;
            } else if (title.contentEquals(item.getTitle() == null ? "" : item.getTitle())) {
                if (!item.isVisible()) {
                    menu.performIdentifierAction(group.getItemId(), 0);
                }
                menu.performIdentifierAction(item.getItemId(), 0);
                // the section's fragment replaces the one shown before and has its views
                Sessions.waitUntil(10, () -> {
                    androidx.fragment.app.Fragment now = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    return now != null && now != before && now.getView() != null;
                });
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }
}
