package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.MessagingGroupInsertActivity;
import com.obsatix.kindertap.activities.MessagingGroupRecipientsSelectionActivity;


import org.junit.Test;

/** New messaging groups: a parent's one-to-one chat (P21). */
public class MessagingGroupsTest extends AppTest {

    /** Opens messaging and taps the new-group FAB: the wizard host started for result. */
    private static Activity openWizard(Activity main) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (main.getString(R.string.menu_messaging).contentEquals(item.getTitle())) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                break;
            }
        }
        Sessions.waitUntil(30, () -> main.findViewById(R.id.fab_messaging) != null && main.findViewById(R.id.fab_messaging).isShown());
        main.findViewById(R.id.fab_messaging).performClick();
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(MessagingGroupInsertActivity.class.getName(), intent.getComponent().getClassName());
        return Launch.start(intent);
    }

    /** Starts the next screen the host asks for. */
    private static Object[] next(Activity host, Class<?> expected) throws Exception {
        Intent intent = Sessions.nextStartedActivity(10);
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return new Object[] {intent, Launch.start(intent)};
    }

    /** Feeds the finished child screen's result back to the host. */
    private static void back(Activity host, Object[] child) {
        Activity screen = (Activity) child[1];
        Sessions.waitUntil(30, screen::isFinishing);
        shadowOf(host).receiveResult((Intent) child[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the list row showing this text. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Sessions.waitUntil(30, () -> rowWith(list, text) != null);
        rowWith(list, text).performClick();
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void parentStartsAOneToOneChat() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Activity host = openWizard(main);
        Object[] recipients = next(host, MessagingGroupRecipientsSelectionActivity.class); // parents skip the type
        tapRow((Activity) recipients[1], "Anna Bianchi");
        back(host, recipients);
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertNotNull(shadowOf(host).getResultIntent().getSerializableExtra(MessagingGroupInsertActivity.RETURN_NEW_GROUP_INFO));
        String groups = AppTestRunner.SERVER.section("messagingGroups");
        assertTrue(groups, groups.matches("(?s).*\"type\":\"o2o\".*\"admins\":\\[\"DEMOSCHOOL.adult.parent1\",\"DEMOSCHOOL.adult.admin\"\\].*"));
    }
}
