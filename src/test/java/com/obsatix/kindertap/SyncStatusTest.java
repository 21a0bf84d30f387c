package com.obsatix.kindertap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.utils.DatabaseUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SyncStatusTest extends AppTest {

    @Test
    public void theClockShowsSyncStatusAndRestartsReplication() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(code.getWindow().getDecorView(), EditText.class).setText("5678");
        code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Screens.tapDrawer(main, main.getString(R.string.settings_tt_section_title));
        Activity kiosk = Launch.start(Sessions.nextStartedActivity(10));

        kiosk.findViewById(R.id.time_label).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String first = DatabaseUtils.getSynchronizationStatus(kiosk.getApplication()).getFirstLine();
        assertTrue(Launch.texts(dialog.getWindow().getDecorView()).toString(),
                Launch.texts(dialog.getWindow().getDecorView()).contains(first));

        // After the restart, a document the server gains reaches the local database.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.kid.sofia", AppTestRunner.SERVER.doc("DEMOSCHOOL.kid.sofia")
                .replace("\"cards\":[]", "\"cards\":[\"0A0B0C0D\"]"));
        Sessions.waitUntil(60, () -> String.valueOf(DatabaseUtils.readDocument("DEMOSCHOOL.kid.sofia")).contains("0A0B0C0D"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
