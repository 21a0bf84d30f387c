/*
 * Robolectric tests of the staff chat's quick-message picker, driven through the real screens
 * against the fake server. Each test signs in, opens the first chat row and taps the quick-reply
 * button. It then launches the recorded intent with Launch.start, because Robolectric records
 * started activities instead of running them. One test picks a saved message and hands the
 * picker's result back to the chat screen by hand. The other adds and deletes messages through
 * dialogs and checks both the server's quickMessages section and the visible list.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.find;
import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.tapPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.MessagingQuickMessagesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Quick (canned) messages of the staff chat (J33). */
public class MessagingQuickMessagesTest extends AppTest {

    /**
     * The message the server is expected to hold already. The first test takes it to be at row 0
     * of the picker.
     */
    private static final String SAVED = "See you tomorrow!";

    /**
     * The list fills asynchronously, and findViewHolderForAdapterPosition returns null until the
     * row is bound and laid out. So the wait needs both enough items and a holder at the position,
     * or the return line would throw a NullPointerException.
     */
    private static View row(Activity screen, View root, int position) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        Sessions.waitUntil(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Signs in as staff, opens the Bees chat and taps the quick-message button: the screen started for result. */
    private static Intent sStarted;

    private static Activity[] openQuickMessages() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openSection(main, main.getString(R.string.menu_messaging));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.left_fragment_container) != null);
        // Row 0 of the left pane is taken as the chat to open. The next wait confirms it by its
        // welcome text before the quick-reply button is pressed.
        row(main, main.findViewById(R.id.left_fragment_container), 0).performClick();
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.right_fragment_container)).contains("Welcome to the Bees chat!"));
        main.findViewById(R.id.new_message_add_quick_reply).performClick();
        // Reads the intent recorded by the button click. The assertion below checks it targets the
        // picker before it is launched.
        Intent intent = Sessions.nextStartedActivity(10);
        // Kept in a static field so the first test can pass this same intent to receiveResult,
        // which pairs a result with the request that started it.
        sStarted = intent;
        assertEquals(MessagingQuickMessagesActivity.class.getName(), intent.getComponent().getClassName());
        return new Activity[] {main, Launch.start(intent)};
    }

    /**
     * Dialogs appear only after the click is handled, so this polls the latest dialog. The cast
     * relies on the instanceof check made in the wait.
     */
    private static AlertDialog dialog() {
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void staffPicksAQuickMessageIntoTheDraft() throws Exception {
        Activity[] screens = openQuickMessages();
        Activity quick = screens[1];
        row(quick, quick.getWindow().getDecorView(), 0).performClick();
        // The picker sets RESULT_OK itself when a row is tapped. The next line delivers its result
        // intent to the chat screen, as onActivityResult would.
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        shadowOf(screens[0]).receiveResult(sStarted, Activity.RESULT_OK, shadowOf(quick).getResultIntent());
        Sessions.waitUntil(5, () -> true);
        assertEquals(SAVED, ((EditText) screens[0].findViewById(R.id.new_message_text)).getText().toString());
    }

    @Test
    public void staffAddsAndDeletesQuickMessages() throws Exception {
        Activity quick = openQuickMessages()[1];
        Sessions.waitUntil(30, () -> Launch.texts(quick.getWindow().getDecorView()).contains(SAVED));

        quick.findViewById(R.id.fab).performClick();
        AlertDialog add = dialog();
        find(add.getWindow().getDecorView(), EditText.class).setText("  ");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // blank: ignored
        quick.findViewById(R.id.fab).performClick();
        AlertDialog add2 = dialog();
        find(add2.getWindow().getDecorView(), EditText.class).setText("Nap time now");
        add2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.section("quickMessages").contains("Nap time now"));
        Sessions.waitUntil(30, () -> Launch.texts(quick.getWindow().getDecorView()).contains("Nap time now"));
        // Counts occurrences of the "text" key by splitting: n occurrences give n+1 pieces. For
        // example, two messages split into 3 pieces, and 3 - 1 = 2. Two means the saved message
        // plus the new one, with no entry stored for the blank input.
        assertEquals(2, AppTestRunner.SERVER.section("quickMessages").split("\"text\"").length - 1);

        RecyclerView list = quick.findViewById(R.id.recycler_view);
        View saved = null;
        // Only laid-out children are scanned. If several rows match, the last one wins; if none
        // does, saved stays null and the menu click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launch.texts(list.getChildAt(i)).contains(SAVED)) {
                saved = list.getChildAt(i);
            }
        }
        saved.findViewById(R.id.menu_more).performClick();
        // Deleting takes two steps: the row's popup menu item, then a confirmation dialog whose
        // positive button is tapped next.
        tapPopupItem(R.id.action_delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(30, () -> !AppTestRunner.SERVER.section("quickMessages").contains(SAVED));
        Sessions.waitUntil(30, () -> !Launch.texts(quick.getWindow().getDecorView()).contains(SAVED));
        // Confirms, after the list has changed twice, that the whitespace-only text never reached
        // the server.
        assertFalse(AppTestRunner.SERVER.section("quickMessages").contains("\"text\":\"  \""));
    }
}
