/*
 * Covers saving media in the parent gallery. The first test adds a video dated today to the
 * server, opens it full screen and taps save. It follows the queued system download until a
 * completion broadcast clears the download record and enables the button again, then swipes to the
 * next item and compares its loaded picture with the served file. The second test saves a photo,
 * which goes into the media store with no tracked download.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.obsatix.kindertap.activities.ParentGalleryActivity;
import com.obsatix.kindertap.fragments.ParentMediaMainFragment;
import com.obsatix.kindertap.utils.DownloadUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** P4, P5, P6: a kid's photos and videos, one full screen, saved to the phone. */
public class ParentMediaJobsTest extends AppTest {

    /**
     * The same key names the server document and is looked up in the app's download records, so
     * both uses must match.
     */
    private static final String VIDEO = "DEMOSCHOOL.media.video1";

    @Test
    public void openAVideoFullScreenAndSaveItThroughTheDownloadManager() throws Exception {
        String base = AppTestRunner.SERVER.filesUrl();
        String today = java.time.LocalDate.now().toString();
        // A video for the demo kid: playback uses the m3u8 stream, while the download entry names
        // clip.mp4, the file the save request must fetch; the thumbnail points at the photo file.
        AppTestRunner.SERVER.putDoc(VIDEO, "{\"type\":\"media\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + today + "T11:00:00\",\"mediaType\":\"video\",\"file\":\"" + base + "clip.mp4\",\"width\":4,\"height\":4,"
                + "\"duration\":3,\"video\":{\"hls\":{\"file\":\"" + base + "clip.m3u8\"},\"download\":{\"file\":\"" + base + "clip.mp4\"},"
                + "\"thumbnail\":{\"file\":\"" + base + "demo-photo.png\",\"width\":4,\"height\":4}},"
                + "\"kids\":[{\"key\":\"DEMOSCHOOL.kid.luca\",\"name\":\"Luca\",\"hidden\":false}],\"share\":true,\"hidden\":false,\"docActive\":true}");
        // Granting both storage permissions first lets the save go ahead without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Photos and videos");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentMediaMainFragment
                && content(main).getView().findViewById(R.id.cell_layout) != null);

        // The newest (the video) comes first.
        content(main).getView().findViewById(R.id.cell_layout).performClick();
        Intent open = Sessions.nextStartedActivity(10);
        assertEquals(ParentGalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Launch.start(open);
        Sessions.waitUntil(30, () -> gallery.findViewById(R.id.download_button) != null
                && gallery.findViewById(R.id.download_button).isShown());
        ViewPager pager = gallery.findViewById(R.id.horizontal_pager);
        // The first page is the video, so its page shows the video view rather than the image
        // view.
        assertTrue(page(pager).findViewById(R.id.video_view).isShown());

        gallery.findViewById(R.id.download_button).performClick();
        // getDownloadManagerId stays -1 until the app records a queued download for this key; the
        // id it then gives links the key to the system request.
        Sessions.waitUntil(10, () -> DownloadUtils.getDownloadManagerId(VIDEO) != -1);
        long id = DownloadUtils.getDownloadManagerId(VIDEO);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The queued request fetches the download file, not the stream, and the button stays
        // disabled while the download is pending.
        assertEquals(base + "clip.mp4", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertEquals(false, gallery.findViewById(R.id.download_button).isEnabled());

        // B8: the system reports the download done; its record goes and the button comes back.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The request's status is set to successful first, so when the app gets this completion
        // broadcast for the id, a lookup of that request reports success.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Sessions.waitUntil(10, () -> gallery.findViewById(R.id.download_button).isEnabled());
        assertEquals(-1, DownloadUtils.getDownloadManagerId(VIDEO));
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());

        // A swipe to the next item, the photo: its page holds the picture the server serves.
        pager.beginFakeDrag();
        // A drag of -0.6 of the width moves the content left past the halfway point, so
        // endFakeDrag settles on the next page; on a 1000 px wide pager that is a 600 px drag.
        pager.fakeDragBy(-0.6f * pager.getWidth());
        pager.endFakeDrag();
        Sessions.waitUntil(10, () -> pager.getCurrentItem() == 1 && page(pager).findViewById(R.id.image_view).isShown());
        SubsamplingScaleImageView image = page(pager).findViewById(R.id.image_view);
        // The picture loads after the page appears, so the held bitmap is read only once
        // isImageLoaded is true.
        Sessions.waitUntil(30, image::isImageLoaded);
        byte[] file = AppTestRunner.SERVER.file("demo-photo.png");
        Bitmap served = BitmapFactory.decodeByteArray(file, 0, file.length);
        // The view keeps its decoded picture in a private field named bitmap; reading it by
        // reflection lets sameAs compare it pixel by pixel with the decoded server file.
        Field held = SubsamplingScaleImageView.class.getDeclaredField("bitmap");
        held.setAccessible(true);
        assertTrue(served.sameAs((Bitmap) held.get(image)));
    }

    @Test
    public void saveAPhotoToTheGalleryThroughMediaStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = Sessions.signInAndOpen("parent", "parent-pass-1");
        Sessions.waitUntil(30, () -> content(main) != null);
        Screens.tapDrawer(main, "Photos and videos");
        Sessions.waitUntil(30, () -> content(main) instanceof ParentMediaMainFragment
                && content(main).getView().findViewById(R.id.cell_layout) != null);
        // With no extra video on the server, the first cell is the seeded photo.
        content(main).getView().findViewById(R.id.cell_layout).performClick();
        Activity gallery = Launch.start(Sessions.nextStartedActivity(10));
        Sessions.waitUntil(30, () -> gallery.findViewById(R.id.download_button) != null
                && gallery.findViewById(R.id.download_button).isShown());

        // P6: a photo goes straight into the phone's gallery; no system download is tracked.
        gallery.findViewById(R.id.download_button).performClick();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The save does not finish inside the click, so the test waits for the first insert into
        // the content resolver.
        Sessions.waitUntil(30, () -> !resolver.getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        String values = resolver.getInsertStatements().get(0).getContentValues().toString();
        // The values are the failure message, and some stored value must contain IMG_.
        assertTrue(values, values.contains("IMG_"));
        Sessions.waitUntil(10, () -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The photo's key has no download record, and the button is enabled again at once, unlike
        // the video, which keeps it disabled until its download ends.
        assertEquals(-1, DownloadUtils.getDownloadManagerId("DEMOSCHOOL.media.demo0001"));
        assertTrue(gallery.findViewById(R.id.download_button).isEnabled());
    }

    /** The view of the pager's current page. */
    private static View page(ViewPager pager) {
        // instantiateItem for the current position gives that position's item, and the cast
        // assumes the adapter builds fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
