package com.obsatix.kindertap.utils;

import java.lang.reflect.Field;

/**
 * Closes what one test's app opened in DatabaseUtils' statics, which outlive the test's
 * application in Robolectric's sandbox: replicators stopped, databases closed, caches emptied.
 */
public final class TestDatabases {

    private TestDatabases() {
    }

    public static void closeAll() throws Exception {
        for (DatabaseStatus status : DatabaseUtils.sDatabaseDict.values()) {
            if (status.replicator != null) {
                status.replicator.stop();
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
