/*
 * Robolectric journeys through the diary's list screens. Activities and places are added, renamed
 * and deleted from their selection screens. A lunch post is recorded with a food created on the
 * spot. A seeded post has its text, kids and photo changed, and a kid is added to today's nap.
 * Each started screen is launched by hand with Launch.start, and its result intent is fed back to
 * the caller with receiveResult. Every step that changes data waits on the test server's
 * documents, and the helpers idle the main looper so posted UI work has run before views are read.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.FoodInsertActivity;
import com.obsatix.kindertap.activities.FoodSelectionActivity;
import com.obsatix.kindertap.activities.PlaceSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.components.DiaryMenuInfo;
import com.obsatix.kindertap.fragments.DiaryFragment;
import com.obsatix.kindertap.utils.PostUtils.MenuSubtype;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DiaryListsTest extends AppTest {

    /** J16: in the activity selection, add "Music", rename it "Singing", then delete it. */
    @Test
    public void keepsTheActivityList() throws Exception {
        // openSubtype signs in, opens the diary and taps the ACTIVITIES menu entry, leaving main
        // on that list.
        Activity main = openSubtype(MenuSubtype.ACTIVITIES);
        main.findViewById(R.id.fab).performClick();
        idle();
        // The FAB's started intent is checked to target the activity selection before that screen
        // is launched by hand.
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(PostActivitySelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        View root = selection.getWindow().getDecorView();

        selection.findViewById(R.id.add_button).performClick();
        // Add opens a name dialog, and the new activity must reach the server before its row can
        // be found.
        answerDialog("Music");
        Sessions.waitUntil(30, () -> SERVER.docs("activity").contains("\"name\":\"Music\""));
        // The new document must list the main location; [^}]* keeps name and locations inside the
        // same JSON object.
        assertTrue(SERVER.docs("activity"), SERVER.docs("activity")
                .matches("(?s).*\"name\":\"Music\"[^}]*\"locations\":\\[\"DEMOSCHOOL.main\"\\].*"));

        rowMenu(root, "Music", R.id.action_edit);
        answerDialog("Singing");
        Sessions.waitUntil(30, () -> SERVER.docs("activity").contains("\"name\":\"Singing\""));
        // A rename keeps a single document, so the old name must be gone rather than sit beside
        // the new one.
        assertFalse(SERVER.docs("activity").contains("\"name\":\"Music\""));

        rowMenu(root, "Singing", R.id.action_delete);
        // null confirms the delete dialog without typing anything.
        answerDialog(null);
        Sessions.waitUntil(30, () -> !SERVER.docs("activity").contains("Singing"));
        // Painting is a seeded activity and must survive the deletion of the new entry.
        assertTrue(SERVER.docs("activity").contains("Painting"));
    }

    /** J16: an observation's place opens the place selection: add "Hall", rename it "Gym", delete it. */
    @Test
    public void keepsThePlaceList() throws Exception {
        // Seeds an observation model with place in its prefs and one group holding a text item,
        // before sign-in.
        SERVER.putDoc("DEMOSCHOOL.obsModel.growth", "{\"type\":\"obsModel\",\"customer\":\"DEMOSCHOOL.customer\","
                + "\"location\":\"DEMOSCHOOL.main\",\"name\":\"Growth\",\"inherit\":false,\"prefs\":{\"place\":true},"
                + "\"model\":{\"version\":1,\"struct\":[{\"key\":1,\"subtype\":\"groupElements\",\"name\":\"Speech\",\"children\":["
                + "{\"key\":2,\"subtype\":\"text\",\"name\":\"Words\"}]}]},\"itemValues\":[],\"itemResults\":[]}");
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.title_section_observations));
        Sessions.waitUntil(20, () -> main.findViewById(R.id.fab_obs) != null);
        main.findViewById(R.id.fab_obs).performClick();
        // The observation FAB starts the insert screen, which starts a kid picker; both intents
        // are taken in that order.
        Activity insert = Launch.start(Sessions.nextStartedActivity(10));
        Intent kids = Sessions.nextStartedActivity(10);
        ArrayList<String> luca = new ArrayList<>(Arrays.asList("DEMOSCHOOL.kid.luca"));
        // The picker's result goes straight to the insert screen under the key it reads, and the
        // single action then opens the editor.
        shadowOf(insert).receiveResult(kids, Activity.RESULT_OK, new Intent().putExtra("RETURN_KID_SELECTED_LIST", luca));
        shadowOf(insert).clickMenuItem(R.id.single_action);
        Activity edit = Launch.start(Sessions.nextStartedActivity(30));
        // Polls until the left pane's RecyclerView has rows, idling each time so adapter updates
        // run.
        Sessions.waitUntil(20, () -> { idle(); RecyclerView groups = Screens.recycler(edit.findViewById(R.id.left_fragment_container));
            return groups != null && groups.getChildCount() > 0; });
        Screens.recycler(edit.findViewById(R.id.left_fragment_container)).getChildAt(0).performClick(); // the generals
        idle();
        edit.findViewById(R.id.place_description).performClick();
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(PlaceSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity selection = Launch.start(pick);
        View root = selection.getWindow().getDecorView();

        selection.findViewById(R.id.add_button).performClick();
        answerDialog("Hall");
        Sessions.waitUntil(30, () -> SERVER.docs("place").contains("\"name\":\"Hall\""));
        // The two patterns let name and customer appear in either order inside the same object.
        String hall = "\"name\":\"Hall\"[^}]*", customer = "\"customer\":\"DEMOSCHOOL.customer\"[^}]*";
        assertTrue(SERVER.docs("place"), SERVER.docs("place").matches("(?s).*\\{[^}]*(" + hall + customer + "|" + customer + hall + ")}.*"));
        rowMenu(root, "Hall", R.id.action_edit);
        answerDialog("Gym");
        Sessions.waitUntil(30, () -> SERVER.docs("place").contains("\"name\":\"Gym\""));
        rowMenu(root, "Gym", R.id.action_delete);
        answerDialog(null);
        Sessions.waitUntil(30, () -> !SERVER.docs("place").contains("Gym"));
        // Garden is a seeded place and must remain after the new one is deleted.
        assertTrue(SERVER.docs("place").contains("Garden"));
    }

    /** J17: LUNCH, FAB, add the food "Apple", pick it (forward off until then), a kid, save: a lunch post. */
    @Test
    public void recordsALunchWithANewFood() throws Exception {
        Activity main = openSubtype(MenuSubtype.LUNCH);
        main.findViewById(R.id.fab).performClick();
        idle();
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(FoodSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity foods = Launch.start(pick);
        View root = foods.getWindow().getDecorView();
        // The forward action stays disabled until a food is selected; it is checked before and
        // after the tap on Apple.
        Menu actions = Screens.find(root, Toolbar.class).getMenu();
        assertFalse(actions.findItem(R.id.single_action).isEnabled());

        foods.findViewById(R.id.add_button).performClick();
        answerDialog("Apple");
        Sessions.waitUntil(30, () -> SERVER.docs("food").contains("\"name\":\"Apple\""));
        // The server write and the list refresh are awaited separately, because the row must exist
        // in the view before it can be tapped.
        Sessions.waitUntil(30, () -> { idle(); return Screens.findText(root, "Apple") != null; });
        Screens.tapText(root, "Apple");
        idle();
        assertTrue(Screens.find(root, Toolbar.class).getMenu().findItem(R.id.single_action).isEnabled());
        shadowOf(foods).clickMenuItem(R.id.single_action);
        // The food screen's result goes back to main, which then starts the kid picker.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(foods).getResultIntent());

        Screens.pickKids(main, "Marco");
        Intent insert = Sessions.nextStartedActivity(10);
        assertEquals(FoodInsertActivity.class.getName(), insert.getComponent().getClassName());
        Activity form = Launch.start(insert);
        ((EditText) form.findViewById(R.id.text_edit)).setText("Ate it all"); // the food's note
        setTime(form, R.id.time_start_button, 23, 50); // after the stop time: refused
        shadowOf(form).clickMenuItem(R.id.single_action);
        assertFalse(form.isFinishing());
        // The validation error shows as a dialog, and it is dismissed so the next time picker
        // becomes the latest dialog.
        assertTrue(Screens.dialogText().contains(form.getString(R.string.validate_error_start_stop_times_not_compatible)));
        ShadowDialog.getLatestDialog().dismiss();
        // 11:30 is accepted and must end up as the time part of the post's date, as the T11:30:00
        // check shows.
        setTime(form, R.id.time_start_button, 11, 30);
        shadowOf(form).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Sessions.waitUntil(30, () -> SERVER.docs("diary").contains("\"name\":\"Apple\""));
        JSONArray posts = new JSONArray(SERVER.docs("diary"));
        JSONObject apple = null;
        // The lunch post is found by its name among all diary documents; if several match, the
        // last one wins.
        for (int i = 0; i < posts.length(); i++) {
            if ("Apple".equals(posts.getJSONObject(i).optString("name"))) {
                apple = posts.getJSONObject(i);
            }
        }
        assertEquals("lunch", apple.getString("subtype"));
        assertEquals("Ate it all", apple.getString("text"));
        assertTrue(apple.getString("date"), apple.getString("date").endsWith("T11:30:00"));
        JSONObject kid = apple.getJSONArray("kids").getJSONObject(0);
        assertEquals("DEMOSCHOOL.kid.marco", kid.getString("key"));
        assertEquals(3, kid.getJSONObject("qty").getInt("n")); // the default quantity
    }

    /** J19: the painting post's menu edits its text, then its kids; its gallery button drops its photo. */
    @Test
    public void editsAPostItsKidsAndItsMedia() throws Exception {
        String id = "DEMOSCHOOL.diary.demo0001";
        // Painting is a seeded post in the ACTIVITIES list, with the fixed id above.
        Activity main = openSubtype(MenuSubtype.ACTIVITIES);
        View posts = main.findViewById(R.id.post_recycler_view);

        // The post row's more menu opens the text editor, and its intent is kept to route the
        // result back.
        rowMenu(posts, "Painting", R.id.action_post_edit);
        Intent edit = Sessions.nextStartedActivity(10);
        Activity form = Launch.start(edit);
        assertTrue(((EditText) form.findViewById(R.id.text_edit)).getText().toString().contains("We painted flowers."));
        ((EditText) form.findViewById(R.id.text_edit)).setText("We painted trees.");
        shadowOf(form).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Sessions.waitUntil(30, () -> SERVER.doc(id).contains("We painted trees."));

        rowMenu(posts, "Painting", R.id.action_post_kid_list_edit);
        // The kid-list item opens the picker from main; adding a kid must keep the kid already on
        // the post.
        Screens.pickKids(main, "Marco");
        Sessions.waitUntil(30, () -> SERVER.doc(id).contains("DEMOSCHOOL.kid.marco"));
        assertTrue(SERVER.doc(id), SERVER.doc(id).contains("DEMOSCHOOL.kid.sofia"));

        row(posts, "Painting").findViewById(R.id.post_media_gallery_button).performClick();
        idle();
        Intent media = Sessions.nextStartedActivity(10);
        Activity gallery = Launch.start(media);
        Sessions.waitUntil(30, () -> { idle(); return gallery.findViewById(R.id.check_image) != null; });
        View cell = gallery.findViewById(R.id.check_image);
        // Climbs from the check image to the first ancestor with a click listener, the cell that
        // toggles selection.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick(); // the post's photo, selected, is unselected
        idle();
        shadowOf(gallery).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(media, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // The dropped photo shows up as a hidden flag in the post document.
        Sessions.waitUntil(30, () -> SERVER.doc(id).contains("\"hidden\":true"));
    }

    /** J18: NAPS, FAB, the nap form first, then a kid: he joins today's visible nap post. */
    @Test
    public void addsAKidToTodaysNap() throws Exception {
        String id = "DEMOSCHOOL.diary.demo0003";
        Activity main = openSubtype(MenuSubtype.NAPS);
        // Waits for a kid's name in the post list, a sign that the seeded nap post has loaded
        // before the FAB is used.
        Sessions.waitUntil(30, () -> { idle(); return Screens.findText(main.findViewById(R.id.post_recycler_view), "Luca") != null; });
        main.findViewById(R.id.fab).performClick();
        idle();
        Intent nap = Sessions.nextStartedActivity(10);
        Activity form = Launch.start(nap);
        // The nap form is saved unchanged, with its defaults.
        shadowOf(form).clickMenuItem(R.id.single_action);
        shadowOf(main).receiveResult(nap, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        Screens.pickKids(main, "Marco");
        Sessions.waitUntil(30, () -> SERVER.doc(id).contains("DEMOSCHOOL.kid.marco"));
        // Removing the nap post's own text from all diary documents must leave no "nap" behind, so
        // no second nap post was created.
        assertFalse(SERVER.docs("diary"), SERVER.docs("diary").replace(SERVER.doc(id), "").contains("\"nap\""));
    }

    // ------------------------------------------------------------------------------------------

    /** Types the text (when given) in the dialog on screen and taps its positive button. */
    private static void answerDialog(String text) {
        // Idles first so a dialog opened by the preceding click exists before it is fetched.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            Screens.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the time button and sets the time in the picker it shows. */
    private static void setTime(Activity form, int buttonId, int hour, int minute) {
        form.findViewById(buttonId).performClick();
        idle();
        // The picker must be the latest dialog; updateTime sets hour and minute before the
        // positive button confirms.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the row with the text, taps its more button and the popup item. */
    private static void rowMenu(View root, String text, int itemId) {
        row(root, text).findViewById(R.id.menu_more).performClick();
        // This overload takes the menu item's id rather than its title.
        Screens.tapPopupItem(itemId);
    }

    /** Waits for the text and returns the list row holding it. */
    private static View row(View root, String text) {
        Sessions.waitUntil(30, () -> { idle(); return Screens.findText(root, text) != null; });
        View row = Screens.findText(root, text);
        // Climbs to the RecyclerView's direct child, the row itself; the text is expected to sit
        // inside a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Activity openSubtype(MenuSubtype subtype) throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.menu_diary));
        RecyclerView menu = main.findViewById(R.id.menu_recycler_view);
        // A one-cell array lets the lambda record the index; -1 means not found yet.
        int[] at = {-1};
        Sessions.waitUntil(30, () -> {
            idle();
            DiaryFragment.DiaryMenuAdapter adapter = (DiaryFragment.DiaryMenuAdapter) menu.getAdapter();
            // Scans every adapter item, so the last matching subtype wins; a null adapter ends the
            // scan at once.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (((DiaryMenuInfo) adapter.getItem(i)).getSubtype() == subtype) {
                    at[0] = i;
                }
            }
            // Ready once the subtype is found and the menu list is shown with laid-out children.
            return at[0] >= 0 && menu.isShown() && menu.getChildCount() > 0;
        });
        // Scrolling first makes a view holder exist for that position before it is clicked.
        menu.scrollToPosition(at[0]);
        idle();
        menu.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
