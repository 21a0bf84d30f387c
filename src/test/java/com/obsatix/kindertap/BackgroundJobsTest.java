package com.obsatix.kindertap;

import static com.obsatix.kindertap.AppTestRunner.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;



import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.components.AnamnesisInfo;
import com.obsatix.kindertap.utils.DatabaseUtils;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.UsersLogsUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Background work of the app: users logs, replication, analytics, start-up, downloads. */
public class BackgroundJobsTest extends AppTest {

    private static final String ADMIN = "DEMOSCHOOL.adult.admin";

    /** J51 / B12: a manual attendance is logged, the log is uploaded on its timer, then cleared. */
    @Test
    public void employeeActivityIsLoggedUploadedAndCleared() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        String id = DatabaseUtils.createDocument(attendance("DEMOSCHOOL.kid.marco", true));
        assertNotNull(id);
        assertTrue(UsersLogsUtils.employeeRead().toString().contains(id));
        // an automatic attendance is not logged
        String automatic = DatabaseUtils.createDocument(attendance("DEMOSCHOOL.kid.sofia", false));
        assertFalse(UsersLogsUtils.employeeRead().toString().contains(automatic));

        Sessions.waitUntil(200, () -> SERVER.received("mobileLogs").contains(id));
        Sessions.waitUntil(30, () -> !UsersLogsUtils.employeeRead().toString().contains(id));
        String uploaded = SERVER.received("mobileLogs");
        assertTrue(uploaded, uploaded.contains("checksum") && uploaded.contains(ADMIN));
    }

    /** J52 / B9: the location's database replicates, reports its status and keeps its log. */
    @Test
    public void locationDatabaseReplicatesAndReportsItsStatus() throws Exception {
        Sessions.signInAndOpen("admin", "admin-pass-1");
        Context context = RuntimeEnvironment.getApplication();
        Sessions.waitUntil(60, () -> DatabaseUtils.getSynchronizationStatus(context).isSynchronized());
        assertTrue(DatabaseUtils.getSynchronizationStatus(context).replicatorActive >= 1);
        assertEquals("1", DatabaseUtils.getDatabaseParam(DatabaseUtils.getDatabaseName(), "replicated"));
        assertTrue(DatabaseUtils.isReplicatedRecently());
        assertFalse(DatabaseUtils.getDbReplicationLog().isEmpty());

        // a forced restart replicates again
        assertTrue(DatabaseUtils.restartDatabaseReplication(true));
        Sessions.waitUntil(60, () -> DatabaseUtils.getSynchronizationStatus(context).isSynchronized());
    }

    /** B13: a saved record sends its analytics event, and the crash keys of the login don't stop it. */
    @Test
    public void analyticsEventIsSentWithoutStoppingTheJob() throws Exception {
        Activity main = Sessions.signInAndOpen("admin", "admin-pass-1");
        assertEquals(MainActivity.class, main.getClass());
        HashMap<String, Object> model = new HashMap<>();
        model.put("name", "Allergies");
        model.put("fields", new ArrayList<>());
        AnamnesisInfo info = new AnamnesisInfo(model, FormatUtils.getCurrentDateTime(), "DEMOSCHOOL.kid.luca", "Luca", null, null);
        info.save();
        assertNotNull(DatabaseUtils.readDocument((String) info.getMapAllData().get("id")));
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("ANAMNESIS") || l.msg.toLowerCase().contains("anamnesis")));
    }

    private static Map<String, Object> attendance(String kid, boolean manual) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "attendanceKid");
        data.put("customer", "DEMOSCHOOL.customer");
        data.put("kid", kid);
        data.put("inDate", FormatUtils.getStringDate_dbAttendanceFormat(new Date()));
        data.put("inAdult", ADMIN);
        data.put("inManual", manual);
        data.put("outDate", "");
        data.put("outAdult", "");
        data.put("outManual", false);
        data.put("locations", new ArrayList<>(Arrays.asList("DEMOSCHOOL.main")));
        return data;
    }
}
