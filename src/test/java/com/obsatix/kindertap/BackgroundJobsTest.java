/*
 * Covers the app's background work against the server replacement: the employee activity log and
 * its upload, replication of the location's database, analytics events, start-up and the socket
 * across background and foreground, the push token at sign-in and logout, and tracking of system
 * downloads. Each test signs in as admin first. It then drives the app through screens or calls
 * its utility classes directly, and checks both local state and what the server received, waiting
 * with waitUntil where the work is asynchronous.
 */
package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static com.obsatix.kindertap.SignInJobsTest.string;
import static com.obsatix.kindertap.Screens.tapDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;



import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.DownloadUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Background work of the app: users logs, replication, analytics, start-up, downloads. */
public class BackgroundJobsTest extends AppTest {

    /**
     * The adult key that logs, push tokens and socket connections carry for the admin sign-in.
     */
    private static final String ADMIN = "DEMOSCHOOL.adult.admin";

    /** J51 / B12: a manual attendance is logged, the log is uploaded on its timer, then cleared. */
    @Test
    public void employeeActivityIsLoggedUploadedAndCleared() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Screens.openSection(main, main.getString(R.string.title_section_attendances));
        // Adding an attendance through the section is a manual attendance, which the log records
        // under the kid's key.
        Screens.addForKid(main, "Marco");
        String entry = "for kid DEMOSCHOOL.kid.marco";
        Sessions.waitUntil(30, () -> UsersLogsUtils.employeeRead().toString().contains(entry));
        // an automatic attendance is not logged
        String automatic = DatabaseUtils.createDocument(automaticAttendance("DEMOSCHOOL.kid.sofia"));
        assertFalse(UsersLogsUtils.employeeRead().toString().contains(automatic));

        // The upload runs on its own timer, hence the longer wait. Once the server has the entry,
        // the local log is emptied.
        Sessions.waitUntil(200, () -> SERVER.received("mobileLogs").contains(entry));
        Sessions.waitUntil(30, () -> !UsersLogsUtils.employeeRead().toString().contains(entry));
        String uploaded = SERVER.received("mobileLogs");
        // The upload must carry a checksum and the admin key.
        assertTrue(uploaded, uploaded.contains("checksum") && uploaded.contains(ADMIN));
    }

    /** J52 / B9: the location's database replicates, reports its status and keeps its log. */
    @Test
    public void locationDatabaseReplicatesAndReportsItsStatus() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        Context context = RuntimeEnvironment.getApplication();
        Sessions.waitUntil(60, () -> DatabaseUtils.getSynchronizationStatus(context).isSynchronized());
        assertTrue(DatabaseUtils.getSynchronizationStatus(context).replicatorActive >= 1);
        // The database's "replicated" parameter is "1" after the first replication.
        assertEquals("1", DatabaseUtils.getDatabaseParam(DatabaseUtils.getDatabaseName(), "replicated"));
        assertTrue(DatabaseUtils.isReplicatedRecently());
        assertFalse(DatabaseUtils.getDbReplicationLog().isEmpty());

        // a forced restart replicates again
        assertTrue(DatabaseUtils.restartDatabaseReplication(true));
        Sessions.waitUntil(60, () -> DatabaseUtils.getSynchronizationStatus(context).isSynchronized());
    }

    /** B13: a record saved on the anamnesis screen sends its analytics event, and the crash keys of the login don't stop it. */
    @Test
    public void analyticsEventIsSentWithoutStoppingTheJob() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Activity form = Screens.newAnamnesis(main, "Luca");
        Screens.saveAnamnesis(form, "37.5");
        assertTrue(form.isFinishing());
        // The analytics log line must end with the event parameters: action insert, category
        // anamnesis, label DEMOSCHOOL.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(
                l -> l.msg.endsWith("{&ea=insert, &ec=anamnesis, &el=DEMOSCHOOL, &t=event}")));
    }

    /** B14: start-up binds the socket service; background closes the socket, foreground reopens it. */
    @Test
    public void startUpAndForegroundBackgroundHandling() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        assertNotNull(App.getWSService());
        // Start-up stores the running version name as the last local version.
        assertEquals(App.getVersionName(), PreferenceUtils.getStringValue(R.string.preference_last_local_app_version_name));
        Sessions.waitUntil(30, () -> SERVER.wsConnections(ADMIN) > 0);

        // Set to true so that the later check shows backgrounding switched it off.
        PreferenceUtils.setBooleanValue(R.string.preference_media_video_player_volume_enabled, true);
        // the user leaves the app: every started screen stops
        Launch.finishAll();
        Sessions.waitUntil(30, () -> SERVER.wsConnections(ADMIN) == 0);
        assertFalse(PreferenceUtils.getBooleanValue(R.string.preference_media_video_player_volume_enabled));

        // and comes back from the home screen
        Launch.launcher();
        Sessions.waitUntil(30, () -> SERVER.wsConnections(ADMIN) > 0);
    }

    /** B4 / J49: sign-in sends the device's push token with the user; logout deletes it, and the next sign-in sends a new one. */
    @Test
    public void pushTokenIsSentAtSignInAndRenewedAfterLogout() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        Sessions.waitUntil(30, () -> lastPushToken() != null);
        JSONObject sent = lastPushToken();
        assertEquals(ADMIN, sent.getString("adult"));
        assertEquals("employee", sent.getString("type"));
        assertEquals("android", sent.getString("platform"));
        assertEquals("DEMOSCHOOL.main", sent.getString("location"));
        String token = sent.getString("token");
        assertFalse(token.isEmpty());

        tapDrawer(main, string(R.string.menu_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen started after logout is launched by hand, since Robolectric only records it.
        Launch.start(Sessions.nextStartedActivity(30));
        Sessions.signInAndOpen("admin", "admin-pass-1");
        // The token must change after logout, so the new sign-in sent a fresh one.
        Sessions.waitUntil(30, () -> !lastPushToken().optString("token").equals(token));
        assertEquals(ADMIN, lastPushToken().getString("adult"));
    }

    /** The latest push token the server replacement received, or null. */
    private static JSONObject lastPushToken() {
        try {
            JSONArray sent = new JSONArray(SERVER.received("pushTokens"));
            // An empty array gives index -1, where optJSONObject returns null instead of throwing,
            // so the wait can poll before any token arrives.
            return sent.optJSONObject(sent.length() - 1);
        } catch (JSONException e) {
            // A body that does not parse as a JSON array fails the test instead of counting as "no
            // token yet".
            throw new AssertionError(e);
        }
    }

    /** B8: a system download is kept one row per file and reports its completion. */
    @Test
    public void systemDownloadIsTrackedUntilCompleted() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        String url = SERVER.filesUrl() + "demo-photo.png";
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

        // -1 means no download row is kept for the media id.
        assertEquals(-1, DownloadUtils.getDownloadManagerId("DEMOSCHOOL.media.demo0001"));
        DownloadUtils.downloadPhotoFileFromUrl("DEMOSCHOOL.media.demo0001", url);
        long first = DownloadUtils.getDownloadManagerId("DEMOSCHOOL.media.demo0001");
        assertTrue(first >= 0);
        // The download id maps back to the media id it was kept for.
        assertEquals("DEMOSCHOOL.media.demo0001", DownloadUtils.getDownloadedFileId(first));
        DownloadManager.Request request = shadowOf(manager).getRequest(first);
        assertTrue(shadowOf(request).getTitle().toString().contains("KT_PHOTO_"));
        // The shadow's status stands in for a real transfer, so the status checks can be driven by
        // hand.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        assertTrue(DownloadUtils.isDownloadManagerStatusInProgress("DEMOSCHOOL.media.demo0001"));
        assertFalse(DownloadUtils.isDownloadManagerStatusCompleted("DEMOSCHOOL.media.demo0001"));

        // downloading again keeps one row, for the newest download
        DownloadUtils.downloadPhotoFileFromUrl("DEMOSCHOOL.media.demo0001", url);
        long second = DownloadUtils.getDownloadManagerId("DEMOSCHOOL.media.demo0001");
        assertTrue(second != first);
        // After the second download, the first id maps to an empty string, so only the newest row
        // is kept.
        assertEquals("", DownloadUtils.getDownloadedFileId(first));

        shadowOf(shadowOf(manager).getRequest(second)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(DownloadUtils.isDownloadManagerStatusCompletedSuccessful("DEMOSCHOOL.media.demo0001"));
        assertFalse(DownloadUtils.isDownloadManagerStatusInProgress("DEMOSCHOOL.media.demo0001"));
        DownloadUtils.deleteDownloadManagerId("DEMOSCHOOL.media.demo0001");
        // Deleting the row brings the lookup back to -1.
        assertEquals(-1, DownloadUtils.getDownloadManagerId("DEMOSCHOOL.media.demo0001"));
    }

    /**
     * Builds an attendance with inManual false and empty out fields, dated now in the database's
     * attendance format, as a badge reading would produce.
     */
    private static Map<String, Object> automaticAttendance(String kid) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "attendanceKid");
        data.put("customer", "DEMOSCHOOL.customer");
        data.put("kid", kid);
        data.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(new Date()));
        data.put("inAdult", ADMIN);
        data.put("inManual", false);
        data.put("outDate", "");
        data.put("outAdult", "");
        data.put("outManual", false);
        data.put("locations", new ArrayList<>(Arrays.asList("DEMOSCHOOL.main")));
        return data;
    }
}
