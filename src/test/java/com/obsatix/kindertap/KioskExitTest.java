package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.activities.TimeTrackingActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseQuery;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J45 (a kid's exit with its diary preview, the kiosk's sounds) and J44 (the kiosk without a location). */
public class KioskExitTest extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aKidClockedOutByCodeSeesItsDiaryPreview() throws Exception {
        AtomicInteger players = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSettingsWithTimeTracker(main);
        // The card timeout off, so the kid's entry can be followed by its exit at once.
        main.findViewById(R.id.time_tracker_card_timeout_layout).performClick();
        Screens.tapPopupItem(R.id.action_disabled);
        Activity kiosk = openKiosk(main);
        TextView title = kiosk.findViewById(R.id.message_title);

        // A refused code: its message, and no sound (the kiosk beeps only on a refused green pass).
        code(kiosk, "4242");
        assertEquals(kiosk.getString(R.string.tt_msg_person_codeTT_not_found), title.getText().toString());

        code(kiosk, "2002");
        code(kiosk, "2002");
        assertTrue(title.getText().toString(), title.getText().toString().contains("Sofia"));
        String db = DatabaseUtils.getActiveTimeTrackingDatabaseList(true).get(0).getDatabaseName();
        Map<String, Object> day = DatabaseQuery.kidAttendancesByDateAndKidId(db, new Date(), "DEMOSCHOOL.kid.sofia");
        // One attendance, with its entry and its exit.
        List<List<String>> rows = (List<List<String>>) day.get("attendances");
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).get(4));

        // After the exit message, the kid's diary of the day from the server.
        View preview = kiosk.findViewById(R.id.preview_layout);
        Sessions.waitUntil(60, () -> preview.getVisibility() == View.VISIBLE
                && Launch.texts(preview).toString().contains("We painted flowers."));
        assertEquals(kiosk.getString(R.string.tt_title_diary_view_with_name).replace("{{name}}", "Sofia Verdi"),
                ((TextView) kiosk.findViewById(R.id.preview_kid_name)).getText().toString());
        assertEquals(0, players.get());
    }

    @Test
    public void theKioskWithoutATrackedLocationCanOnlyBeLeft() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSettingsWithTimeTracker(main);
        // The only location taken out of the picker.
        main.findViewById(R.id.time_tracker_locations_layout).performClick();
        Intent pick = Sessions.nextStartedActivity(10);
        Activity picker = Launch.start(pick);
        Sessions.waitUntil(10, () -> Screens.findText(Screens.recycler(picker.getWindow().getDecorView()), "Main school") != null);
        Screens.tapText(Screens.recycler(picker.getWindow().getDecorView()), "Main school");
        shadowOf(picker).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        Activity kiosk = openKiosk(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(kiosk.getString(R.string.tt_no_location_error_message_text)));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(kiosk.isFinishing());
        assertEquals(App.AppState.CUSTOMER, App.getAppState());
    }

    /** Settings → the time tracker switched on with an exit code. */
    private static void openSettingsWithTimeTracker(Activity main) {
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText("5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The drawer's kiosk item, and the kiosk it starts (a new app process: no recent readings). */
    private static Activity openKiosk(Activity main) throws Exception {
        Field recent = TimeTrackingActivity.class.getDeclaredField("sRecentlyAttendances");
        recent.setAccessible(true);
        recent.set(null, null);
        Screens.tapDrawer(main, main.getString(R.string.settings_tt_section_title));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(TimeTrackingActivity.class.getName(), intent.getComponent().getClassName());
        Activity kiosk = Launch.start(intent);
        idle();
        return kiosk;
    }

    /** The code button, the digits on the panel, then Done. */
    private static void code(Activity kiosk, String code) {
        kiosk.findViewById(R.id.login_with_codeTT_button).performClick();
        KioskTest.type(kiosk, code);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
