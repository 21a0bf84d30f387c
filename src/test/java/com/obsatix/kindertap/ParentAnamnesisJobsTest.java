package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obsatix.kindertap.activities.AnamnesisEditActivity;
import com.obsatix.kindertap.fragments.ParentAnamnesisMainFragment;

import org.junit.Test;

/** P16: a new health form for a kid (P14/P15, the list and one record, are not covered here). */
public class ParentAnamnesisJobsTest extends AppTest {

    @Test
    public void fillInANewFormFromTheKidsOnlyModel() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        ParentNavigationJobsTest.tapDrawer(main, "Health records");
        // The FAB is shown by its open animation (the view itself stays invisible).
        Sessions.waitUntil(30, () -> content(main) instanceof ParentAnamnesisMainFragment
                && main.findViewById(R.id.fab).getAnimation() != null);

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
