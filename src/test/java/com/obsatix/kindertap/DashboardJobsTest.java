package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class DashboardJobsTest extends AppTest {

    /**
     * J8: the dashboard shows the class card and a metrics warning; the warning is hidden with its
     * button and shown again with "show all".
     */
    @Test
    public void dashboardShowsClassAndHidesThenShowsAllNotifications() throws Exception {
        String customer = SERVER.doc("DEMOSCHOOL.customer").replaceFirst(
                "(\"messaging\": ?\\{\"warning\": ?)false", "$1true").replace(",\"_id\":\"DEMOSCHOOL.customer\"", "");
        SERVER.putDoc("DEMOSCHOOL.customer", customer);
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View root = main.findViewById(R.id.content_frame);
        String warning = main.getString(R.string.dashboard_notification_metrics_messaging_warning_message_title);
        String notifications = main.getString(R.string.dashboard_notifications_title);
        Sessions.waitUntil(60, () -> texts(root).contains("Bees") && texts(root).contains(notifications));
        if (!texts(root).contains(warning)) {
            tapText(root, notifications); // the card opens
        }
        assertTrue(texts(root).toString(), texts(root).contains(warning));

        tapText(root, warning);
        tapText(root, main.getString(R.string.action_hide).toUpperCase());
        assertFalse(texts(root).contains(warning));

        View card = findText(root, notifications);
        while (card.findViewById(R.id.menu_more) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.menu_more).performClick();
        choosePopupItem("Show all");
        assertTrue(texts(root).toString(), texts(root).contains(warning));
    }

    // ------------------------------------------------------------------------------------------

    private static String texts(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        return Launch.texts(root).toString();
    }

    private static void tapText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' in " + Launch.texts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps an item of the popup menu on screen, in its list as a user does. */
    @SuppressWarnings("unchecked")
    private static void choosePopupItem(String title) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = findList(roots.get(r));
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MenuItem && title.contentEquals(((MenuItem) adapter.getItem(i)).getTitle())) {
                    list.performItemClick(null, i, adapter.getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = findList(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
