/*
 * Walks the new-group wizard and the group edit screen. Because Robolectric only records started
 * activities, each screen is started from the intent its caller started, and results are fed back
 * by hand. openWizardFor opens messaging and returns the wizard host with its intent. next starts
 * each child screen the host asks for and back returns its result, so a test alternates next and
 * back in the order the host expects. openGroupScreen, closeGroupScreen and confirmAction do the
 * same for the group screen opened from a chat, and each test checks the stub server's
 * messagingGroups section.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

/** New messaging groups (J34): staff groups with recipients and picture, a parent's one-to-one chat (P21); the group screen. */
public class MessagingGroupsTest extends AppTest {

    /** Opens messaging and taps the new-group FAB: the wizard host started for result. */
    private static Activity openWizard(Activity main) throws Exception {
        // Index 1 of the pair is the started host; index 0 is its intent, which a test needs when
        // it hands the host's result back to main.
        return (Activity) openWizardFor(main)[1];
    }

    /** As openWizard, with the intent the list started the host with. */
    private static Object[] openWizardFor(Activity main) throws Exception {
        // Messaging is opened from the drawer menu by matching an item title to the menu_messaging
        // string; if no item matches, nothing is opened.
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (main.getString(R.string.menu_messaging).contentEquals(item.getTitle())) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                break;
            }
        }
        // The FAB must be both in the layout and shown before it is clicked.
        Sessions.waitUntil(30, () -> main.findViewById(R.id.fab_messaging) != null && main.findViewById(R.id.fab_messaging).isShown());
        main.findViewById(R.id.fab_messaging).performClick();
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(MessagingGroupInsertActivity.class.getName(), intent.getComponent().getClassName());
        // Every pair holds the intent first and the started activity second, and back and
        // closeGroupScreen read them in that order.
        return new Object[] {intent, Launch.start(intent)};
    }

    /** Starts the next screen the host asks for. */
    private static Object[] next(Activity host, Class<?> expected) throws Exception {
        // A null expected class skips the check on which screen was asked for.
        Intent intent = Sessions.nextStartedActivity(10);
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return new Object[] {intent, Launch.start(intent)};
    }

    /** Feeds the finished child screen's result back to the host. */
    private static void back(Activity host, Object[] child) {
        Activity screen = (Activity) child[1];
        // The helper waits until the child finishes, then delivers its result code and data to the
        // host together with the intent that started the child; this is how the host moves to its
        // next step.
        Sessions.waitUntil(30, screen::isFinishing);
        shadowOf(host).receiveResult((Intent) child[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the list row showing this text, scrolling down to it as the user does. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Sessions.waitUntil(30, () -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first lays out the row at i, since only laid-out rows have a view holder;
            // without it, rows below the screen would never be found.
            list.scrollToPosition(i);
            int position = i;
            Sessions.waitUntil(5, () -> list.findViewHolderForAdapterPosition(position) != null);
            // The first row whose texts contain the text is clicked; if no row matches, the
            // AssertionError below names the text.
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
        // Picking one person is enough: after the result comes back, the host must finish with
        // RESULT_OK and the new group's info.
        tapRow((Activity) recipients[1], "Anna Bianchi");
        back(host, recipients);
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertNotNull(shadowOf(host).getResultIntent().getSerializableExtra(MessagingGroupInsertActivity.RETURN_NEW_GROUP_INFO));
        String groups = AppTestRunner.SERVER.section("messagingGroups");
        // The stored group must be one-to-one, with two admins listed parent first and then the
        // admin.
        assertTrue(groups, groups.matches("(?s).*\"type\":\"o2o\".*\"admins\":\\[\"DEMOSCHOOL.adult.parent1\",\"DEMOSCHOOL.adult.admin\"\\].*"));
    }

    @Test
    public void staffCreatesAPrivateGroupOfPeopleWithAPicture() throws Exception {
        // A second adult with the same first name is added, so the search below can show that a
        // full name filters it out.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.adult.paolo2", "{\"type\":\"adult\",\"customer\":\"DEMOSCHOOL.customer\",\"name\":\"Paolo\","
                + "\"lastName\":\"Verdi\",\"employeeRole\":\"educator\",\"locations\":[\"DEMOSCHOOL.main\"]}");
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
        // A full name is searched as typed, so the other Paolo is not listed.
        ((EditText) picker.findViewById(R.id.search_text)).setText("Paolo Rossi");
        RecyclerView found = picker.findViewById(R.id.recycler_view);
        Sessions.waitUntil(30, () -> Launch.texts(found).contains("Paolo Rossi") && !Launch.texts(found).contains("Paolo Verdi"));
        tapRow(picker, "Paolo Rossi");
        // single_action on the picker confirms the selection.
        shadowOf(picker).clickMenuItem(R.id.single_action);
        back(host, recipients);

        Object[] details = next(host, MessagingGroupDetailsInsertActivity.class);
        FragmentActivity form = (FragmentActivity) details[1];
        // Saving without a name must fail validation and put the required-name error on the field.
        shadowOf(form).clickMenuItem(R.id.single_action);
        assertEquals(main.getString(R.string.validators_name_required), ((EditText) form.findViewById(R.id.name)).getError().toString());
        ((EditText) form.findViewById(R.id.name)).setText("Zoo trip");
        // The attachments test's Picker is reused to offer a 2048-byte image.
        Uri zoo = MessagingAttachmentsTest.Picker.pick("zoo.jpg", 2048);
        // The picture controls live in the profile picture fragment inside the form.
        View picture = form.getSupportFragmentManager().findFragmentById(R.id.profile_picture_fragment_container).getView();
        picture.findViewById(R.id.edit_layout).performClick();
        Screens.tapPopupItem(R.id.action_import_photo);
        Intent chooser = Sessions.nextStartedActivity(10);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(zoo));
        // The upload counts as done when both the loading and warning layouts are gone and the
        // server's uploads include groupImage.
        Sessions.waitUntil(60, () -> picture.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && picture.findViewById(R.id.warning_layout).getVisibility() == View.GONE
                && AppTestRunner.SERVER.section("uploads").contains("groupImage"));
        shadowOf(form).clickMenuItem(R.id.single_action);
        back(host, details);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // The host's result goes to main together with the intent main started it with, which is
        // why openWizardFor returns that intent.
        shadowOf(main).receiveResult((Intent) wizard[0], Activity.RESULT_OK, shadowOf(host).getResultIntent());

        String groups = AppTestRunner.SERVER.section("messagingGroups");
        // The stored group must be private, named Zoo trip, carry an http image URL and list only
        // parent1 as user, in that field order.
        assertTrue(groups, groups.matches("(?s).*\"type\":\"private\".*\"groupName\":\"Zoo trip\".*\"image\":\"http[^\"]+\".*\"users\":\\[\"DEMOSCHOOL.adult.parent1\"\\].*"));
        Sessions.waitUntil(30, () -> Launch.texts(main.getWindow().getDecorView()).contains("Group Zoo trip created")); // the new chat opens
    }

    @Test
    public void aFreeSubscriptionAllowsOnlyOneToOneChats() throws Exception {
        String customer = AppTestRunner.SERVER.doc("DEMOSCHOOL.customer");
        // The customer's type is switched from full to free before sign-in, and spaces around the
        // colon are tolerated; if no full type is found, the document is stored unchanged.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.customer", customer.replaceFirst("\"type\"\\s*:\\s*\"full\"", "\"type\":\"free\""));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity host = openWizard(main);
        Object[] type = next(host, MessagingGroupTypeSelectionActivity.class);
        Activity screen = (Activity) type[1];
        tapRow(screen, main.getString(R.string.messaging_group_public));
        // Choosing public must show the free-subscription limits in a dialog, and the type screen
        // must stay open.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(main.getString(R.string.messaging_group_free_subscription_limits)));
        assertFalse(screen.isFinishing());
        tapRow(screen, main.getString(R.string.messaging_group_o2o));
        assertTrue(screen.isFinishing()); // one-to-one goes on
    }

    /** Opens the chat with this title from the list unless it is open, then its group screen from the chat's menu. */
    private static Object[] openGroupScreen(Activity main, String title) throws Exception {
        // When the chat list is shown, the chat is opened from it; when the list is hidden, the
        // chat is taken to be open already.
        View left = main.findViewById(R.id.left_fragment_layout);
        if (left.isShown()) {
            Sessions.waitUntil(30, () -> Launch.texts(left).contains(title));
            Screens.tapText(left, title);
        }
        View thread = main.findViewById(R.id.right_fragment_container);
        // The thread counts as loaded only when the Bees welcome text shows, so this helper serves
        // only the Bees chat, even after it is renamed.
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains("Welcome to the Bees chat!"));
        shadowOf(main).clickMenuItem(R.id.action_edit); // the chat's options menu on a phone
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(MessagingGroupEditActivity.class.getName(), intent.getComponent().getClassName());
        Activity edit = Launch.start(intent);
        // The edit screen is ready once it shows the group's current title.
        Sessions.waitUntil(30, () -> Launch.texts(edit.getWindow().getDecorView()).toString().contains(title));
        return new Object[] {intent, edit};
    }

    /** The chat gets the group screen's result once the screen closes. */
    private static void closeGroupScreen(Activity main, Object[] screen) {
        Activity edit = (Activity) screen[1];
        Sessions.waitUntil(30, edit::isFinishing);
        shadowOf(main).receiveResult((Intent) screen[0], shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Taps a group action on the group screen and confirms it. */
    private static void confirmAction(Activity main, Object[] screen, int action) {
        // The positive button is pressed without a wait, so the confirmation dialog must appear
        // during the tap itself.
        Screens.tapText(((Activity) screen[1]).getWindow().getDecorView(), main.getString(action));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closeGroupScreen(main, screen);
    }

    @Test
    public void theAdminRenamesArchivesUnarchivesAndDeletesAGroup() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.menu_messaging));
        Object[] screen = openGroupScreen(main, "Bees parents");
        Activity edit = (Activity) screen[1];
        // The edit screen must show the group's description.
        assertTrue(Launch.texts(edit.getWindow().getDecorView()).contains("News for the Bees class"));
        ((EditText) edit.findViewById(R.id.name)).setText("Bees families");
        shadowOf(edit).clickMenuItem(R.id.single_action);
        closeGroupScreen(main, screen);
        // This check follows closeGroupScreen's wait for the screen to finish, and the server must
        // already hold the new name.
        assertTrue(AppTestRunner.SERVER.section("messagingGroups").contains("\"groupName\":\"Bees families\""));
        Sessions.waitUntil(30, () -> Launch.texts(main.getWindow().getDecorView()).contains("Bees families")); // the chat reloads

        confirmAction(main, openGroupScreen(main, "Bees families"), R.string.action_archive);
        assertTrue(AppTestRunner.SERVER.section("messagingGroups").contains("\"status\":\"archived\""));
        View left = main.findViewById(R.id.left_fragment_layout);
        // Archiving closes the chat back to the list, and the list of active chats no longer shows
        // the group.
        Sessions.waitUntil(30, () -> left.isShown() && !Launch.texts(left).contains("Bees families")); // the chat closes
        // The list switches to archived chats, from which the group is opened again.
        shadowOf(main).clickMenuItem(R.id.action_show_archived_chat);
        confirmAction(main, openGroupScreen(main, "Bees families"), R.string.action_unarchive); // shown under archived
        Screens.find(main.findViewById(R.id.toolbar), ImageButton.class).performClick(); // back to the list
        Sessions.waitUntil(30, () -> left.isShown() && !Launch.texts(left).contains("Bees families"));
        // The active button switches the list back to active chats, where the unarchived group is
        // expected.
        left.findViewById(R.id.active_button).performClick();

        confirmAction(main, openGroupScreen(main, "Bees families"), R.string.action_delete); // back under active
        // After the delete, the section is an empty JSON array, so no group is left on the server.
        assertEquals("[]", AppTestRunner.SERVER.section("messagingGroups"));
        Sessions.waitUntil(30, () -> left.isShown() && !Launch.texts(left).contains("Bees families"));
    }

    @Test
    public void aRefusedChangeLeavesTheGroupAsItWasAndSaysSo() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.menu_messaging));
        Activity edit = (Activity) openGroupScreen(main, "Bees parents")[1];
        String before = AppTestRunner.SERVER.section("messagingGroups");
        AppTestRunner.SERVER.setGroupAdmins("DEMOSCHOOL.messagingGroup.bees", "DEMOSCHOOL.adult.parent1"); // no longer an admin
        ((EditText) edit.findViewById(R.id.name)).setText("Bees families");
        shadowOf(edit).clickMenuItem(R.id.single_action);
        // The save must be refused with the unauthorized message in a dialog, while the screen
        // stays open and the server keeps the old name.
        Sessions.waitUntil(30, () -> Screens.dialogText().contains(main.getString(R.string.msg_unauthorized)));
        assertFalse(edit.isFinishing());
        assertFalse(AppTestRunner.SERVER.section("messagingGroups").contains("Bees families"));
    }
}
