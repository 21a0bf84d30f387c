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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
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
        Activity kiosk = enterKiosk(main, "5678");
        assertEquals(App.AppState.TIME_TRACKING, App.getAppState());

        // A wrong code keeps the kiosk open.
        kiosk.onBackPressed();
        type(kiosk, "9999");
        assertFalse(kiosk.isFinishing());
        assertEquals(kiosk.getString(R.string.tt_toast_exit_code_error), ShadowToast.getTextOfLatestToast());

        // The customer's pin opens it, as the exit code would.
        kiosk.onBackPressed();
        type(kiosk, "1234");
        assertTrue(kiosk.isFinishing());
        assertEquals(App.AppState.CUSTOMER, App.getAppState());
    }

    /** Settings → time tracker on with an exit code → the drawer's kiosk item → the kiosk. */
    static Activity enterKiosk(Activity main, String exitCode) throws Exception {
        tapDrawer(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(exitCode);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(exitCode, PreferenceUtils.getStringValue(R.string.preference_time_tracker_exit_code));
        tapDrawer(main, main.getString(R.string.settings_tt_section_title));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(TimeTrackingActivity.class.getName(), intent.getComponent().getClassName());
        return Launch.start(intent);
    }

    static void tapDrawer(Activity main, String title) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Taps the digits on the kiosk's code panel, then Done. */
    static void type(Activity kiosk, String code) {
        int[] digits = {R.id.code_btn_0, R.id.code_btn_1, R.id.code_btn_2, R.id.code_btn_3, R.id.code_btn_4,
                R.id.code_btn_5, R.id.code_btn_6, R.id.code_btn_7, R.id.code_btn_8, R.id.code_btn_9};
        for (char c : code.toCharArray()) {
            kiosk.findViewById(digits[c - '0']).performClick();
        }
        kiosk.findViewById(R.id.code_btn_done).performClick();
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
