/*
 * Drives the chat through the UI as staff and as a parent, and checks each outcome in the stub
 * server's recorded messages, WebSocket pushes and connections. Helpers wait for list rows, open
 * the Bees group chat and confirm dialogs. postFromStaffDevice and send log in and post a message
 * straight to the server's HTTP API, so a message arrives from outside the signed-in app. The
 * tests rely on the stub data holding the Bees group with its welcome text, a parent account and
 * an admin account.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.Screens.openSection;
import static com.obsatix.kindertap.Screens.tapPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.MessagingMessageInfoActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Conversations (J32, P20) and the WebSocket pushes that keep them live (B6). */
public class MessagingChatTest extends AppTest {

    /**
     * This is the Bees group's server id, used as groupId when posting from outside the app.
     */
    private static final String BEES = "DEMOSCHOOL.messagingGroup.bees";
    private static final String WELCOME = "Welcome to the Bees chat!";

    /** The row view at this position of the list in the container, once it is shown. */
    private static View row(Activity main, int containerId, int position) {
        // The container may not be in the layout right after the section opens, so the wait comes
        // before findViewById on it.
        Sessions.waitUntil(30, () -> main.findViewById(containerId) != null);
        RecyclerView list = main.findViewById(containerId).findViewById(R.id.recycler_view);
        // A view holder exists only once the row at that position is laid out, so this wait covers
        // both the data arriving and the layout; a position at or beyond the item count keeps
        // waiting.
        Sessions.waitUntil(30, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the messaging section and the Bees group chat. */
    private static View openBeesChat(Activity main) {
        openSection(main, main.getString(R.string.menu_messaging));
        // Position 0 of the chat list is taken to be the Bees chat, and the wait for WELCOME below
        // checks it.
        row(main, R.id.left_fragment_container, 0).performClick();
        View thread = main.findViewById(R.id.right_fragment_container);
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains(WELCOME));
        return thread;
    }

    /** The thread's message row showing this text. */
    private static View messageRow(View thread, String text) {
        // Unlike the helper of the same name in the attachments test, this one throws when no
        // attached row matches, and lists every text in the thread so that a failure shows what
        // was on screen.
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + text + " in " + Launch.texts(thread));
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        // The dialog appears after the click that asks for it, so the test waits for a showing
        // AlertDialog before pressing its positive button.
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Sends a text to the Bees chat from another device of the staff admin, through the server's API. */
    private static void postFromStaffDevice(String text) throws Exception {
        String api = AppTestRunner.SERVER.apiUrl();
        // The test first logs in as admin through the auth endpoint; the session comes back as a
        // Set-Cookie header.
        HttpURLConnection auth = (HttpURLConnection) new URL(api + "auth").openConnection();
        send(auth, "POST", "{\"authSource\":\"mobileApp\",\"version\":\"1.22.0\",\"username\":\"admin\",\"password\":\"admin-pass-1\"}");
        String token = null;
        // Only the "token=value" part before the first ';' is kept; for example, "token=abc;
        // Path=/" gives "token=abc". A response without any Set-Cookie header makes the loop throw
        // NullPointerException.
        for (String cookie : auth.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith("token=")) {
                token = cookie.split(";")[0];
            }
        }
        // The text is spliced into the JSON as is, so it must not contain quotes or backslashes.
        HttpURLConnection post = (HttpURLConnection) new URL(api + "customers/DEMOSCHOOL/messaging/messages?device=android-customer").openConnection();
        post.setRequestProperty("Cookie", token);
        send(post, "POST", "{\"groupId\":\"" + BEES + "\",\"type\":\"text\",\"text\":\"" + text + "\"}");
    }

    /**
     * The method writes the JSON body, requires a 200 answer and reads the whole response. The
     * method and doOutput must be set before getOutputStream, which opens the connection.
     */
    private static void send(HttpURLConnection c, String method, String body) throws Exception {
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode waits for the answer, and any status other than 200 fails the test here.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void staffSendsAMessageThatIsPushedToTheParent() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View thread = openBeesChat(main);
        // The text has 13 + 25 × 9 = 238 characters, which is over the 200 that triggers the
        // shortened display.
        String text = "Hello parents" + " and kids".repeat(25);
        ((EditText) main.findViewById(R.id.new_message_text)).setText(text);
        main.findViewById(R.id.new_message_send).performClick();
        confirm(); // an admin writing to the whole private group confirms
        // The server must store the full, unshortened text.
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.section("messages").contains(text));
        // a text of more than 200 characters shows shortened, under a button that shows the rest
        Sessions.waitUntil(30, () -> Screens.findText(thread, "Show more") != null);
        // The full text must not show yet, and no unfilled "{{" placeholder may appear; the
        // assertion message lists the thread's texts.
        assertFalse(Launch.texts(thread).toString(), Launch.texts(thread).contains(text) || Launch.texts(thread).toString().contains("{{"));
        Screens.findText(thread, "Show more").performClick();
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains(text));
        // the field is cleared when the send request answers, which may come after the pushed message
        Sessions.waitUntil(30, () -> ((EditText) main.findViewById(R.id.new_message_text)).getText().toString().isEmpty());
        // A push addressed to the parent account must carry the full text. [^}]* keeps the match
        // inside the message object up to its "text" field.
        String pushes = AppTestRunner.SERVER.received("wsPushes");
        assertTrue(pushes, pushes.matches("(?s).*\"adult\":\"DEMOSCHOOL.adult.parent1\",\"data\":\\{\"message\":\\{[^}]*\"text\":\"" + text + "\".*"));
    }

    @Test
    public void staffCopiesDeletesAndReadsInfoOfAMessage() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        View thread = openBeesChat(main);

        // The card is tapped again before each action to open a fresh popup menu.
        messageRow(thread, WELCOME).findViewById(R.id.message_card).performClick();
        tapPopupItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip must hold the message text and nothing else.
        assertEquals(WELCOME, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        messageRow(thread, WELCOME).findViewById(R.id.message_card).performClick();
        tapPopupItem(R.id.action_info);
        // The info item starts MessagingMessageInfoActivity, and the test then starts it from the
        // captured intent.
        Intent info = Sessions.nextStartedActivity(10);
        assertEquals(MessagingMessageInfoActivity.class.getName(), info.getComponent().getClassName());
        Activity infoScreen = Launch.start(info);
        Sessions.waitUntil(30, () -> Launch.texts(infoScreen.getWindow().getDecorView()).contains("Paolo Rossi")); // the recipient

        messageRow(thread, WELCOME).findViewById(R.id.message_card).performClick();
        tapPopupItem(R.id.action_delete);
        confirm();
        // The server must mark the message as deleted, after which the welcome text must leave the
        // thread.
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.section("messages").contains("\"status\":\"deleted\""));
        Sessions.waitUntil(30, () -> !Launch.texts(thread).contains(WELCOME));
    }

    @Test
    public void parentSeesALiveMessageAndReplies() throws Exception {
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        View thread = openBeesChat(main);
        // The parent's WebSocket must be connected on the server before it is dropped.
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.wsConnections("DEMOSCHOOL.adult.parent1") > 0);
        // the socket dropped by the server is opened again by the service's check
        AppTestRunner.SERVER.dropWs("DEMOSCHOOL.adult.parent1");
        // The count must first reach zero, which proves the drop took effect, and then rise again
        // with no action from the test.
        Sessions.waitUntil(10, () -> AppTestRunner.SERVER.wsConnections("DEMOSCHOOL.adult.parent1") == 0);
        Sessions.waitUntil(45, () -> AppTestRunner.SERVER.wsConnections("DEMOSCHOOL.adult.parent1") > 0);

        // The message is posted through the API, so the open thread shows it without any action in
        // the app.
        postFromStaffDevice("Bring a hat tomorrow");
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains("Bring a hat tomorrow"));

        messageRow(thread, "Bring a hat tomorrow").findViewById(R.id.message_card).performClick();
        // Reply makes the next sent message answer the tapped one.
        tapPopupItem(R.id.action_reply);
        ((EditText) main.findViewById(R.id.new_message_text)).setText("We will");
        main.findViewById(R.id.new_message_send).performClick();
        Sessions.waitUntil(30, () -> AppTestRunner.SERVER.section("messages").contains("\"text\":\"We will\""));
        String messages = AppTestRunner.SERVER.section("messages");
        // The reply must be stored with the parent as author, followed by createdDate and a
        // replyMessageId of the form DEMOSCHOOL.message.<digits>, in that field order.
        assertTrue(messages, messages.matches("(?s).*\"authorId\":\"DEMOSCHOOL.adult.parent1\",\"text\":\"We will\",\"createdDate\":\"[^\"]*\",\"replyMessageId\":\"DEMOSCHOOL.message.\\d+\".*"));
        // A push addressed to the admin account carrying a message must also have been recorded.
        assertTrue(AppTestRunner.SERVER.received("wsPushes").contains("\"adult\":\"DEMOSCHOOL.adult.admin\",\"data\":{\"message\":{"));
    }

    @Test
    public void sendingFollowsTheThreadRules() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        openBeesChat(main);
        EditText text = main.findViewById(R.id.new_message_text);
        View sendButton = main.findViewById(R.id.new_message_send);

        text.setText("   ");
        // Text of whitespace only keeps the send button disabled.
        assertFalse(sendButton.isEnabled()); // blank text

        text.setText("Not now");
        sendButton.performClick();
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sessions.waitUntil(5, () -> true);
        // The server must not have received the cancelled text.
        assertFalse(AppTestRunner.SERVER.section("messages").contains("Not now"));
        assertEquals("Not now", text.getText().toString()); // the draft stays
    }
}
