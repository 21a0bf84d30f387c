package com.obsatix.kindertap;

import android.os.AsyncTask;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.obsatix.kindertap.activities.TimeTrackingActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.services.MediaServices;
import com.obsatix.kindertap.services.UsersLogsServices;
import com.obsatix.kindertap.utils.FirebaseUtils;
import com.obsatix.kindertap.utils.RequestUtils;
import com.obsatix.kindertap.utils.TestDatabases;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.runner.RunWith;

/**
 * Base of the app's tests: the server replacement runs, and each test ends the app it started:
 * its activities, timers and databases.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @After
    public void endTheApp() throws Exception {
        Launch.finishAll();
        MediaServices.enabledTimer_mediaServices(false);
        UsersLogsServices.enabledTimer_uploadUsersLogs(false);
        TestDatabases.closeAll();
        // The socket of this test's app would stay open beside the next one's.
        if (App.getWSService() != null) {
            App.getWSService().stopConnection();
        }
        Field socket = App.class.getDeclaredField("sWSService");
        socket.setAccessible(true);
        socket.set(null, null);
        // WorkManager keeps its instance and its constraint trackers, bound to this test's app; the next app makes its own.
        Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        workManager.setAccessible(true);
        workManager.set(null, null);
        WorkManagerImpl.setDelegate(null);
        Trackers.setInstance(null);
        // The kiosk's recent readings would make the next test's first reading a repeat.
        Field recent = TimeTrackingActivity.class.getDeclaredField("sRecentlyAttendances");
        recent.setAccessible(true);
        recent.set(null, null);
        // A status request the test left running would hold back every later one in this JVM.
        Field status = RequestUtils.class.getDeclaredField("mRequestStatusTask");
        status.setAccessible(true);
        status.set(null, null);
        // So would a push-token request: the next sign-in would find it running and send nothing.
        Field token = FirebaseUtils.class.getDeclaredField("sRequestSendRegistrationTokenTask");
        token.setAccessible(true);
        token.set(null, null);
        // So would the media services' running tasks and back-off counters, which a new process starts without.
        for (Field field : MediaServices.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && (AsyncTask.class.isAssignableFrom(field.getType()) || field.getType() == int.class)) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }
}
