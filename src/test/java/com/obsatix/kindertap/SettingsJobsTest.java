/*
 * Robolectric tests of the Settings section. Each test signs in as the admin, opens Settings from
 * the drawer and changes rows by tapping them. It then leaves for the dashboard and comes back, so
 * the rows are rebuilt from stored values and checked again. Rows are read through their
 * value_switch or value_text child. Results from the employee and location pickers are handed back
 * to the main activity with receiveResult. The two tests that touch green-pass or kiosk-location
 * rows first switch the time tracker on through its exit-code dialog.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.activities.EmployeeSelectionActivity;
import com.obsatix.kindertap.activities.LocationSelectionActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Device and kiosk settings (J41): each row's value is stored and shown again when Settings reopens. */
public class SettingsJobsTest extends AppTest {

    @Test
    public void cameraAndGreenPassSettingsAreReadBackWhenSettingsReopen() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSettings(main);
        // The integrated-camera switch starts on; the tap below turns it off, and the read-back
        // expects it off.
        assertTrue(switchOf(main, R.id.camera_use_integrated_camera_when_possible_layout));
        main.findViewById(R.id.camera_use_integrated_camera_when_possible_layout).performClick();
        // Tapped once from off, this switch is expected on after Settings reopen.
        main.findViewById(R.id.camera_show_captured_image_with_intent_layout).performClick();

        // The green-pass rows beyond the two switches appear once one of them is on.
        enableTimeTracker(main);
        // The super green pass row stays hidden until the employee green pass switch is turned on.
        assertEquals(View.GONE, main.findViewById(R.id.green_pass_employee_super_gp_enabled_layout).getVisibility());
        main.findViewById(R.id.green_pass_employee_enabled_layout).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.green_pass_employee_super_gp_enabled_layout).getVisibility());
        main.findViewById(R.id.green_pass_employee_super_gp_enabled_layout).performClick();
        // The read-back expects this switch off, and expects the employee anamnesis switch on,
        // although it is never tapped here.
        main.findViewById(R.id.green_pass_parent_anamnesis_enabled_layout).performClick();
        main.findViewById(R.id.green_pass_audio_alarm_layout).performClick();
        main.findViewById(R.id.green_pass_read_timeout_layout).performClick();
        // The read-timeout row opens a popup menu; choosing action_60 is later shown as "60
        // seconds".
        Screens.tapPopupItem(R.id.action_60);

        main.findViewById(R.id.green_pass_inspectors_layout).performClick();
        // The inspectors row starts the employee picker, which is started by hand and made to
        // return Anna.
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(EmployeeSelectionActivity.class.getName(), pick.getComponent().getClassName());
        choose(main, pick, "Anna");

        openSection(main, R.string.menu_dashboard);
        // Going to the dashboard and back rebuilds the Settings views, so the checks below read
        // stored values rather than the views just tapped.
        openSection(main, R.string.title_section_settings);
        assertFalse(switchOf(main, R.id.camera_use_integrated_camera_when_possible_layout));
        assertTrue(switchOf(main, R.id.camera_show_captured_image_with_intent_layout));
        assertTrue(switchOf(main, R.id.green_pass_employee_enabled_layout));
        // The parent green pass switch was never tapped and is expected off.
        assertFalse(switchOf(main, R.id.green_pass_parent_enabled_layout));
        assertTrue(switchOf(main, R.id.green_pass_employee_super_gp_enabled_layout));
        assertTrue(switchOf(main, R.id.green_pass_employee_anamnesis_enabled_layout));
        assertFalse(switchOf(main, R.id.green_pass_parent_anamnesis_enabled_layout));
        assertTrue(switchOf(main, R.id.green_pass_audio_alarm_layout));
        assertEquals("60 seconds", valueOf(main, R.id.green_pass_read_timeout_layout));
        // On failure the message is the row's actual text.
        assertTrue(valueOf(main, R.id.green_pass_inspectors_layout), valueOf(main, R.id.green_pass_inspectors_layout).contains("Anna"));

        // Read back, a tap turns the super green pass off again.
        main.findViewById(R.id.green_pass_employee_super_gp_enabled_layout).performClick();
        // The switch has been rebuilt from storage and still responds to taps, going from on back
        // to off.
        assertFalse(switchOf(main, R.id.green_pass_employee_super_gp_enabled_layout));
    }

    @Test
    public void theKioskLocationsAreChosenInTheLocationPicker() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSettings(main);
        enableTimeTracker(main);
        // Once the tracker is on, the kiosk locations row lists the single seeded location.
        assertEquals("Main school", valueOf(main, R.id.time_tracker_locations_layout));

        // The only location taken away: no location is tracked.
        main.findViewById(R.id.time_tracker_locations_layout).performClick();
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(LocationSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // The location picker is asked to check the attendances module.
        assertTrue(pick.getBooleanExtra(LocationSelectionActivity.EXTRA_OPT_CHECK_MODULE_ATTENDANCES, false));
        // Main school is already selected, so tapping it deselects it; with no location left, the
        // row shows the suspended text and no time-tracking database is active.
        choose(main, pick, "Main school");
        assertEquals(main.getString(R.string.translate_select_suspended), valueOf(main, R.id.time_tracker_locations_layout));
        assertTrue(DatabaseUtils.getActiveTimeTrackingDatabaseList(true).isEmpty());

        // Chosen again, and still shown after Settings reopen.
        main.findViewById(R.id.time_tracker_locations_layout).performClick();
        // Tapping the same row again selects it once more.
        choose(main, Sessions.nextStartedActivity(10), "Main school");
        openSection(main, R.string.menu_dashboard);
        openSection(main, R.string.title_section_settings);
        assertEquals("Main school", valueOf(main, R.id.time_tracker_locations_layout));
        // One selected location gives exactly one active time-tracking database.
        assertEquals(1, DatabaseUtils.getActiveTimeTrackingDatabaseList(true).size());
    }

    @Test
    public void theInfoRowsShowTheCustomerAndTheAppVersion() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSettings(main);
        // The customer code row shows the seeded customer's code, and the version row shows
        // App.getVersionName().
        assertEquals("DEMOSCHOOL", valueOf(main, R.id.generic_info_customer_code_layout));
        assertEquals(App.getVersionName(), valueOf(main, R.id.generic_info_app_version_layout));

        main.findViewById(R.id.generic_info_customer_code_layout).performLongClick();
        // A long press on the customer code row opens a dialog that carries the device's
        // App.getGUID().
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(App.getGUID()));
        // Dismissed before the next long press, which opens its own dialog.
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.generic_info_app_version_layout).performLongClick();
        Screens.tapPopupItem(R.id.action_show_log_status);
        String count = main.getString(R.string.settings_log_status_count);
        // The log-status string is a template; only its text before the first "{{" is compared,
        // because the count varies.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(count.substring(0, count.indexOf("{{"))));
    }

    private static void openSettings(Activity main) {
        openSection(main, R.string.title_section_settings);
        // The time tracker row is used as the sign that the Settings rows have been built.
        Sessions.waitUntil(30, () -> main.findViewById(R.id.time_tracker_enabled_layout) != null);
    }

    private static void openSection(Activity main, int title) {
        // Resolves a string resource to the drawer title that Screens.openSection looks for.
        Screens.openSection(main, main.getString(title));
    }

    /** Turns the time tracker on with an exit code, as its switch asks. */
    private static void enableTimeTracker(Activity main) {
        // The switch first asks for an exit code: 5678 is typed into the dialog's EditText and
        // confirmed with the positive button, and idle lets the switch and the rows that depend on
        // it update.
        main.findViewById(R.id.time_tracker_enabled_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText("5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Starts the picker the settings asked for, taps the row with the text, applies, and returns the result. */
    private static void choose(Activity main, Intent pick, String row) throws Exception {
        // Waits up to 10 s for the row in the picker's RecyclerView, taps it, and applies with
        // single_action. The picker must already be finishing, and its result is passed to main by
        // hand and processed with idle.
        Activity picker = Launch.start(pick);
        Sessions.waitUntil(10, () -> Screens.findText(Screens.recycler(picker.getWindow().getDecorView()), row) != null);
        Screens.tapText(Screens.recycler(picker.getWindow().getDecorView()), row);
        shadowOf(picker).clickMenuItem(R.id.single_action);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static boolean switchOf(Activity main, int row) {
        // Every row reuses the ids value_switch and value_text, so the lookup is made inside the
        // row to get that row's own child.
        return ((CompoundButton) main.findViewById(row).findViewById(R.id.value_switch)).isChecked();
    }

    private static String valueOf(Activity main, int row) {
        // The text is read from the row's own value_text child, as with the switch.
        return ((TextView) main.findViewById(row).findViewById(R.id.value_text)).getText().toString();
    }

    private static void idle() {
        // Runs only tasks already due, without advancing the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
