/*
 * Robolectric tests of the observations feature, run through the real screens against a fake
 * server. Each test seeds an observation model, and some also seed earlier observations, with
 * putDoc. It then signs in as staff and walks from the section's FAB through the insert screen and
 * the kid picker to the editor. Started activities are only recorded, so the tests read each one
 * with nextStartedActivity. They then launch it with Launch.start or feed a made-up result back
 * with receiveResult. Checks read the stored document from the local database through
 * DatabaseUtils, or read the shown texts. clickRow and clickDialogButton idle the main looper
 * after clicking, so the next check sees the effect.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.dialogText;
import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.recycler;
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

import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.AdultSelectionActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.ObsEditActivity;
import com.obsatix.kindertap.activities.ObsInsertActivity;
import com.obsatix.kindertap.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ObsTest extends AppTest {

    /**
     * Observation model shared by the tests: one group "Speech" holding one required text element
     * "Words", with the draft and notes preferences on and inherit set to true. Tests derive
     * variants with String.replace, so the exact substrings "\"inherit\":true" and
     * "\"notes\":true" must stay as written, or the replacements change nothing.
     */
    private static final String MODEL = "{\"type\":\"obsModel\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
            + "\"name\":\"Growth\",\"inherit\":true,\"prefs\":{\"draft\":true,\"notes\":true},"
            + "\"model\":{\"version\":1,\"struct\":[{\"key\":1,\"subtype\":\"groupElements\",\"name\":\"Speech\",\"children\":["
            + "{\"key\":2,\"subtype\":\"text\",\"name\":\"Words\",\"required\":true}]}]},\"itemValues\":[],\"itemResults\":[]}";

    @Test
    public void createsAnObservationFromTheLastOneOnTheServer() throws Exception {
        // Stored under the key that the seeded observation names in obsModel.key, which links the
        // two documents.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obsModel.growth", MODEL);
        // an older observation this device never received: the app asks obsLast for it
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obs.old", "{\"type\":\"obs\",\"_channels\":[\"archive\"],\"customer\":\"DEMOSCHOOL.customer\","
                + "\"location\":\"DEMOSCHOOL.main\",\"date\":\"2024-10-01T10:00:00\",\"draft\":false,\"notes\":\"Says ten words\","
                + "\"kid\":{\"key\":\"DEMOSCHOOL.kid.luca\",\"name\":\"Luca\"},"
                + "\"obsModel\":{\"key\":\"DEMOSCHOOL.obsModel.growth\",\"name\":\"Growth\",\"inherit\":true,\"version\":1},\"values\":[]}");
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.title_section_observations));
        Sessions.waitUntil(20, () -> main.findViewById(R.id.fab_obs) != null && main.findViewById(R.id.left_fragment_container) != null);
        main.findViewById(R.id.fab_obs).performClick();
        Activity insert = Launch.start(Sessions.nextStartedActivity(10));
        assertEquals(ObsInsertActivity.class, insert.getClass());

        // one model: the app goes straight to the kid choice
        Intent kids = Sessions.nextStartedActivity(10);
        // Only one model exists, so the insert screen starts the kid picker on its own without a
        // model choice.
        assertEquals(KidOfClassSelectionActivity.class.getName(), kids.getComponent().getClassName());
        ArrayList<String> luca = new ArrayList<>();
        luca.add("DEMOSCHOOL.kid.luca");
        // Fakes the kid picker's answer: RETURN_KID_SELECTED_LIST holding the single kid key.
        // After receiving it, the insert screen shows the model's name.
        shadowOf(insert).receiveResult(kids, Activity.RESULT_OK, new Intent().putExtra("RETURN_KID_SELECTED_LIST", luca));
        assertTrue(Launch.texts(insert.getWindow().getDecorView()).contains("Growth"));

        // single_action is the insert screen's confirm item. With inherit on, the new observation
        // is built from the last one for that kid, which can take a while, so the wait below
        // allows up to 30.
        shadowOf(insert).clickMenuItem(R.id.single_action);
        Intent edit = Sessions.nextStartedActivity(30);
        assertEquals(ObsEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives only the new document's id, in EXTRA_OBS_ID. The document is read
        // back to check the copied notes and the picked kid. It is also checked to start as a
        // draft even though its source had draft false.
        Map<String, Object> obs = DatabaseUtils.getDatabase().getDocument(edit.getStringExtra("EXTRA_OBS_ID")).toMap();
        assertEquals("Says ten words", obs.get("notes"));
        assertEquals(true, obs.get("draft"));
        assertEquals("DEMOSCHOOL.kid.luca", ((Map<?, ?>) obs.get("kid")).get("key"));
    }

    @Test
    public void fillsInAndSavesAnObservationAfterTheRequiredCheck() throws Exception {
        // Turning inherit off makes the new observation start empty, so the required "Words" value
        // is blank when save is pressed.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obsModel.growth", MODEL.replace("\"inherit\":true", "\"inherit\":false"));
        ObsEditActivity edit = insertForLuca();

        // the required value is empty: the alert names it and nothing is saved
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The dialog text is also the assertion message, so a failure shows what the alert said.
        assertTrue(dialogText(), dialogText().contains("Words"));
        assertTrue(!edit.isFinishing());

        // Opens the group in the left pane; its text element's editor then appears in the right
        // pane.
        clickRow(edit.findViewById(R.id.left_fragment_container), "Speech");
        EditText words = edit.findViewById(R.id.right_fragment_container).findViewById(R.id.element_edit_text_short_text);
        words.setText("Says hello");
        edit.onBackPressed(); // back to the groups
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(edit.isFinishing());
        // The editor returns the saved document's id in its result intent under
        // RETURN_SAVED_OBS_ID.
        String obsId = shadowOf(edit).getResultIntent().getStringExtra(ObsEditActivity.RETURN_SAVED_OBS_ID);
        assertTrue(DatabaseUtils.getDatabase().getDocument(obsId).toMap().toString().contains("Says hello"));
    }

    @Test
    public void browsesConfirmsADraftAndDeletesIt() throws Exception {
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obsModel.growth", MODEL);
        // A draft observation for a second kid, placed in a class, so the list has a row to open
        // and the preview shows its notes.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obs.draft1", "{\"type\":\"obs\",\"customer\":\"DEMOSCHOOL.customer\","
                + "\"location\":\"DEMOSCHOOL.main\",\"date\":\"2024-10-01T10:00:00\",\"draft\":true,\"notes\":\"Builds towers\","
                + "\"class\":{\"key\":\"DEMOSCHOOL.class.bees\",\"name\":\"Bees\"},\"kid\":{\"key\":\"DEMOSCHOOL.kid.sofia\",\"name\":\"Sofia\"},"
                + "\"obsModel\":{\"key\":\"DEMOSCHOOL.obsModel.growth\",\"name\":\"Growth\",\"inherit\":true,\"version\":1},\"values\":[]}");
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.title_section_observations));
        Sessions.waitUntil(20, () -> main.findViewById(R.id.fab_obs) != null && main.findViewById(R.id.left_fragment_container) != null);
        View list = main.findViewById(R.id.left_fragment_container);
        Sessions.waitUntil(20, () -> Launch.texts(list).contains("Sofia Verdi") || Launch.texts(list).contains("Sofia"));
        clickRow(list, "Sofia");
        View preview = main.findViewById(R.id.right_fragment_container);
        Sessions.waitUntil(10, () -> Launch.texts(preview).contains("Builds towers"));

        // the draft row asks, then confirms the draft
        preview.findViewById(R.id.draft_layout).performClick();
        // Accepts the question the draft row raises; the positive button is the confirmation.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Map<String, Object> confirmed = DatabaseUtils.getDatabase().getDocument("DEMOSCHOOL.obs.draft1").toMap();
        // Confirming is expected to set docActive to true and to remove the draft key entirely
        // rather than set it to false. The map is printed as the failure message.
        assertTrue(confirmed.toString(), confirmed.get("docActive") == Boolean.TRUE && !confirmed.containsKey("draft"));

        // The edit action sits on the main screen's menu and opens the editor for the previewed
        // observation.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Activity edit = Launch.start(Sessions.nextStartedActivity(10));
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // Deleting hides the document: it stays in the database with hidden set to true.
        assertEquals(true, DatabaseUtils.getDatabase().getDocument("DEMOSCHOOL.obs.draft1").toMap().get("hidden"));
    }

    @Test
    public void picksTheAuthorOnTheGeneralFieldsThroughARotation() throws Exception {
        // Adds "adult":true to the preferences by extending the notes entry, which gives the
        // editor an author field in its general group.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.obsModel.growth", MODEL.replace("\"notes\":true", "\"notes\":true,\"adult\":true"));
        ObsEditActivity edit = insertForLuca();
        // The general group row is found by its localized title, so the test follows string
        // resource changes.
        clickRow(edit.findViewById(R.id.left_fragment_container), edit.getString(R.string.obs_struct_group_general_title));
        View generals = edit.findViewById(R.id.right_fragment_container);
        generals.findViewById(R.id.author_description).performClick();
        Intent pick = Sessions.nextStartedActivity(10);
        assertEquals(AdultSelectionActivity.class.getName(), pick.getComponent().getClassName());

        // a rotation recreates the picker instead of closing it
        ActivityController<AdultSelectionActivity> picker = Launch.controller(AdultSelectionActivity.class, pick);
        // recreate swaps in a new instance under picker.get(), so the first instance is kept to
        // check that it was not finished by the rotation.
        AdultSelectionActivity beforeRotation = picker.get();
        picker.recreate();
        assertFalse(beforeRotation.isFinishing());
        View list = picker.get().getWindow().getDecorView();
        Sessions.waitUntil(10, () -> Launch.texts(list).contains("Anna Bianchi"));
        Screens.tapText(list, "Anna Bianchi");
        // The result comes from the recreated picker. Idling the main looper lets the editor
        // handle it before the author's name is looked for.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.texts(generals).contains("Anna Bianchi"));
    }

    /** Signs in, opens the observations, taps the FAB, picks Luca and inserts: the editor's activity. */
    private static ObsEditActivity insertForLuca() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.title_section_observations));
        Sessions.waitUntil(20, () -> main.findViewById(R.id.fab_obs) != null && main.findViewById(R.id.left_fragment_container) != null);
        main.findViewById(R.id.fab_obs).performClick();
        // The insert screen starts the kid picker itself, so the second recorded intent is the
        // picker's, used below as the request to answer.
        Activity insert = Launch.start(Sessions.nextStartedActivity(10));
        Intent kids = Sessions.nextStartedActivity(10);
        ArrayList<String> luca = new ArrayList<>();
        luca.add("DEMOSCHOOL.kid.luca");
        shadowOf(insert).receiveResult(kids, Activity.RESULT_OK, new Intent().putExtra("RETURN_KID_SELECTED_LIST", luca));
        shadowOf(insert).clickMenuItem(R.id.single_action);
        // The editor intent may come only after the insert work finishes, hence the longer wait
        // than for the screens before it.
        return (ObsEditActivity) Launch.start(Sessions.nextStartedActivity(30));
    }

    /**
     * Idles first so a dialog posted by an earlier click is showing, then again so the button's
     * handler has run before the caller checks. The latest dialog must be an AppCompat AlertDialog
     * for the cast to hold.
     */
    private static void clickDialogButton(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row of the recycler view under root that shows the text. */
    private static void clickRow(View root, String text) {
        RecyclerView recycler = recycler(root);
        // Only laid-out children are searched, so a row scrolled out of view is not found. The
        // error then lists every text in the recycler.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (Launch.texts(row).contains(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Launch.texts(recycler));
    }
}
