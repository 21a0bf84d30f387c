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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.fragments.ParentAnamnesisMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Queue;

/** P14, P15, P16: a kid's health records by period, one record, a new form. */
public class ParentAnamnesisJobsTest extends AppTest {

    @Test
    public void browseTheKidsRecordsByPeriodAndReadOne() throws Exception {
        // P14: a new list starts "from today", so only today's record is there.
        Activity main = openRecordsOfTodayAndTenDaysAgo();
        assertTrue(Launch.texts(content(main).getView()).contains("Maria Verdi"));
        assertFalse(Launch.texts(content(main).getView()).contains("Older check"));

        // The toolbar title picks the period: "Last month" lists the older record too.
        pickPeriod(main, "From today", 0);
        Sessions.waitUntil(30, () -> Launch.texts(content(main).getView()).contains("Older check"));

        // P15: tapping a row opens the record read-only, as the server holds it.
        Screens.tapText(content(main).getView(), "Morning check");
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(AnamnesisEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AnamnesisEditActivity.Mode.VIEW_PARENT, open.getSerializableExtra("EXTRA_MODE"));
        Activity view = Launch.start(open);
        Sessions.waitUntil(30, () -> Launch.texts(view.getWindow().getDecorView()).contains("Peanuts"));
        // Read-only for a parent: the answer can't be changed.
        assertFalse(Screens.findText(view.findViewById(R.id.recycler_view), "Peanuts").isEnabled());

        // A record the server no longer gives this parent (moved to another kid): an error, and the screen closes.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.anamnesis.older", AppTestRunner.SERVER.doc("DEMOSCHOOL.anamnesis.older")
                .replace("DEMOSCHOOL.kid.luca", "DEMOSCHOOL.kid.sofia"));
        Screens.tapText(content(main).getView(), "Older check");
        Activity refused = Launch.start(Sessions.nextStartedActivity(10));
        Sessions.waitUntil(30, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.dialogText().contains("An error occurred"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(10, refused::isFinishing);
    }

    @Test
    public void aPeriodPickedWhileTheListLoadsReplacesThatLoad() throws Exception {
        Activity main = openRecordsOfTodayAndTenDaysAgo();

        // Requests now wait until the test lets them go.
        Queue<Runnable> requests = Sessions.holdTasks();
        pickPeriod(main, "From today", 0);
        Screens.tapText(main.findViewById(R.id.toolbar), "Last month");
        // The last month's page comes back, and before it shows "From today" is picked again.
        Sessions.runAll(requests);
        ListView periods = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        Sessions.runAll(requests);
        View loading = content(main).getView().findViewById(R.id.loading_layout);
        Sessions.waitUntil(30, () -> loading.getVisibility() == View.GONE);
        assertTrue(Launch.texts(content(main).getView()).contains("Morning check"));
        assertFalse(Launch.texts(content(main).getView()).contains("Older check"));
    }

    @Test
    public void aModelsRequestFailingAfterTheScreenIsLeftShowsNothing() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Health records");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentAnamnesisMainFragment
                && main.findViewById(R.id.fab).getAnimation() != null);

        Queue<Runnable> requests = Sessions.holdTasks();
        main.findViewById(R.id.fab).performClick();
        Screens.tapDrawer(main, "Calendar");
        // The kid is no longer on the server, so the models request fails.
        String luca = "DEMOSCHOOL.kid.luca";
        AppTestRunner.SERVER.putDoc(luca, new JSONObject(AppTestRunner.SERVER.doc(luca)).put("type", "removed").toString());
        Sessions.runAll(requests);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screens.dialogText().contains(main.getString(R.string.msg_error_while_loading_data)));
    }

    /** Puts a record of today and one of ten days ago, signs the parent in and opens the list (from today). */
    private static Activity openRecordsOfTodayAndTenDaysAgo() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        putRecord("DEMOSCHOOL.anamnesis.today", today + "T09:30:00", "Morning check", "Peanuts");
        putRecord("DEMOSCHOOL.anamnesis.older", today.minusDays(10) + "T10:00:00", "Older check", "None");
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Health records");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentAnamnesisMainFragment
                && Launch.texts(content(main).getView()).contains("Morning check"));
        return main;
    }

    private static void pickPeriod(Activity main, String shown, int index) {
        Screens.tapText(main.findViewById(R.id.toolbar), shown);
        ListView periods = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        periods.performItemClick(periods.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void putRecord(String id, String date, String name, String notes) {
        AppTestRunner.SERVER.putDoc(id, "{\"type\":\"anamnesis\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + date + "\",\"name\":\"" + name + "\",\"personType\":\"kid\","
                + "\"kid\":{\"key\":\"DEMOSCHOOL.kid.luca\",\"name\":\"Luca Rossi\"},"
                + "\"author\":{\"key\":\"DEMOSCHOOL.adult.admin\",\"name\":\"Maria Verdi\",\"type\":\"employee\"},"
                + "\"fields\":[{\"type\":\"text\",\"name\":\"Notes\",\"value\":\"" + notes + "\"}],"
                + "\"warning\":false,\"docActive\":true}");
    }

    @Test
    public void fillInANewFormFromTheKidsOnlyModel() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Health records");
        // The FAB is shown by its open animation (the view itself stays invisible). No record yet: the empty message shows.
        Sessions.waitUntil(30, () -> content(main) instanceof ParentAnamnesisMainFragment
                && main.findViewById(R.id.fab).getAnimation() != null
                && Screens.findText(content(main).getView(), main.getString(R.string.parent_anamnesis_empty_info)) != null);

        // P16: one model, so the FAB opens the editor directly.
        main.findViewById(R.id.fab).performClick();
        Intent open = Sessions.nextStartedActivity(30);
        assertEquals(AnamnesisEditActivity.class.getName(), open.getComponent().getClassName());
        Activity edit = Launch.start(open);
        Sessions.waitUntil(30, () -> visibleDecimal(edit) != null);

        // The required temperature is missing: the form stays open and nothing is sent.
        String before = AppTestRunner.SERVER.docs("anamnesis");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertFalse(edit.isFinishing());
        assertEquals(before, AppTestRunner.SERVER.docs("anamnesis"));

        visibleDecimal(edit).setText("37.5");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Sessions.waitUntil(30, edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(AppTestRunner.SERVER.docs("anamnesis").contains("37.5"));
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("RETURN_REFRESH_NEEDED", false));
    }

    private static EditText visibleDecimal(Activity activity) {
        return find(activity.findViewById(R.id.recycler_view));
    }

    private static EditText find(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.decimal && view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
