package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.MessagingGroupDetailsInsertActivity;
import com.obsatix.kindertap.activities.MessagingGroupInsertActivity;
import com.obsatix.kindertap.activities.MessagingGroupRecipientsSelectionActivity;
import com.obsatix.kindertap.fragments.ProfilePictureFragment;
import com.obsatix.kindertap.services.UploadService;
import com.obsatix.kindertap.utils.MessagingUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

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

    private static void tapPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MenuItem && ((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picked picture as a document provider would hand it over. */
    private static Uri pickedPicture() {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(uri, new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4}));
        resolver.setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String name) { return 0; }
            @Override public String getString(int column) { return "garden.png"; }
            @Override public void close() { }
        });
        return uri;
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
