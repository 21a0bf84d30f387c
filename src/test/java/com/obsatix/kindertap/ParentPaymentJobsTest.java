/*
 * Works through the parent's payment deadlines. The first test waits for the Payments drawer item
 * and opens the list. It filters the list to not paid through the toolbar spinner and opens one
 * deadline's screen. The second test holds network tasks so it can switch the filter back to all
 * while the not paid load is pending, then checks that the list ends on the all result.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.PaymentDeadlineViewActivity;
import com.obsatix.kindertap.fragments.ParentPaymentDeadlinesMainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Queue;

/** P18, P19: payment deadlines and one deadline. */
public class ParentPaymentJobsTest extends AppTest {

    @Test
    public void listNotPaidDeadlinesAndOpenOne() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        // The item appears once the locations (with the fees module) have been fetched.
        Sessions.waitUntil(60, () -> ParentNavigationJobsTest.titles(main).contains("Payments"));
        Screens.tapDrawer(main, "Payments");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentPaymentDeadlinesMainFragment
                && Launch.texts(content(main).getView()).contains("Monthly fee"));

        // P18: the "not paid" filter, from the toolbar spinner.
        pickFilter(main, 1);
        // The toolbar text confirms the pick, and the fee is still listed, so it counts as not
        // paid.
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.toolbar)).contains("Not paid")
                && Launch.texts(content(main).getView()).contains("Monthly fee"));

        // P19: one deadline with how to pay.
        ((ViewGroup) content(main).getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(PaymentDeadlineViewActivity.class.getName(), open.getComponent().getClassName());
        Activity view = Launch.start(open);
        Sessions.waitUntil(30, () -> Launch.texts(view.getWindow().getDecorView()).contains("IBAN IT00X0000000000000000000000"));
    }

    @Test
    public void aFilterPickedWhileTheListLoadsReplacesThatLoad() throws Exception {
        // The only deadline is paid, so only "all" lists it.
        String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/example-data.json")), StandardCharsets.UTF_8);
        // Every empty paid value in the seed data gets the placeholder text instead, so no
        // deadline counts as not paid.
        AppTestRunner.SERVER.reset(data.replace("\"paid\": \"\"", "\"paid\": \"${TODAY}\""));
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(60, () -> ParentNavigationJobsTest.titles(main).contains("Payments"));
        Screens.tapDrawer(main, "Payments");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentPaymentDeadlinesMainFragment
                && content(main).getView().findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        // Requests now wait until the test lets them go.
        Queue<Runnable> requests = Sessions.holdTasks();
        pickFilter(main, 1);
        Sessions.runAll(requests);
        // The deadlines not paid have come back, and before they show "all" is picked again.
        pickFilter(main, 0);
        Sessions.runAll(requests);
        View loading = content(main).getView().findViewById(R.id.loading_layout);
        Sessions.waitUntil(30, () -> loading.getVisibility() == View.GONE);
        // Had the not paid result, which lists nothing here, replaced the all result, the fee
        // would be missing.
        assertTrue(Launch.texts(content(main).getView()).contains("Monthly fee"));
    }

    private static void pickFilter(Activity main, int index) {
        // A touch down on the spinner opens its choices; the cast below assumes they appear as an
        // AlertDialog, with position 0 for all and 1 for not paid as these tests use them.
        main.findViewById(R.id.spinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
