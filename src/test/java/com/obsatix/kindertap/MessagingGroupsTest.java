package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obsatix.kindertap.activities.MessagingGroupDetailsInsertActivity;
import com.obsatix.kindertap.activities.MessagingGroupEditActivity;
import com.obsatix.kindertap.activities.MessagingGroupInsertActivity;
import com.obsatix.kindertap.activities.MessagingGroupRecipientsSelectionActivity;
import com.obsatix.kindertap.activities.MessagingGroupRecipientsTypeSelectionActivity;
import com.obsatix.kindertap.activities.MessagingGroupTypeSelectionActivity;




import org.junit.Test;

/** New messaging groups (J34): staff groups with recipients and picture, a parent's one-to-one chat (P21). */
public class MessagingGroupsTest extends AppTest {

    /** Opens messaging and taps the new-group FAB: the wizard host started for result. */
    private static Activity openWizard(Activity main) throws Exception {
        return (Activity) openWizardFor(main)[1];
    }

    /** As openWizard, with the intent the list started the host with. */
    private static Object[] openWizardFor(Activity main) throws Exception {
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
        return new Object[] {intent, Launch.start(intent)};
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

    /** Taps the list row showing this text, scrolling down to it as the user does. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Sessions.waitUntil(30, () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            int position = i;
            Sessions.waitUntil(5, () -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (Launch.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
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

    @Test
    public void staffCreatesAPrivateGroupOfPeopleWithAPicture() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Object[] wizard = openWizardFor(main);
        Activity host = (Activity) wizard[1];
        Object[] type = next(host, MessagingGroupTypeSelectionActivity.class);
        tapRow((Activity) type[1], main.getString(R.string.messaging_group_private));
        back(host, type);
        Object[] kind = next(host, MessagingGroupRecipientsTypeSelectionActivity.class);
        tapRow((Activity) kind[1], main.getString(R.string.messaging_recipients_adults));
        back(host, kind);
        Object[] recipients = next(host, MessagingGroupRecipientsSelectionActivity.class);
        Activity picker = (Activity) recipients[1];
        tapRow(picker, "Paolo Rossi");
        shadowOf(picker).clickMenuItem(R.id.single_action);
        back(host, recipients);

        Object[] details = next(host, MessagingGroupDetailsInsertActivity.class);
        FragmentActivity form = (FragmentActivity) details[1];
        shadowOf(form).clickMenuItem(R.id.single_action);
        assertEquals(main.getString(R.string.validators_name_required), ((EditText) form.findViewById(R.id.name)).getError().toString());
        ((EditText) form.findViewById(R.id.name)).setText("Zoo trip");
        Uri zoo = MessagingAttachmentsTest.Picker.pick("zoo.jpg", 2048);
        View picture = form.getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container).getView();
        picture.findViewById(R.id.edit_layout).performClick();
        Screens.tapPopupItem(R.id.action_import_photo);
        Intent chooser = Sessions.nextStartedActivity(10);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(zoo));
        Sessions.waitUntil(60, () -> picture.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && picture.findViewById(R.id.warning_layout).getVisibility() == View.GONE
                && AppTestRunner.SERVER.section("uploads").contains("groupImage"));
        shadowOf(form).clickMenuItem(R.id.single_action);
        back(host, details);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        shadowOf(main).receiveResult((Intent) wizard[0], Activity.RESULT_OK, shadowOf(host).getResultIntent());

        String groups = AppTestRunner.SERVER.section("messagingGroups");
        assertTrue(groups, groups.matches("(?s).*\"type\":\"private\".*\"groupName\":\"Zoo trip\".*\"image\":\"http[^\"]+\".*\"users\":\\[\"DEMOSCHOOL.adult.parent1\"\\].*"));
        Sessions.waitUntil(30, () -> Launch.texts(main.getWindow().getDecorView()).contains("Group Zoo trip created")); // the new chat opens
    }

    @Test
    public void aFreeSubscriptionAllowsOnlyOneToOneChats() throws Exception {
        String customer = AppTestRunner.SERVER.doc("DEMOSCHOOL.customer");
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.customer", customer.replaceFirst("\"type\"\\s*:\\s*\"full\"", "\"type\":\"free\""));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity host = openWizard(main);
        Object[] type = next(host, MessagingGroupTypeSelectionActivity.class);
        Activity screen = (Activity) type[1];
        tapRow(screen, main.getString(R.string.messaging_group_public));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(main.getString(R.string.messaging_group_free_subscription_limits)));
        assertFalse(screen.isFinishing());
        tapRow(screen, main.getString(R.string.messaging_group_o2o));
        assertTrue(screen.isFinishing()); // one-to-one goes on
    }

    @Test
    public void theGroupScreenShowsTheGroupOpenedFromItsChat() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.menu_messaging));
        View left = main.findViewById(R.id.left_fragment_container);
        Sessions.waitUntil(30, () -> Launch.texts(left).contains("Bees parents"));
        Screens.tapText(left, "Bees parents");
        View thread = main.findViewById(R.id.right_fragment_container);
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains("Welcome to the Bees chat!"));
        shadowOf(main).clickMenuItem(R.id.action_edit); // the chat's options menu on a phone
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(MessagingGroupEditActivity.class.getName(), intent.getComponent().getClassName());
        Activity edit = Launch.start(intent);
        View screen = edit.getWindow().getDecorView();
        Sessions.waitUntil(30, () -> Launch.texts(screen).contains("Bees parents"));
        assertTrue(Launch.texts(screen).toString(), Launch.texts(screen).contains("News for the Bees class"));
        assertTrue(Launch.texts(screen).toString(), Launch.texts(screen).toString().contains("Bees"));
    }
}
