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
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsatix.kindertap.activities.CameraActivity;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Staff media: captures (J21), the class gallery and tags (J22, J23), imports (J24) and the background upload (J25 / B11). */
public class MediaJobsTest extends AppTest {

    @Test
    public void photoFromTheSystemCameraIsStoredForTheClassAndUploaded() throws Exception {
        Activity main = signInWithCamera();
        // Settings: the built-in camera (on since the first start) is turned off for the system one.
        openDrawerItem(main, main.getString(R.string.title_section_settings));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.camera_use_integrated_camera_when_possible_layout) != null);
        main.findViewById(R.id.camera_use_integrated_camera_when_possible_layout).performClick();

        Intent camera = startCapture(main, R.string.translate_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = outputFile(camera, FileUtils.getDirMediaPhoto());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());

        String key = photo.getName().replace(".jpg", "");
        Map<String, Object> media = DatabaseUtils.readDocument(key);
        assertEquals("photo", media.get("mediaType"));
        assertTrue(String.valueOf(media.get("classes")).contains("DEMOSCHOOL.class.bees"));
        assertEquals(64, ((Number) media.get("width")).intValue());

        // The media services upload the photo, put its url in the document and remove the local file.
        Sessions.waitUntil(90, () -> AppTestRunner.SERVER.received("photos").contains(key)
                && String.valueOf(DatabaseUtils.readDocument(key).get("file")).contains("/_files/"));
        assertNull(DatabaseUtils.readDocument(key).get("fileLocal"));
        assertFalse(photo.exists());
        Sessions.waitUntil(60, () -> String.valueOf(AppTestRunner.SERVER.doc(key)).contains("/_files/"));
    }

    @Test
    public void classMediaOpenFullScreenAndAreTaggedAndDeleted() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        String id = "DEMOSCHOOL.media.demo0001";

        // The drawer's class item MEDIA shows the class's media of the last 7 days.
        openDrawerItem(main, main.getString(R.string.menu_media));
        Sessions.waitUntil(30, () -> main.findViewById(R.id.cell_layout) != null && main.findViewById(R.id.cell_layout).isShown());
        main.findViewById(R.id.cell_layout).performClick();
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(id, open.getStringExtra("EXTRA_SELECTED_MEDIA"));
        Activity gallery = Launch.start(open);

        // Vote 3, share toggled off (the demo photo is shared), then delete with confirmation.
        gallery.findViewById(R.id.vote_button).performClick();
        clickPopupItem("3");
        assertEquals(3, ((Number) DatabaseUtils.readDocument(id).get("vote")).intValue());
        gallery.findViewById(R.id.share_button).performClick();
        assertNull(DatabaseUtils.readDocument(id).get("share"));

        gallery.findViewById(R.id.menu_more).performClick();
        clickPopupItem("Delete");
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, DatabaseUtils.readDocument(id).get("hidden"));
        assertTrue(gallery.isFinishing());
        Sessions.waitUntil(60, () -> String.valueOf(AppTestRunner.SERVER.doc(id)).contains("\"hidden\":true"));
    }

    @Test
    public void integratedCameraWithoutACameraDeviceClosesCancelled() throws Exception {
        Activity main = signInWithCamera();
        shadowOf(main).clickMenuItem(R.id.action_camera);
        clickPopupItem(main.getString(R.string.translate_photo));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        Activity camera = Launch.start(intent);

        // The preview surface comes up, but the device has no camera to open.
        ((TextureView) camera.findViewById(R.id.texture)).getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 480);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertEquals(main.getString(R.string.msg_an_error_occurred), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    // ---------------------------------------------------------------------------------------

    /** Taps the drawer item with that title, as the user does. */
    private static void openDrawerItem(Activity main, String title) {
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            if (title.equals(String.valueOf(drawer.getItem(i).getTitle()))) {
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    private static Activity signInWithCamera() throws Exception {
        // A new process starts with FileProvider's static roots empty; here the JVM outlives the test's folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A camera app is installed on the device.
        android.content.ComponentName cameraApp = new android.content.ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            android.content.IntentFilter filter = new android.content.IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, filter);
        }
        return main;
    }

    /** Taps the toolbar camera, then photo or video in its popup; returns the intent the app starts. */
    private static Intent startCapture(Activity main, int choice, String action) {
        shadowOf(main).clickMenuItem(R.id.action_camera);
        clickPopupItem(main.getString(choice));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Where the camera app writes: the file the app's content URI names. */
    private static File outputFile(Intent camera, String dir) {
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(uri);
        return new File(dir, uri.getLastPathSegment());
    }

    /** Taps the item with that title in the popup menu shown last. */
    private static void clickPopupItem(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = findList(windows.getRootView(names[i]));
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (title.equals(String.valueOf(adapter.getItem(p)))) {
                    list.performItemClick(null, p, adapter.getItemId(p));
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
