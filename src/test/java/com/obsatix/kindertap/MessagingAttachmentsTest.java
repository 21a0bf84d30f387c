/*
 * Exercises message attachments end to end against the stub server. A document bigger than one
 * upload part is picked, attached, sent, checked byte for byte on the server and downloaded again.
 * A video bigger than the server's configured limit is turned away with a toast. The nested Picker
 * provider writes zero-filled files into the app cache and serves their name, size and bytes
 * through a content Uri, which each test hands back to the activity as the chooser's result. Both
 * tests sign in, open the Bees parents chat and wait for its welcome text before attaching
 * anything.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.obsatix.kindertap.configurations.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Message attachments (J32, P20): a document sent in parts (B7) and downloaded again. */
public class MessagingAttachmentsTest extends AppTest {

    /**
     * The tests wait for this text to know that the Bees thread has loaded.
     */
    private static final String WELCOME = "Welcome to the Bees chat!";

    /** The device's file manager or gallery, which serves the files the user picks by name. */
    static class Picker extends ContentProvider {

        /** A file of this name and size, picked on the device (its storage permission granted). */
        static Uri pick(String name, int size) throws Exception {
            // file(Uri) looks the name up again under the cache dir, so the name given here must
            // be a single path segment.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // new byte[size] is all zeros, because only the length matters to the tests; for
            // example, size 2048 gives a 2048-byte file.
            Files.write(file.toPath(), new byte[size]);
            // A provider is registered under the authority used in the returned Uri on each call,
            // so the content resolver reaches query and openFile.
            Robolectric.buildContentProvider(Picker.class).create("kindertap.test.picker");
            // Storage read and write permissions are granted to the application so that the import
            // does not stop at a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return Uri.parse("content://kindertap.test.picker/" + name);
        }

        /**
         * No existence check is made, so openFile on an unknown name fails in
         * ParcelFileDescriptor.open with FileNotFoundException.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up, and returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns and a single row; projection must be
            // non-null, since its length is read.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // DISPLAY_NAME gets the Uri's last segment, SIZE gets the file length, and any
                // other column gets null. For menu.pdf with projection [DISPLAY_NAME, SIZE], the
                // row is ["menu.pdf", 5243880].
                row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? uri.getLastPathSegment()
                        : OpenableColumns.SIZE.equals(projection[i]) ? file(uri).length() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * insert, delete and update change nothing, so the provider only reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The thread's message row showing this text, or null. */
    private static View messageRow(View thread, String text) {
        // Only the RecyclerView's attached children are searched, so a row not yet laid out gives
        // null and the caller keeps waiting.
        RecyclerView list = thread.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Launch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void staffSendsADocumentInPartsAndDownloadsIt() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.menu_messaging));
        // The chat list fills after the section opens, so the Bees parents entry is awaited before
        // it is tapped.
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.left_fragment_container)).contains("Bees parents"));
        Screens.tapText(main.findViewById(R.id.left_fragment_container), "Bees parents");
        View thread = main.findViewById(R.id.right_fragment_container);
        Sessions.waitUntil(30, () -> Launch.texts(thread).contains(WELCOME));

        // 5 MB is 5,242,880 bytes, so 5,243,880 bytes needs one full part plus a 1000-byte second
        // part.
        int size = 5 * 1024 * 1024 + 1000; // two parts of the server's 5 MB
        Uri file = Picker.pick("menu.pdf", size);
        main.findViewById(R.id.new_message_add_attachment).performClick();
        Screens.tapPopupItem(R.id.action_import_document);
        Intent chooser = Sessions.nextStartedActivity(10);
        // The chooser activity is answered as if the user had picked the provider Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        String uploaded = main.getString(R.string.translate_size_title);
        Sessions.waitUntil(60, () -> Launch.texts(thread).toString().contains(uploaded)); // the upload has completed
        // Sending to the group shows a confirmation dialog, and its positive button confirms the
        // send.
        main.findViewById(R.id.new_message_send).performClick();
        Sessions.waitUntil(10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitUntil(60, () -> AppTestRunner.SERVER.section("messages").contains("\"name\":\"menu.pdf\""));
        String messages = AppTestRunner.SERVER.section("messages");
        // The attachment's file URL is pulled from the stored JSON. The regex expects these fields
        // in this exact order; if it does not match, replaceFirst returns the whole section and
        // the next assertion fails.
        String url = messages.replaceFirst("(?s).*\"type\":\"other\",\"name\":\"menu.pdf\",\"ext\":\"pdf\",\"file\":\"([^\"]+)\".*", "$1");
        // The file stored under the URL's last segment must be exactly the picked size, which
        // shows that the parts add up to the whole file.
        assertEquals(size, AppTestRunner.SERVER.file(url.substring(url.lastIndexOf('/') + 1)).length);

        // the document's name takes room in the bubble
        Sessions.waitUntil(30, () -> messageRow(thread, "menu.pdf") != null
                && messageRow(thread, "menu.pdf").findViewById(R.id.attachment_generic_name).getWidth() > 0);
        // Tapping the card opens the message's popup menu, from which the download item is picked.
        messageRow(thread, "menu.pdf").findViewById(R.id.message_card).performClick();
        Screens.tapPopupItem(R.id.action_download_attachment);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Robolectric's shadow records each DownloadManager request instead of downloading.
        Sessions.waitUntil(30, () -> shadow.getRequestCount() > 0);
        String downloaded = "";
        // The URIs of all recorded requests are concatenated and ids without a request are
        // skipped, so the equality below also fails if more than one request was recorded.
        for (long id = 0; id <= shadow.getRequestCount(); id++) {
            downloaded += shadow.getRequest(id) == null ? "" : shadowOf(shadow.getRequest(id)).getUri().toString();
        }
        assertEquals(url, downloaded);
    }

    @Test
    public void aVideoOverTheServersLimitIsRefusedWithTheLimit() throws Exception {
        // The server is reset from the seed file with the video limit lowered to 1048576 bytes,
        // that is 1024 × 1024. If the exact text is absent, replace changes nothing and the wait
        // below never succeeds.
        String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/example-data.json")), StandardCharsets.UTF_8);
        AppTestRunner.SERVER.reset(data.replace("\"video_maxFileSize\": 293601280", "\"video_maxFileSize\": 1048576"));
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // Waiting until the app reports the new limit makes sure the size check below uses it.
        Sessions.waitUntil(120, () -> App.getMediaVideoMaxFileSize() == 1048576);
        Screens.openSection(main, main.getString(R.string.menu_messaging));
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.left_fragment_container)).contains("Bees parents"));
        Screens.tapText(main.findViewById(R.id.left_fragment_container), "Bees parents");
        Sessions.waitUntil(30, () -> Launch.texts(main.findViewById(R.id.right_fragment_container)).contains(WELCOME));

        // At 2 × 1024 × 1024 bytes, the video is twice the lowered limit.
        Uri video = Picker.pick("big.mp4", 2 * 1024 * 1024);
        main.findViewById(R.id.new_message_add_attachment).performClick();
        Screens.tapPopupItem(R.id.action_import_video);
        shadowOf(main).receiveResult(Sessions.nextStartedActivity(10), Activity.RESULT_OK, new Intent().setData(video));
        // The placeholder {{value}} is filled with the limit in MB, so 1048576 bytes shows as "1".
        // No wait comes before this check, so the refusal must happen while the result is handled.
        assertEquals(main.getString(R.string.media_file_video_size_error).replace("{{value}}", "1"), ShadowToast.getTextOfLatestToast());
    }
}
