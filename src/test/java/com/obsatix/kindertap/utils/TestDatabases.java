package com.obsatix.kindertap.utils;

import com.couchbase.lite.AbstractReplicator.ActivityLevel;
import com.couchbase.lite.Replicator;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Closes what one test's app opened in DatabaseUtils' statics, which outlive the test's
 * application in Robolectric's sandbox: replicators stopped, databases closed, caches emptied.
 */
public final class TestDatabases {

    private TestDatabases() {
    }

    private static void waitFor(Replicator replicator, ActivityLevel... levels) throws InterruptedException {
        for (int i = 0; i < 100 && !Arrays.asList(levels).contains(replicator.getStatus().getActivityLevel()); i++) {
            Thread.sleep(50);
        }
    }

    public static void closeAll() throws Exception {
        for (DatabaseStatus status : DatabaseUtils.sDatabaseDict.values()) {
            if (status.replicator != null) {
                // This test's last pushes reach the server, and the replicator ends, before the next
                // test's starting data is loaded: a late push would change that data.
                Thread.sleep(200);
                waitFor(status.replicator, ActivityLevel.IDLE, ActivityLevel.OFFLINE, ActivityLevel.STOPPED);
                status.replicator.stop();
                waitFor(status.replicator, ActivityLevel.STOPPED);
            }
            if (status.database != null) {
                status.database.close();
            }
        }
        DatabaseUtils.sDatabaseDict.clear();
        for (String name : new String[] {"sDatabaseSettings", "sDatabaseConfig"}) {
            Field field = DatabaseUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the SQLite helpers are opened once, on the first test's files: the next app opens its own
        if (com.obsatix.kindertap.helpers.InternalDBHelper.sInternalDBHelper != null) {
            com.obsatix.kindertap.helpers.InternalDBHelper.sInternalDBHelper.close();
            com.obsatix.kindertap.helpers.InternalDBHelper.sInternalDBHelper = null;
        }
        Field logs = UsersLogsUtils.class.getDeclaredField("sUsersLogsDBHelper");
        logs.setAccessible(true);
        if (logs.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) logs.get(null)).close();
            logs.set(null, null);
        }
    }
}
