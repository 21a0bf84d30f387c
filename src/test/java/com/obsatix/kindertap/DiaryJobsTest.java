/*
 * Writes a generic diary post as admin. The floating buttons open the flow and a kid is picked.
 * The edit screen first refuses an empty text with an error dialog, then saves the typed text. Its
 * result is fed back to the main activity by hand, and the test waits for a diary document on the
 * server holding the text, the generic subtype and the kid id.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.Screens.dialogText;
import static com.obsatix.kindertap.Screens.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obsatix.kindertap.activities.PostEditActivity;

import org.junit.Test;

public class DiaryJobsTest extends AppTest {

    /** J14: FAB, generic, pick a kid, write the text (empty text refused first): a diary post is pushed. */
    @Test
    public void writesAGenericPostAndRefusesAnEmptyText() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_diary));
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab1).performClick();
        Activity edit = pickKidsThenOpen(main, "Marco");
        assertEquals(PostEditActivity.class, edit.getClass());
        shadowOf(edit).clickMenuItem(R.id.single_action);
        // The refused save must leave the screen open; a finishing activity would mean the empty
        // text was accepted.
        assertFalse(edit.isFinishing());
        assertTrue(dialogText(), dialogText()
                .contains(edit.getString(R.string.post_generic_edit_text_empty_error)));
        ((EditText) edit.findViewById(R.id.text_edit)).setText("Trip to the park");
        shadowOf(edit).clickMenuItem(R.id.single_action);
        // The edit screen does not report back on its own, so its result intent is delivered to
        // main with the intent that launched it, kept in sLast.
        shadowOf(main).receiveResult(sLast, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Sessions.waitUntil(30, () -> SERVER.docs("diary").contains("Trip to the park"));
        String post = SERVER.docs("diary");
        // (?s) lets .* span line breaks; the subtype must appear before the kid id in the server
        // text.
        assertTrue(post, post.matches("(?s).*\"subtype\":\"generic\".*DEMOSCHOOL.kid.marco.*"));
    }

    // ------------------------------------------------------------------------------------------

    private static Intent sLast;

    /** Kid selection: taps the kid, confirms, feeds the result back and opens the next screen. */
    private static Activity pickKidsThenOpen(Activity main, String kid) throws Exception {
        // Sets sLast as a side effect, which the test uses to route the edit screen's result back
        // to main.
        Screens.pickKids(main, kid);
        sLast = Sessions.nextStartedActivity(10);
        return Launch.start(sLast);
    }
}
