/*
 * Checks the dashboard's notification card. Once the customer document enables messaging warnings,
 * the card shows a metrics warning. The warning's hide button removes it, and the card's Show all
 * menu entry brings it back. The customer document is rewritten on the test server before sign-in
 * so the app loads the changed flag.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.Screens.findText;
import static com.obsatix.kindertap.Screens.tapPopupItem;
import static com.obsatix.kindertap.Screens.tapText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

public class DashboardJobsTest extends AppTest {

    /**
     * J8: the dashboard shows the class card and a metrics warning; the warning is hidden with its
     * button and shown again with "show all".
     */
    @Test
    public void dashboardShowsClassAndHidesThenShowsAllNotifications() throws Exception {
        // Turns the warning flag inside messaging from false to true, keeping the matched prefix
        // through $1, and drops the _id field before the document is put back.
        String customer = SERVER.doc("DEMOSCHOOL.customer").replaceFirst(
                "(\"messaging\": ?\\{\"warning\": ?)false", "$1true").replace(",\"_id\":\"DEMOSCHOOL.customer\"", "");
        SERVER.putDoc("DEMOSCHOOL.customer", customer);
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View root = main.findViewById(R.id.content_frame);
        String warning = main.getString(R.string.dashboard_notification_metrics_messaging_warning_message_title);
        String notifications = main.getString(R.string.dashboard_notifications_title);
        Sessions.waitUntil(60, () -> texts(root).contains("Bees") && texts(root).contains(notifications));
        // The card may start collapsed; tapping its title expands it so the warning text becomes
        // visible.
        if (!texts(root).contains(warning)) {
            tapText(root, notifications); // the card opens
        }
        assertTrue(texts(root).toString(), texts(root).contains(warning));

        tapText(root, warning);
        tapText(root, main.getString(R.string.action_hide).toUpperCase());
        assertFalse(texts(root).contains(warning));

        View card = findText(root, notifications);
        // Climbs from the title's view up to the nearest ancestor holding the more button, which
        // is the card itself.
        while (card.findViewById(R.id.menu_more) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.menu_more).performClick();
        tapPopupItem("Show all");
        assertTrue(texts(root).toString(), texts(root).contains(warning));
    }

    // ------------------------------------------------------------------------------------------

    private static String texts(View root) {
        // Idles first so the text read after a tap reflects the updated views.
        shadowOf(Looper.getMainLooper()).idle();
        return Launch.texts(root).toString();
    }
}
