/*
 * Exercises the parent main screen after sign-in. It checks the dashboard and the drawer titles,
 * the dashboard's diary button, and a document notification tapped from outside the app. titles()
 * lists the drawer's item titles and is also used by the payment tests.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.fragments.ParentDashboardFragment;
import com.obsatix.kindertap.fragments.ParentDiaryMainFragment;
import com.obsatix.kindertap.fragments.ParentDownloadMainFragment;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** P1, P2: the parent app's drawer and dashboard. */
public class ParentNavigationJobsTest extends AppTest {

    @Test
    public void parentLoginShowsTheDashboardAndTheDrawerBuiltFromTheKid() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        assertEquals(ParentMainActivity.class, main.getClass());
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDashboardFragment);
        // The kid's full name on the dashboard shows the kid's data has loaded before the drawer
        // is read.
        Sessions.waitUntil(30, () -> Launch.texts(content(main).getView()).contains("Luca Rossi"));
        List<String> titles = titles(main);
        // containsAll lets the drawer hold extra items, such as Payments, which appears after a
        // later load, as long as these ten are present.
        assertTrue(titles.containsAll(List.of("Home", "Messages", "Calendar", "Diary", "Photos and videos",
                "Downloads", "Absences", "Health records", "Account", "Sign out")));
    }

    @Test
    public void dashboardDiaryButtonOpensTheKidsDiary() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDashboardFragment);
        View diary = content(main).getView().findViewById(R.id.secondary_diary_button);
        diary.performClick();
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDiaryMainFragment);
        // The button must also make the demo kid the current kid, not only show the diary.
        assertEquals("DEMOSCHOOL.kid.luca", ParentMainActivity.getCurrentKidId());
    }

    @Test
    public void tappedDocumentNotificationOpensTheKidsDocuments() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDashboardFragment);

        // The system starts the launcher activity with the notification's data.
        Context app = RuntimeEnvironment.getApplication();
        Intent tap = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extras mark a document notification for the demo kid; the checks below expect the
        // downloads section with that kid selected.
        tap.putExtra("ktPushNotification", "yes").putExtra("ktType", "document").putExtra("ktKid", "DEMOSCHOOL.kid.luca");
        Activity login = Launch.start(tap);
        // The login screen either starts another activity, which is then started by hand, or
        // finishes itself; null means the second case.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity shown = main;
        if (next != null) {
            shown = Launch.start(next);
        } else {
            // The login screen closed itself: the running parent app comes back to the front.
            assertTrue(login.isFinishing());
            // Pausing and then resuming the running main activity mimics it coming back to the
            // front, so its resume runs as on a real return.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        }
        // shown is reassigned above, so this effectively final copy is what the lambda below can
        // capture.
        Activity parent = shown;
        Sessions.waitUntil(30, () -> content(parent) instanceof ParentDownloadMainFragment);
        assertEquals("DEMOSCHOOL.kid.luca", ParentMainActivity.getCurrentKidId());
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static List<String> titles(Activity main) {
        // Only the menu's top-level items are read; String.valueOf turns a missing title into the
        // text null instead of failing.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

}
