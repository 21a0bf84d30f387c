/*
 * Checks the parent diary: the drawer opens it, the test waits for today's entry text, then it
 * moves the day pager back one page and waits until the main activity's current date is yesterday.
 */
package com.obsatix.kindertap;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obsatix.kindertap.activities.ParentMainActivity;
import com.obsatix.kindertap.fragments.ParentDiaryMainFragment;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;

/** P3: a kid's diary for a day, moving between days. */
public class ParentDiaryJobsTest extends AppTest {

    @Test
    public void readTodaysDiaryThenSwipeToYesterday() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Diary");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentDiaryMainFragment
                && Launch.texts(content(main).getView()).contains("We painted flowers."));

        ViewPager pager = content(main).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        // getCurrentDate gives a Date, turned into a calendar day in the system zone so it can
        // match LocalDate.now(); stepping one page back from today must land on today minus one
        // day.
        Sessions.waitUntil(30, () -> LocalDate.now().minusDays(1).equals(
                ParentMainActivity.getCurrentDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
