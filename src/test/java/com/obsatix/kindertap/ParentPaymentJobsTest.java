package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.PaymentDeadlineViewActivity;
import com.obsatix.kindertap.fragments.ParentPaymentDeadlinesMainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
        main.findViewById(R.id.spinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.toolbar)).contains("Not paid")
                && Launch.texts(content(main).getView()).contains("Monthly fee"));

        // P19: one deadline with how to pay.
        ((ViewGroup) content(main).getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(PaymentDeadlineViewActivity.class.getName(), open.getComponent().getClassName());
        Activity view = Launch.start(open);
        Sessions.waitUntil(30, () -> Launch.texts(view.getWindow().getDecorView()).contains("IBAN IT00X0000000000000000000000"));
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
