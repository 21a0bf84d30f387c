package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.PostEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DiaryJobsTest extends AppTest {

    /** J14: FAB, generic, pick a kid, write the text (empty text refused first): a diary post is pushed. */
    @Test
    public void writesAGenericPostAndRefusesAnEmptyText() throws Exception {
        Activity main = openClassSection(R.string.menu_diary);
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab1).performClick();
        Activity edit = pickKidsThenOpen(main, "Marco");
        assertEquals(PostEditActivity.class, edit.getClass());
        shadowOf(edit).clickMenuItem(R.id.single_action);
        assertFalse(edit.isFinishing());
        assertTrue(dialogText(), dialogText()
                .contains(edit.getString(R.string.post_generic_edit_text_empty_error)));
        ((EditText) edit.findViewById(R.id.text_edit)).setText("Trip to the park");
        shadowOf(edit).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(sLast, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Sessions.waitUntil(30, () -> SERVER.docs("diary").contains("Trip to the park"));
        String post = SERVER.docs("diary");
        assertTrue(post, post.matches("(?s).*\"subtype\":\"generic\".*DEMOSCHOOL.kid.marco.*"));
    }

    // ------------------------------------------------------------------------------------------

    private static Intent sLast;

    /** Kid selection: taps the kid, confirms, feeds the result back and opens the next screen. */
    private static Activity pickKidsThenOpen(Activity main, String kid) throws Exception {
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(KidOfClassSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        tapText(selection.getWindow().getDecorView(), kid);
        shadowOf(selection).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        sLast = Sessions.nextStartedActivity(10);
        return Launch.start(sLast);
    }

    static Activity openClassSection(int titleRes) throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        NavigationView nav = main.findViewById(R.id.nav_view);
        String title = main.getString(titleRes);
        MenuItem[] item = new MenuItem[1];
        Sessions.waitUntil(60, () -> (item[0] = find(nav, title)) != null);
        for (int i = 0; i < nav.getMenu().size(); i++) { // the class group opens
            MenuItem group = nav.getMenu().getItem(i);
            if (group.getGroupId() == R.id.nav_group_kids && group.getTitle() == null) {
                nav.getMenu().performIdentifierAction(group.getItemId(), 0);
                break;
            }
        }
        nav.getMenu().performIdentifierAction(item[0].getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MenuItem find(NavigationView nav, String title) {
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem m = nav.getMenu().getItem(i);
            if (m.getTitle() != null && title.contentEquals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    private static void tapText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' in " + Launch.texts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : Launch.texts(d.getWindow().getDecorView()).toString();
    }
}
