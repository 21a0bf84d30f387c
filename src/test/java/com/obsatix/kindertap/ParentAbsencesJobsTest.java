/*
 * Robolectric tests of a parent's absences screen. Each test signs in as a parent, opens Absences
 * from the drawer and waits until the content frame holds ParentAbsencesMainFragment. One test
 * seeds a custom alert start time on the kid document, changes it through the time picker and
 * checks the server's copy. The other adds a justification through its own screen and feeds the
 * result back to the main activity by hand. It then expands the justification and removes it,
 * checking both the server and the view.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.ParentJustificationInsertActivity;
import com.obsatix.kindertap.fragments.ParentAbsencesMainFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** P10-P13: a kid's absence alert and justifications. */
public class ParentAbsencesJobsTest extends AppTest {

    /**
     * Key of the kid document, read and rewritten on the server and expected inside stored
     * justifications.
     */
    private static final String LUCA = "DEMOSCHOOL.kid.luca";

    @Test
    public void changeTheAlertStartTime() throws Exception {
        String kid = AppTestRunner.SERVER.doc(LUCA);
        // Before sign-in, replaces an empty timeStart with a set time, allowing spaces around the
        // colon, so the screen loads it. If the document holds no empty timeStart, replaceFirst
        // leaves it unchanged and the time check below fails.
        AppTestRunner.SERVER.putDoc(LUCA, kid.replaceFirst("\"timeStart\"\\s*:\\s*\"\"", "\"timeStart\":\"09:30\""));
        Activity main = absences();
        Fragment f = content(main);
        Sessions.waitUntil(30, () -> f.getView().findViewById(R.id.custom_time_button).isShown());
        TextView button = f.getView().findViewById(R.id.custom_time_button);
        assertEquals("09:30", button.getText().toString());
        button.performClick();
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker as a user would, and the positive button applies it. The
        // button label is waited on, because the value is saved before the view updates.
        picker.updateTime(10, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(30, () -> "10:15".contentEquals(button.getText()));
        assertTrue(AppTestRunner.SERVER.doc(LUCA).contains("10:15"));
    }

    @Test
    public void justifyAnAbsenceThenDeleteIt() throws Exception {
        Activity main = absences();
        Fragment f = content(main);
        Sessions.waitUntil(30, () -> f.getView().findViewById(R.id.justifications_button).isShown()
                && f.getView().findViewById(R.id.justifications_absence_alert_description).isShown());
        // No shown text may contain "{{"; the joined texts serve as the failure message.
        assertFalse(Launch.texts(f.getView()).toString(), Launch.texts(f.getView()).toString().contains("{{"));
        f.getView().findViewById(R.id.justifications_button).performClick();
        Intent open = Sessions.nextStartedActivity(30);
        assertEquals(ParentJustificationInsertActivity.class.getName(), open.getComponent().getClassName());
        Activity insert = Launch.start(open);
        ((EditText) insert.findViewById(R.id.text_edit)).setText("  Fever  ");
        shadowOf(insert).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(30, insert::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(insert).getResultCode());
        String stored = AppTestRunner.SERVER.justifications();
        // Matching the quoted "Fever" means the stored value is the trimmed text, not the padded
        // input.
        assertTrue(stored, stored.contains("\"Fever\"") && stored.contains(LUCA));
        // The result is delivered by hand, since Robolectric does not return it to the main
        // screen.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(insert).getResultIntent());

        // P11: the list shows it; P13: remove it through the row menu.
        Sessions.waitUntil(30, () -> Launch.texts(f.getView()).contains("Fever"));
        // Tapping the row shows the notes whole, not none of them.
        f.getView().findViewById(R.id.first_line).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A height above zero after idling shows that the notes view was laid out expanded.
        assertTrue(f.getView().findViewById(R.id.justification_notes).getHeight() > 0);
        f.getView().findViewById(R.id.menu_more).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickPopupItem("Remove");
        // Removal must leave the server's justification list exactly empty, "[]".
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.justifications().equals("[]"));
        Sessions.waitUntil(30, () -> !Launch.texts(f.getView()).contains("Fever"));
    }

    private static Activity absences() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        // Waits for any fragment in the content frame, so the drawer is tapped only once the main
        // screen is set up.
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Absences");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentAbsencesMainFragment);
        return main;
    }

    /** Taps an item of the popup menu now shown, as the user does. */
    @SuppressWarnings("unchecked")
    static void clickPopupItem(String title) throws Exception {
        // Popup menus live in their own windows, outside the activity's views. The private mViews
        // list of WindowManagerGlobal holds every window's root view, so it is read through
        // reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        // Walks from the newest window back, so the popup opened last is searched before older
        // windows.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r), ListView.class);
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (title.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                        // Uses child i as the clicked view, which assumes the list is not scrolled
                        // so adapter position and child index match.
                        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its descendants, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns null until a fragment is attached to content_frame, which the waits above rely on.
     * main must be an AppCompatActivity for the cast.
     */
    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
