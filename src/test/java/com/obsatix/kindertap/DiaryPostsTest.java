/*
 * Drives the staff app's diary screen from end to end, with SERVER standing in for the backend.
 * Each test first calls openSubtype, which signs in, opens the diary section and clicks the menu
 * row for one MenuSubtype. It then works the screen that row brings up. Screens the app starts do
 * not run on their own here: a test takes the started intent, launches it with Launch.start, works
 * it, and hands its result back to the main activity with receiveResult. Pushed posts are checked
 * in the diary documents the server stored. After each click the main looper is drained with idle,
 * so the work the click posted has run.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.Screens.findText;
import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.pickKids;
import static com.obsatix.kindertap.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.activities.PostEditActivity;
import com.obsatix.kindertap.components.DiaryMenuInfo;
import com.obsatix.kindertap.fragments.DiaryFragment;
import com.obsatix.kindertap.utils.PostUtils.MenuSubtype;

import org.junit.Test;

public class DiaryPostsTest extends AppTest {

    /** J18: the subtype strip shows; PEE_AND_POO, FAB "pee", pick a kid and save: a pee post is pushed. */
    @Test
    public void recordsAPeeFromTheSubtypeStrip() throws Exception {
        Activity main = openSubtype(MenuSubtype.PEE_AND_POO);
        // No pee or poo yet today: the diary says so in the list's place.
        Sessions.waitUntil(10, () -> findText(main.findViewById(R.id.diary_base_layout), main.getString(R.string.diary_empty_info)) != null);
        // The FAB first opens its own options; idle lets that settle before fab1 is clicked.
        main.findViewById(R.id.fab).performClick();
        idle();
        main.findViewById(R.id.fab1).performClick();
        pickKids(main, "Marco");
        // Waiting for the pee subtype first means a slow push fails here as a timeout, before the
        // stricter pattern below is tried.
        Sessions.waitUntil(30, () -> SERVER.docs("diary").contains("\"subtype\":\"pee\""));
        // (?s) lets . cross line breaks in the stored documents, and the pattern needs the pee
        // subtype to come before Marco's kid id.
        assertTrue(SERVER.docs("diary"), SERVER.docs("diary")
                .matches("(?s).*\"subtype\":\"pee\".*DEMOSCHOOL.kid.marco.*"));
        // On a phone the kid's name takes room on its row, with the quantity bar on its own line.
        Sessions.waitUntil(30, () -> findText(main.findViewById(R.id.diary_base_layout), "Marco") != null);
        // findText returns the name's own view; the loop climbs its parents until it reaches the
        // view that sits directly in a RecyclerView, which is the whole post item.
        View post = findText(main.findViewById(R.id.diary_base_layout), "Marco");
        while (!(post.getParent() instanceof RecyclerView)) {
            post = (View) post.getParent();
        }
        // Inside the post item, its rows sit in a nested recycler_view, and its first child is the
        // row checked here.
        View row = ((RecyclerView) post.findViewById(R.id.recycler_view)).getChildAt(0);
        TextView name = row.findViewById(R.id.identity_title);
        assertTrue(name.getText().toString().contains("Marco"));
        // A width above zero means the name was laid out with room on the row rather than squeezed
        // out.
        assertTrue(name.getWidth() > 0);
        // isShown is false if the inline seek bar or any of its parents is hidden, so the quantity
        // bar cannot be on the name's line.
        assertFalse(row.findViewById(R.id.seek_bar_inline_layout).isShown());
    }

    /** J15: ACTIVITIES, FAB, pick the activity, then a kid, then save the form: an activity post is pushed. */
    @Test
    public void recordsAnActivityPost() throws Exception {
        Activity main = openSubtype(MenuSubtype.ACTIVITIES);
        main.findViewById(R.id.fab).performClick();
        idle();
        // On ACTIVITIES the FAB starts the activity picker rather than a menu; its intent is
        // checked, then launched by hand.
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(PostActivitySelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        // The picker's list fills in later, so the looper is drained in each round of the wait
        // until "Painting" appears.
        Sessions.waitUntil(30, () -> { idle(); return findText(selection.getWindow().getDecorView(), "Painting") != null; });
        tapText(selection.getWindow().getDecorView(), "Painting");
        // Hands the picker's result to the main activity as if the picker had finished, so
        // pickKids can go on to choose the kid.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        // pickKids returns the next started intent, which must be the post form.
        Intent edit = pickKids(main, "Marco");
        assertEquals(PostEditActivity.class.getName(), edit.getComponent().getClassName());
        Activity form = Launch.start(edit);
        // Clicking single_action sets the form's result, which is then relayed to the main
        // activity.
        shadowOf(form).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Sessions.waitUntil(30, () -> SERVER.docs("diary").matches("(?s).*DEMOSCHOOL.kid.marco.*"));
        // The pattern fixes the order in the stored text: the activity subtype, then the painting
        // id, then the kid id.
        assertTrue(SERVER.docs("diary"), SERVER.docs("diary")
                .matches("(?s).*\"subtype\":\"activity\".*DEMOSCHOOL.activity.painting.*DEMOSCHOOL.kid.marco.*"));
    }

    /** J20: PREVIEW, "choose kid", pick Luca: his day shows as the parents see it. */
    @Test
    public void previewsAKidsDay() throws Exception {
        Activity main = openSubtype(MenuSubtype.PREVIEW);
        main.findViewById(R.id.preview_kid_button).performClick();
        idle();
        // The preview button starts the kid picker; its intent is checked before it is launched.
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(KidOfClassSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        tapText(selection.getWindow().getDecorView(), "Luca");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        idle();
        // The preview header must name the chosen kid as soon as the result is handled.
        assertTrue(((TextView) main.findViewById(R.id.preview_kid_name)).getText().toString().contains("Luca"));
        View frame = main.findViewById(R.id.preview_frame);
        // Launch.texts gathers the frame's texts, and each round of the wait drains the looper
        // until Luca's diary line shows.
        Sessions.waitUntil(30, () -> { idle(); return Launch.texts(frame).toString().contains("Luca loved the red paint."); });
    }

    // ------------------------------------------------------------------------------------------

    private static Activity openSubtype(MenuSubtype subtype) throws Exception {
        // openSubtype signs in as admin and moves to the diary section before looking for the
        // subtype's row.
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_diary));
        RecyclerView menu = main.findViewById(R.id.menu_recycler_view);
        DiaryFragment.DiaryMenuAdapter adapter = (DiaryFragment.DiaryMenuAdapter) menu.getAdapter();
        // A one-slot array holds the found index, because the lambda can only capture effectively
        // final locals.
        int[] at = {-1};
        Sessions.waitUntil(30, () -> {
            idle();
            // The loop does not stop at a match, so if a subtype were listed twice the last
            // position would be used.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (((DiaryMenuInfo) adapter.getItem(i)).getSubtype() == subtype) {
                    at[0] = i;
                }
            }
            // Finding the subtype is not enough: the menu must also be on screen with at least one
            // row laid out before it is scrolled and clicked.
            return at[0] >= 0 && menu.isShown() && menu.getChildCount() > 0;
        });
        // findViewHolderForAdapterPosition gives null for a position with no laid-out row, so the
        // list is scrolled there and idled first.
        menu.scrollToPosition(at[0]);
        idle();
        RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(at[0]);
        row.itemView.performClick();
        idle();
        return main;
    }

    /**
     * Runs every task queued on the main looper so far, so the effects of clicks and results can
     * be seen by the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
