/*
 * Robolectric tests of the profile picture screen for staff and for a parent, against the fake
 * SERVER. For a photo, the test registers a fake camera activity, writes a JPEG to the output URI
 * the app passes, and hands back RESULT_OK. For a picked file, it writes the file next to the
 * photo folder and returns a content URI from the app's FileProvider. saveAndGetPhoto waits for
 * the upload, saves through the menu action, and returns the photo URL from the server's adult
 * document. clearFileProviderRoots has to run before any URI is made, because the provider keeps
 * its roots in a static cache.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obsatix.kindertap.activities.ProfilePictureSettingsActivity;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FileUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J38 / P24 with B7: the profile picture, taken or picked, uploaded in parts, set and removed. */
public class AccountPictureTest extends AppTest {

    @Test
    public void staffTakesAProfilePhotoThatIsUploadedAndSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the provider's cached roots so that they are rebuilt for this test's folders.
        clearFileProviderRoots();
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        // The camera permission is granted and an activity for ACTION_IMAGE_CAPTURE is registered,
        // so the take-photo item has a camera to start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        installApp(new ComponentName("com.android.camera", "com.android.camera.Camera"), MediaStore.ACTION_IMAGE_CAPTURE);
        Screens.openSection(main, main.getString(R.string.menu_account));
        Activity picture = openPictureScreen(main);

        Intent camera = chooseFromEditMenu(picture, R.id.action_take_photo);
        // The app names the output file. The test writes a 64x48 JPEG to that file name in the
        // profile photo folder, standing in for the camera.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(FileUtils.getDirProfilePicturePhoto(), output.getLastPathSegment()));
        shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, new Intent());

        String url = saveAndGetPhoto(picture, "DEMOSCHOOL.adult.admin");
        assertTrue(url, url.endsWith(".jpg"));
        byte[] stored = SERVER.file(url.substring(url.lastIndexOf('/') + 1));
        // JPEG data starts with the bytes 0xFF 0xD8. Masking with 0xff is needed because Java
        // bytes are signed.
        assertTrue(stored != null && stored.length > 0 && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8);
        // The adult document comes back to the device by replication.
        Sessions.waitUntil(60, () -> url.equals(DatabaseUtils.readDocument("DEMOSCHOOL.adult.admin").get("photo")));
    }

    @Test
    public void parentPicksAProfilePictureThenRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        clearFileProviderRoots();
        Activity parent = Sessions.signInAndOpen("parent", "parent-pass-1");
        // Storage permissions let the import item start a picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String row = app.getString(R.string.profile_picture_settings_title);
        Screens.openSection(parent, parent.getString(R.string.menu_account));
        // The account rows load asynchronously, so the picture row must exist before it is tapped.
        Sessions.waitUntil(30, () -> Screens.findText(parent.getWindow().getDecorView(), row) != null);
        Activity picture = openPictureScreen(parent);

        // A picked file that is not an image is refused.
        Intent picker = chooseFromEditMenu(picture, R.id.action_import_photo);
        // A plain text file returned by the picker makes the app show its media error toast
        // instead of uploading.
        shadowOf(picture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(shared("notes.txt", "not a picture".getBytes("UTF-8"))));
        assertEquals(app.getString(R.string.media_file_creation_error_error), ShadowToast.getTextOfLatestToast());

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A valid 40x40 PNG is then picked, encoded in memory.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        picker = chooseFromEditMenu(picture, R.id.action_import_photo);
        shadowOf(picture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(shared("holiday.png", png.toByteArray())));
        String url = saveAndGetPhoto(picture, "DEMOSCHOOL.adult.parent1");
        assertTrue(url, url.endsWith(".png"));
        assertTrue(SERVER.file(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        // The parent's adult JSON kept in the app's preferences must show the same photo URL.
        assertEquals(url, new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult)).getString("photo"));

        picture = openPictureScreen(parent);
        // Reopens the screen and picks remove from the edit menu. Saving then leaves the photo
        // empty both on the server and locally.
        picture.findViewById(R.id.edit_layout).performClick();
        Screens.tapPopupItem(R.id.action_remove);
        assertEquals("", saveAndGetPhoto(picture, "DEMOSCHOOL.adult.parent1"));
        assertEquals("", new JSONObject(PreferenceUtils.getStringValue(R.string.preference_parent_adult)).getString("photo"));
    }

    // --- helpers ---------------------------------------------------------------------------------

    /** Taps the profile picture row of the account section and waits for the account to load. */
    private static Activity openPictureScreen(Activity main) throws Exception {
        Screens.tapText(main.getWindow().getDecorView(), main.getString(R.string.profile_picture_settings_title));
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(ProfilePictureSettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity picture = Launch.start(intent);
        // The edit button only becomes visible once the account has loaded.
        Sessions.waitUntil(30, () -> picture.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE);
        return picture;
    }

    /** Taps the picture's edit button, then an item of its menu; returns the intent the app starts. */
    private static Intent chooseFromEditMenu(Activity picture, int itemId) {
        picture.findViewById(R.id.edit_layout).performClick();
        Screens.tapPopupItem(itemId);
        // Returns the intent of the camera or picker that the chosen item starts.
        return Sessions.nextStartedActivity(10);
    }

    /** Waits for the upload to finish, saves, and returns the photo the server then holds for the adult. */
    private static String saveAndGetPhoto(Activity picture, String adultId) throws Exception {
        // The upload is over when neither the loading nor the warning layout is visible. Only then
        // is saving meaningful.
        Sessions.waitUntil(60, () -> picture.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE
                && picture.findViewById(R.id.warning_layout).getVisibility() != View.VISIBLE);
        shadowOf(picture).clickMenuItem(R.id.single_action);
        Sessions.waitUntil(30, picture::isFinishing);
        // optString gives "" when the document has no photo, which the removal test expects.
        return new JSONObject(SERVER.doc(adultId)).optString("photo");
    }

    /** A file on the device and the content URI a picker returns for it (served here by the app's own provider). */
    private static Uri shared(String name, byte[] bytes) throws Exception {
        // Places the file in the parent folder of the profile photo folder, where the provider can
        // serve it.
        File file = new File(new File(FileUtils.getDirProfilePicturePhoto()).getParentFile(), name);
        Files.write(file.toPath(), bytes);
        // The authority must match the app's declared provider, or getUriForFile cannot find its
        // roots.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.obsatix.kindertap.provider", file);
    }

    /** An app on the device that answers the action. */
    private static void installApp(ComponentName component, String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the component, then gives it a filter for the action. CATEGORY_DEFAULT is
        // needed because implicit intents passed to startActivity only resolve to activities that
        // declare it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A new process starts with FileProvider's static roots empty; here the JVM outlives the test's folders. */
    private static void clearFileProviderRoots() throws Exception {
        // Reaches the private static cache of FileProvider by reflection and empties it.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
