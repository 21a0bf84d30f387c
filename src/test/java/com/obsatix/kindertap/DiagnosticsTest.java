/*
 * Checks that the diagnostics screen sits behind a password. The password is entered through a
 * popup opened by long-pressing the app version row in settings. A wrong password starts nothing,
 * while the right one starts DiagnosticsActivity. A search there for the adult prefix must list
 * adult documents and no kid ones. The helpers look through the window manager's root views for
 * the popup's list, and search view trees depth-first for a ListView or an EditText.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.DiagnosticsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DiagnosticsTest extends AppTest {

    @Test
    public void diagnosticsBehindItsPasswordSearchTheLocalDocuments() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        NavigationView nav = main.findViewById(R.id.nav_view);
        String settings = main.getString(R.string.title_section_settings);
        // The settings drawer item is found by its title string and triggered through the menu, as
        // a tap on it would be.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (settings.equals(String.valueOf(item.getTitle()))) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        Sessions.waitUntil(30, () -> main.findViewById(R.id.generic_info_app_version_layout) != null);

        // A wrong password opens nothing.
        openDiagnostics(main, "wrong");
        // Reads the next started activity without waiting; null means the wrong password launched
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The password as the code holds it.
        openDiagnostics(main, "<DIAGNOSTICS_PASSWORD>");
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(DiagnosticsActivity.class.getName(), intent.getComponent().getClassName());
        Activity diagnostics = Launch.start(intent);
        // Before any search, the title is expected to show the customer prefix.
        assertEquals("DEMOSCHOOL.", ((TextView) diagnostics.findViewById(R.id.search_title)).getText().toString());
        ((EditText) diagnostics.findViewById(R.id.search_text)).setText("ADULT.");
        // The search runs from the toolbar menu item, and the result text fills in asynchronously,
        // hence the wait.
        shadowOf(diagnostics).clickMenuItem(R.id.action_search);
        TextView result = diagnostics.findViewById(R.id.result_description);
        Sessions.waitUntil(30, () -> result.getText().toString().contains("adult="));
        // Kid documents must not appear among the results for the adult prefix.
        assertTrue(result.getText().toString(), !result.getText().toString().contains("kid="));
    }

    private static void openDiagnostics(Activity main, String password) {
        // The long press opens a popup menu, not a dialog; idling lets it appear before its item
        // is tapped.
        main.findViewById(R.id.generic_info_app_version_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapPopupItem("Diagnostics");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses the dialog's custom view when it is itself an EditText, and otherwise the first
        // EditText in the dialog's window.
        EditText field = (EditText) dialog.findViewById(android.R.id.custom) instanceof EditText
                ? (EditText) dialog.findViewById(android.R.id.custom) : findEdit(dialog.getWindow().getDecorView());
        field.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the shown popup menu whose text is title. */
    private static void tapPopupItem(String title) {
        // Popup menus live in their own windows, so every root view known to the window manager is
        // searched, not only the activity's hierarchy.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            android.widget.ListView list = findList(windows.getRootView(name));
            // Windows without a list, such as the activity's own, are skipped.
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only laid-out children are checked, so an item scrolled out of the popup list is
                // not found.
                if (Launch.texts(list.getChildAt(i)).contains(title)) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reaching here means no window listed an item with that text.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search as findList, returning the first EditText found.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
