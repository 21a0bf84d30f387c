/*
 * Robolectric tests drive the class gallery's curation flows: tagging kids, activity and place,
 * copying a photo to another class, and downloading a video. Each test signs in as admin and then
 * uses openGallery, which taps grid cells until the started intent names the wanted media, and
 * then starts that gallery. pick then takes the selection screen the gallery started, lets a
 * lambda act on it and hands its result back, idling the main looper before and after. Results are
 * checked in the local document through DatabaseUtils and on the stub server through
 * AppTestRunner.SERVER, polling with Sessions.waitUntil wherever replication runs in the
 * background.
 */
package com.obsatix.kindertap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obsatix.kindertap.activities.ClassSelectionActivity;
import com.obsatix.kindertap.activities.KidOfClassSelectionActivity;
import com.obsatix.kindertap.activities.PlaceSelectionActivity;
import com.obsatix.kindertap.activities.PostActivitySelectionActivity;
import com.obsatix.kindertap.components.MediaInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.DownloadUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: a media item tagged and curated from the class gallery: kids, activity, place, copy, download. */
public class MediaCurateTest extends AppTest {

    /**
     * The demo media most tests act on; the kids assertions later expect it to carry luca as well
     * as Marco, although only Marco is tapped.
     */
    private static final String PHOTO = "DEMOSCHOOL.media.demo0001";

    @Test
    public void kidsActivityAndPlaceAreTaggedThenCleared() throws Exception {
        // signInAndOpen yields the main activity, from which openGallery opens the MEDIA section
        // only when its grid is not already showing.
        Activity gallery = openGallery(Sessions.signInAndOpen("admin", "admin-pass-1"), PHOTO);

        // Kids: Marco's parents refused media, which the selection warns about; he is tagged anyway.
        gallery.findViewById(R.id.kids_button).performClick();
        // pick returns the selection activity, so the test can check below that confirming with
        // single_action closed it.
        Activity kids = pick(gallery, KidOfClassSelectionActivity.class, selection -> {
            Screens.tapText(root(selection), "Marco");
            // The media-policy dialog is only read here, never dismissed, so the warning does not
            // block the confirm that follows.
            assertTrue(Screens.dialogText().contains(selection.getString(R.string.media_policy_no_error_title)));
            shadowOf(selection).clickMenuItem(R.id.single_action);
        });
        // Finishing after the menu item is what lets pick's result carry the chosen kids back to
        // the gallery.
        assertTrue(kids.isFinishing());
        // The local document is read straight after the result, so the tag is written
        // synchronously on the device.
        Map<String, Object> media = DatabaseUtils.readDocument(PHOTO);
        // The kids field is matched as a string, which holds whatever collection shape the
        // document stores.
        assertTrue(String.valueOf(media.get("kids")).contains("DEMOSCHOOL.kid.marco"));
        assertTrue(String.valueOf(media.get("kids")).contains("DEMOSCHOOL.kid.luca"));

        gallery.findViewById(R.id.activity_button).performClick();
        // No confirm step here: tapping the row alone must set the result and finish the
        // selection.
        pick(gallery, PostActivitySelectionActivity.class, selection -> Screens.tapText(root(selection), "Painting"));
        gallery.findViewById(R.id.place_button).performClick();
        pick(gallery, PlaceSelectionActivity.class, selection -> Screens.tapText(root(selection), "Garden"));
        media = DatabaseUtils.readDocument(PHOTO);
        // Activity and place are stored as nested maps whose key entry holds the chosen document
        // id.
        assertEquals("DEMOSCHOOL.activity.painting", ((Map<?, ?>) media.get("activity")).get("key"));
        assertEquals("DEMOSCHOOL.place.garden", ((Map<?, ?>) media.get("place")).get("key"));
        // The local write is already checked, so this waits for the replicated server copy to show
        // both a kid and the place.
        Sessions.waitUntil(60, () -> AppTestRunner.SERVER.doc(PHOTO).contains("DEMOSCHOOL.place.garden")
                && AppTestRunner.SERVER.doc(PHOTO).contains("DEMOSCHOOL.kid.marco"));

        // Clear tags: kids, activity and place go at once.
        gallery.findViewById(R.id.menu_more).performClick();
        // One popup action has to drop all three tags together, which the three checks below
        // confirm.
        Screens.tapPopupItem(R.id.action_clear_tag);
        media = DatabaseUtils.readDocument(PHOTO);
        // Kids are checked through MediaInfo's list rather than the raw field, so an empty or
        // absent field both pass.
        assertTrue(new MediaInfo(PHOTO).getKidList().isEmpty());
        assertNull(media.get("activity"));
        assertNull(media.get("place"));
    }

    @Test
    public void photoIsCopiedToAnotherClassOnlyOnce() throws Exception {
        // A second class is created on the server only, with no kids, so it can appear in the
        // class picker as a share target.
        AppTestRunner.SERVER.putDoc("DEMOSCHOOL.class.zebras", "{\"type\":\"class\",\"customer\":\"DEMOSCHOOL.customer\","
                + "\"location\":\"DEMOSCHOOL.main\",\"name\":\"Zebras\",\"photo\":\"\",\"dateStart\":\"2024-09-01\","
                + "\"dateStop\":\"2099-07-31\",\"kids\":[]}");
        Activity gallery = openGallery(Sessions.signInAndOpen("admin", "admin-pass-1"), PHOTO);
        // The picker reads local data, so the class must be replicated before sharing is tried.
        Sessions.waitUntil(60, () -> DatabaseUtils.readDocument("DEMOSCHOOL.class.zebras") != null); // replicated

        // The same share runs twice; only the second pass should meet the already-shared case.
        for (int time = 0; time < 2; time++) {
            gallery.findViewById(R.id.menu_more).performClick();
            Screens.tapPopupItem(R.id.action_share_with_class);
            pick(gallery, ClassSelectionActivity.class, selection -> {
                // The class list may fill after the screen opens, so the row is polled for before
                // it is tapped.
                Sessions.waitUntil(30, () -> Screens.findText(root(selection), "Zebras") != null);
                Screens.tapText(root(selection), "Zebras");
            });
        }
        // The second time the copy already exists in that class.
        assertTrue(Screens.dialogText().contains(gallery.getString(R.string.media_share_already_shared_error)));
        // Waits until the server's media collection holds a copy that points back at PHOTO through
        // originalMedia.
        Sessions.waitUntil(60, () -> AppTestRunner.SERVER.docs("media").contains("\"originalMedia\":\"" + PHOTO + "\""));
        String copies = AppTestRunner.SERVER.docs("media");
        // split with limit -1 keeps trailing empties, so n occurrences give n+1 pieces: one copy
        // gives 2 pieces and a count of 1. Every originalMedia in the collection is counted, not
        // only copies of PHOTO.
        assertEquals(1, copies.split("\"originalMedia\"", -1).length - 1);
        assertTrue(copies.contains("DEMOSCHOOL.class.zebras"));
    }

    @Test
    public void videoIsDownloadedThroughTheDownloadManagerOnceSynchronized() throws Exception {
        // Base url of the stub server's files, used to build every file url in the video document.
        String base = AppTestRunner.SERVER.filesUrl();
        // The document is dated today so it falls inside the window the class gallery lists.
        String today = java.time.LocalDate.now().toString();
        String video = "DEMOSCHOOL.media.video1";
        // A server-side video with a remote file and download, hls and thumbnail variants,
        // assigned to the bees class.
        AppTestRunner.SERVER.putDoc(video, "{\"type\":\"media\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + today + "T11:00:00\",\"mediaType\":\"video\",\"file\":\"" + base + "clip.mp4\",\"width\":4,\"height\":4,"
                + "\"duration\":3,\"video\":{\"hls\":{\"file\":\"" + base + "clip.m3u8\"},\"download\":{\"file\":\"" + base + "clip.mp4\"},"
                + "\"thumbnail\":{\"file\":\"" + base + "demo-photo.png\",\"width\":4,\"height\":4}},"
                + "\"classes\":[{\"key\":\"DEMOSCHOOL.class.bees\"}],\"hidden\":false,\"docActive\":true}");
        // Storage permissions are granted up front so the download is not held back by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity gallery = openGallery(main, video);
        gallery.findViewById(R.id.menu_more).performClick();
        Screens.tapPopupItem(R.id.action_download);
        // DownloadUtils keeps a DownloadManager id per media key, where -1 means none was queued.
        Sessions.waitUntil(10, () -> DownloadUtils.getDownloadManagerId(video) != -1);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The queued request must target the mp4 url, not the m3u8 playlist.
        assertEquals(base + "clip.mp4", shadowOf(shadowOf(dm).getRequest(DownloadUtils.getDownloadManagerId(video))).getUri().toString());
        assertEquals(gallery.getString(R.string.media_download_running), ShadowToast.getTextOfLatestToast());
        // The gallery is closed so main can open the next one.
        gallery.finish();

        // A video of this device not yet uploaded: not downloaded.
        String local = "DEMOSCHOOL.media.local1";
        // This video has only a local path and this device's GUID as its device, with no remote
        // file, so it counts as not yet uploaded.
        AppTestRunner.SERVER.putDoc(local, "{\"type\":\"media\",\"customer\":\"DEMOSCHOOL.customer\",\"location\":\"DEMOSCHOOL.main\","
                + "\"date\":\"" + today + "T09:00:00\",\"mediaType\":\"video\",\"fileLocal\":\"/nowhere/local1.mp4\",\"width\":4,\"height\":4,"
                + "\"device\":{\"sn\":\"" + App.getGUID() + "\"},\"classes\":[{\"key\":\"DEMOSCHOOL.class.bees\"}],\"hidden\":false,\"docActive\":true}");
        Activity unsynced = openGallery(main, local);
        unsynced.findViewById(R.id.menu_more).performClick();
        Screens.tapPopupItem(R.id.action_download);
        assertTrue(Screens.dialogText().contains(unsynced.getString(R.string.media_download_not_synchronized_error)));
        // The refusal must queue nothing, so the id stays at -1.
        assertEquals(-1, DownloadUtils.getDownloadManagerId(local));
    }

    // ------------------------------------------------------------------------------------------

    /** Opens the class's MEDIA section and taps the media's cell; returns the gallery it opens. */
    private static Activity openGallery(Activity main, String mediaId) throws Exception {
        // A second call on the same main finds the grid already shown and skips reopening the
        // section.
        if (main.findViewById(R.id.cell_layout) == null) {
            Screens.openSection(main, main.getString(R.string.menu_media));
        }
        Sessions.waitUntil(30, () -> main.findViewById(R.id.cell_layout) != null && main.findViewById(R.id.cell_layout).isShown());
        RecyclerView grid = Screens.recycler(main.findViewById(R.id.content_frame));
        // A one-element array lets the polling lambda publish the started activity.
        Activity[] gallery = new Activity[1];
        Sessions.waitUntil(30, () -> {
            // The scan stops once the gallery is found, and clicks nothing until the media
            // document exists locally. A cell that opens another media consumes its intent and is
            // then passed over.
            for (int i = 0; gallery[0] == null && DatabaseUtils.readDocument(mediaId) != null && i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i).findViewById(R.id.cell_layout);
                if (cell != null) {
                    cell.performClick();
                    Intent open = Sessions.nextStartedActivity(10);
                    if (mediaId.equals(open.getStringExtra("EXTRA_SELECTED_MEDIA"))) {
                        try {
                            // Launch.start may throw ClassNotFoundException; it is rethrown as an
                            // assertion failure so the test fails on it.
                            gallery[0] = Launch.start(open);
                        } catch (ClassNotFoundException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
            // False makes waitUntil poll again, retrying the whole scan until the grid holds the
            // media's cell.
            return gallery[0] != null;
        });
        // Waits for the gallery's menu button, which every test taps next.
        Sessions.waitUntil(30, () -> gallery[0].findViewById(R.id.menu_more) != null && gallery[0].findViewById(R.id.menu_more).isShown());
        return gallery[0];
    }

    /**
     * Lets selection lambdas throw checked exceptions, which pick passes on.
     */
    interface SelectionAct {
        void on(Activity selection) throws Exception;
    }

    /** Takes the selection screen the tag fragment started, acts on it and feeds its result back. */
    private static Activity pick(Activity gallery, Class<?> type, SelectionAct act) throws Exception {
        // The selection must be the very next started activity and of the expected class, or the
        // test fails here.
        Intent intent = Sessions.nextStartedActivity(10);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity selection = Launch.start(intent);
        // The decor view is polled for because the lambdas search text from it.
        Sessions.waitUntil(10, () -> root(selection) != null);
        act.on(selection);
        // Idling first lets any result the act sets through posted work be in place before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The selection's result code and data go to the gallery as its activity result, keyed by
        // the same intent.
        shadowOf(gallery).receiveResult(intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        // Idling again runs the gallery's handling of the result, so the following reads see the
        // written document.
        shadowOf(Looper.getMainLooper()).idle();
        return selection;
    }

    /**
     * The decor view is the root that the Screens text lookups search.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
