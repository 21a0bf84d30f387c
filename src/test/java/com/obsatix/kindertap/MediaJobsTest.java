/*
 * Robolectric tests cover staff media end to end: photo and video captures through a system camera
 * app, the class gallery's vote, share and delete, imports from the device under the server's size
 * limit, and the built-in camera failing without a camera device. Capture tests use
 * signInWithCamera to clear FileProvider's root cache, grant the camera permission and register a
 * fake camera app. startCapture and outputFile then find the file the app asked for, the test
 * writes it itself (with ffmpeg for video) and delivers RESULT_OK by hand. PickedFiles is a
 * content provider serving files from a temp folder as a document picker would. Upload and
 * replication are awaited by polling the stub server.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.TextureView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.CameraActivity;
import com.obsatix.kindertap.components.DiaryMenuInfo;
import com.obsatix.kindertap.fragments.DiaryFragment;
import com.obsatix.kindertap.utils.PostUtils;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Staff media: captures (J21), the class gallery and tags (J22, J23), imports (J24) and the background upload (J25 / B11). */
public class MediaJobsTest extends AppTest {

    @Test
    public void photoFromTheSystemCameraIsStoredForTheClassAndUploaded() throws Exception {
        // Registers a fake camera app so system capture intents can resolve.
        Activity main = signInWithCamera();
        // Settings: the built-in camera (on since the first start) is turned off for the system one.
        Screens.openSection(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.camera_use_integrated_camera_when_possible_layout) != null);
        // One click flips the integrated-camera setting, which starts on, so the capture below
        // goes to the system camera.
        main.findViewById(R.id.camera_use_integrated_camera_when_possible_layout).performClick();

        // startCapture checks that the app started the system image-capture action.
        Intent camera = startCapture(main, R.string.translate_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file sits in the app's photo folder under the last segment of the URI the app
        // passed.
        File photo = outputFile(camera, FileUtils.getDirMediaPhoto());
        // A 64x48 JPEG stands in for the camera's picture, written where the app expects it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result intent is empty, so the app must work from the output file it named itself.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The media document's key is the file name without its extension.
        String key = photo.getName().replace(".jpg", "");
        Map<String, Object> media = DatabaseUtils.readDocument(key);
        assertEquals("photo", media.get("mediaType"));
        assertTrue(String.valueOf(media.get("classes")).contains("DEMOSCHOOL.class.bees"));
        // 64 is the image width, so the app measured the file it received.
        assertEquals(64, ((Number) media.get("width")).intValue());

        // The media services upload the photo, put its url in the document and remove the local file.
        Sessions.waitUntil(90, () -> AppTestRunner.SERVER.received("photos").contains(key)
                && String.valueOf(DatabaseUtils.readDocument(key).get("file")).contains("/_files/"));
        assertNull(DatabaseUtils.readDocument(key).get("fileLocal"));
        assertFalse(photo.exists());
        // Then the updated document must also reach the server's copy.
        Sessions.waitUntil(60, () -> String.valueOf(AppTestRunner.SERVER.doc(key)).contains("/_files/"));
    }

    @Test
    public void videoFromTheSystemCameraIsTranscodedAndUploadedInParts() throws Exception {
        // The server's status answer sets the transcoding rules the app follows: ffmpeg only.
        String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/example-data.json")), StandardCharsets.UTF_8);
        // The stub server restarts with edited example data; if the searched text were absent,
        // replace would leave the data unchanged.
        AppTestRunner.SERVER.reset(data.replace("transcoder:2;litr:2;ffmpeg:2", "ffmpeg:2"));
        Activity main = signInWithCamera();
        // Waits until the app has sent a status request, so the new transcoding rules are loaded
        // before capture.
        Sessions.waitUntil(120, () -> AppTestRunner.SERVER.received("status").length() > 2);

        Intent camera = startCapture(main, R.string.translate_video, MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds, so the app caps system captures at 480 s, 8 minutes.
        assertEquals(480, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        File video = outputFile(camera, FileUtils.getDirMediaVideo());
        // ffmpeg writes a real 1-second, 64x64 clip at 5 frames per second, 5 frames in all, for
        // the transcoder to read.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=5", "-pix_fmt", "yuv420p", video.getAbsolutePath());
        // What the device's media framework reads from the file.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // Robolectric has no real media extractor, so a track is registered for this file's URI:
        // 1,000,000 µs, 1 s, of 64x64 AVC.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video), null), format, new byte[0]);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());

        String key = video.getName().replace(".mp4", "");
        Map<String, Object> media = DatabaseUtils.readDocument(key);
        assertEquals("video", media.get("mediaType"));
        // The stored duration is 1.0 seconds, within 0.01, taken from the registered track.
        assertEquals(1.0, ((Number) media.get("duration")).doubleValue(), 0.01);

        // Transcoded by ffmpeg, then sent in parts over https and completed: the server sets the url.
        Sessions.waitUntil(120, () -> String.valueOf(AppTestRunner.SERVER.doc(key)).contains("/_files/"));
        // The stub's uploads section must record a completed multipart upload.
        assertTrue(AppTestRunner.SERVER.section("uploads").contains("\"completed\":true"));
    }

    @Test
    public void classMediaOpenFullScreenAndAreTaggedAndDeleted() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        String id = "DEMOSCHOOL.media.demo0001";

        // The drawer's class item MEDIA shows the class's media of the last 7 days.
        Screens.openSection(main, main.getString(R.string.menu_media));
        // Waits until the media grid has a visible cell.
        Sessions.waitUntil(30, () -> main.findViewById(R.id.cell_layout) != null && main.findViewById(R.id.cell_layout).isShown());
        // Clicks the first cell found; the next assertion shows it must be the demo photo.
        main.findViewById(R.id.cell_layout).performClick();
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(id, open.getStringExtra("EXTRA_SELECTED_MEDIA"));
        Activity gallery = Launch.start(open);

        // Vote 3, share toggled off (the demo photo is shared), then delete with confirmation.
        gallery.findViewById(R.id.vote_button).performClick();
        // The vote popup item is chosen by its title, "3".
        Screens.tapPopupItem("3");
        assertEquals(3, ((Number) DatabaseUtils.readDocument(id).get("vote")).intValue());
        gallery.findViewById(R.id.share_button).performClick();
        // Toggling share off removes the field rather than storing false.
        assertNull(DatabaseUtils.readDocument(id).get("share"));

        gallery.findViewById(R.id.menu_more).performClick();
        // Delete is found by its popup title and asks for confirmation first.
        Screens.tapPopupItem("Delete");
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button starts before the document is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Delete marks the document hidden instead of removing it, and closes the gallery.
        assertEquals(true, DatabaseUtils.readDocument(id).get("hidden"));
        assertTrue(gallery.isFinishing());
        Sessions.waitUntil(60, () -> String.valueOf(AppTestRunner.SERVER.doc(id)).contains("\"hidden\":true"));
    }

    @Test
    public void photosAndVideosAreImportedFromTheDeviceWithinTheSizeLimit() throws Exception {
        // The server sets a video limit of 1 MiB in its status answer.
        String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/example-data.json")), StandardCharsets.UTF_8);
        // The status answer's video limit is set to 1048576 bytes, 1 MiB, so the 2 MiB file below
        // goes over it.
        AppTestRunner.SERVER.reset(data.replace("\"video_maxFileSize\": 293601280", "\"video_maxFileSize\": 1048576"));
        // The files on the device, as the document picker serves them.
        PickedFiles.dir = Files.createTempDirectory("picked").toFile();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(PickedFiles.dir, "IMG_1.jpg"));
        Files.write(new File(PickedFiles.dir, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        // 2 MiB of zeros, over the limit; only its size is checked, so no real video is needed.
        Files.write(new File(PickedFiles.dir, "big.mp4").toPath(), new byte[2 * 1024 * 1024]);
        // The provider is installed under the external storage documents authority, the one its
        // URIs name.
        org.robolectric.Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // Both the status request and the applied limit are awaited, so the size check uses 1 MiB.
        Sessions.waitUntil(120, () -> AppTestRunner.SERVER.received("status").length() > 2
                && App.getMediaVideoMaxFileSize() == 1048576);
        // A diary post's gallery button opens the media selection, whose menu imports from the device.
        Screens.openSection(main, main.getString(R.string.menu_diary));
        RecyclerView menu = main.findViewById(R.id.menu_recycler_view);
        Sessions.waitUntil(30, () -> menu.getChildCount() > 0);
        // Each ACTIVITIES entry is scrolled into view and the looper idled so its view holder
        // exists before the click; the loop does not stop at the first match.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            if (((DiaryMenuInfo) ((DiaryFragment.DiaryMenuAdapter) menu.getAdapter()).getItem(i)).getSubtype() == PostUtils.MenuSubtype.ACTIVITIES) {
                menu.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        View[] gallery = new View[1];
        // The assignment inside the lambda keeps the button found by the poll for the click below.
        Sessions.waitUntil(30, () -> (gallery[0] = main.findViewById(R.id.post_media_gallery_button)) != null);
        gallery[0].performClick();
        Intent open = Sessions.nextStartedActivity(10);
        // The preselected keys are copied so only media added by the import remain after
        // removeAll.
        java.util.List<String> before = new java.util.ArrayList<>(open.getStringArrayListExtra("EXTRA_MEDIA_SELECTED_LIST"));
        Activity selection = Launch.start(open);

        // Photos: the picture is imported, the text file refused.
        Intent picker = pickFromDevice(selection, R.id.action_import_photo, "image/*");
        Intent picked = new Intent();
        // Two picked items: the JPEG is imported, the text file fails, and that failure raises the
        // toast.
        ClipData clip = ClipData.newRawUri("", PickedFiles.uri("IMG_1.jpg"));
        clip.addItem(new ClipData.Item(PickedFiles.uri("notes.txt")));
        picked.setClipData(clip);
        shadowOf(selection).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(selection.getString(R.string.media_file_creation_error_error), ShadowToast.getTextOfLatestToast());

        // Videos: one over the limit is refused, with the limit in MiB.
        picker = pickFromDevice(selection, R.id.action_import_video, "video/*");
        // A single pick arrives through setData instead of ClipData.
        shadowOf(selection).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PickedFiles.uri("big.mp4")));
        // {{value}} becomes the limit in MiB: 1048576 / 1048576 = 1.
        assertEquals(selection.getString(R.string.media_file_video_size_error).replace("{{value}}", "1"), ShadowToast.getTextOfLatestToast());

        // Confirmed, the selection returns the imported photo: a media document of the class.
        shadowOf(selection).clickMenuItem(R.id.single_action);
        java.util.ArrayList<String> keys = shadowOf(selection).getResultIntent().getStringArrayListExtra("RETURN_MEDIA_SELECTED_LIST");
        keys.removeAll(before);
        // Exactly one new key: the photo; the text file and the oversized video added none.
        assertEquals(1, keys.size());
        Map<String, Object> media = DatabaseUtils.readDocument(keys.get(0));
        assertEquals("photo", media.get("mediaType"));
        assertEquals(80, ((Number) media.get("width")).intValue());
        assertTrue(String.valueOf(media.get("classes")).contains("DEMOSCHOOL.class.bees"));
        // The imported photo is copied into a local file that exists on the device.
        assertTrue(new File((String) media.get("fileLocal")).exists());
    }

    @Test
    public void integratedCameraWithoutACameraDeviceClosesCancelled() throws Exception {
        Activity main = signInWithCamera();
        // The integrated camera is left on here, so choosing photo starts CameraActivity.
        shadowOf(main).clickMenuItem(R.id.action_camera);
        Screens.tapPopupItem(main.getString(R.string.translate_photo));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        Activity camera = Launch.start(intent);

        // The preview surface comes up, but the device has no camera to open.
        ((TextureView) camera.findViewById(R.id.texture)).getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 480);
        // Idling runs the camera opening, which fails since the device has no camera, and the
        // activity finishes cancelled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertEquals(main.getString(R.string.msg_an_error_occurred), ShadowToast.getTextOfLatestToast());
        // The cancelled result is handed back to main as the system would deliver it.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    // ---------------------------------------------------------------------------------------

    /** Taps the selection's import item, then photo or video; returns the picker the app starts. */
    private static Intent pickFromDevice(Activity selection, int choice, String type) {
        // Opens the selection's import popup; choice picks photo or video in it.
        shadowOf(selection).clickMenuItem(R.id.action_select_from_gallery);
        Screens.tapPopupItem(choice);
        Intent chooser = Sessions.nextStartedActivity(10);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app wraps an ACTION_GET_CONTENT picker for the given MIME type in a chooser.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(type, picker.getType());
        return chooser;
    }

    /** The device's document provider: serves the files in its folder, with their names and sizes. */
    public static class PickedFiles extends android.content.ContentProvider {
        /**
         * URIs under this authority look like the platform's external storage documents.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        static File dir;

        static Uri uri(String name) {
            // The file name is the last path segment, which query and openFile map back into dir.
            return Uri.parse("content://" + AUTHORITY + "/document/" + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; one row always gives the name and
            // length of the named file.
            File file = new File(dir, uri.getLastPathSegment());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Always read-only, whatever mode is asked for; a file missing from dir throws
            // FileNotFoundException.
            return android.os.ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Activity signInWithCamera() throws Exception {
        // A new process starts with FileProvider's static roots empty; here the JVM outlives the test's folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be forced before it can be read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Application app = RuntimeEnvironment.getApplication();
        // Granting CAMERA avoids a runtime permission prompt before any capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A camera app is installed on the device.
        android.content.ComponentName cameraApp = new android.content.ComponentName("com.android.camera", "com.android.camera.Camera");
        // Adds a fake camera activity to the package manager so implicit capture intents resolve
        // to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            android.content.IntentFilter filter = new android.content.IntentFilter(action);
            // CATEGORY_DEFAULT is needed because implicit startActivity intents only match filters
            // that declare it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
        }
        return main;
    }

    /** Taps the toolbar camera, then photo or video in its popup; returns the intent the app starts. */
    private static Intent startCapture(Activity main, int choice, String action) {
        shadowOf(main).clickMenuItem(R.id.action_camera);
        Screens.tapPopupItem(main.getString(choice));
        // The capture intent must be the next started activity and carry the given action.
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Where the camera app writes: the file the app's content URI names. */
    private static File outputFile(Intent camera, String dir) {
        // The URI the app asked the camera to write to; it must be present.
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(uri);
        return new File(dir, uri.getLastPathSegment());
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites an existing output and -loglevel error keeps output to errors only.
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("/usr/bin/ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(java.util.Arrays.asList(args));
        // stderr is merged into stdout so one stream can be drained.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read in full so the process cannot block on a full pipe before it exits.
        process.getInputStream().readAllBytes();
        // Exit status 0 means ffmpeg wrote the file.
        assertEquals(0, process.waitFor());
    }
}
