/*
 * Records user activity entries in a local SQLite "logs" table reached through a single static
 * UsersLogsDBHelper, and reads, counts and deletes those entries. initialize must run first,
 * because every database call goes through that helper. employeeWrite builds each row from the
 * logged-in and edited adults supplied by MainActivity, falling back to stored preferences, plus
 * the customer code and token from App. It drops an identical entry repeated within 30 seconds by
 * comparing against four static fields. saveCrashLog and saveLogReplicator wrap a JSON payload
 * with device details and pass it to employeeWrite as the description, and the replicator path
 * also throttles by time per database and operation.
 */
package com.obsatix.kindertap.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.activities.MainActivity;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.helpers.UsersLogsDBHelper;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersLogsUtils {

    /**
     * Length of the duplicate-suppression window in seconds; employeeWrite multiplies it by 1000
     * to compare against millisecond differences, giving 30000 ms.
     */
    private static final int IGNORE_DUPLICATED_LOG_FOR_SECONDS = 30;

    ///////////////////////////////////////////////////////////
    // Variables
    private static UsersLogsDBHelper sUsersLogsDBHelper = null;

    /**
     * These four fields describe the last entry employeeWrite accepted; they persist across calls
     * and are compared against the next call to detect a repeat.
     */
    private static Operation sEmployeeWrite_lastOperation = null;
    private static Category sEmployeeWrite_lastCategory = null;
    private static String sEmployeeWrite_lastDescription = null;
    private static Date sEmployeeWrite_lastDateTime = null;

    ///////////////////////////////////////////////////////////
    // Constructor (Not allowed)
    private UsersLogsUtils() {

    } // Constructor


    ///////////////////////////////////////////////////////////
    // Methods
    public static void initialize(Context context) {
        // Only the first call creates the helper, and later calls with another context are
        // ignored. Before this runs the helper is null, so the database methods fail inside their
        // catch blocks and return false, -1 or null.
        if (sUsersLogsDBHelper == null)
            sUsersLogsDBHelper = new UsersLogsDBHelper(context);
    } // initialize


    // Employees
    public static boolean employeeDelete(Long[] ids) {
        boolean bResult = false;

        try {
            // Builds the IN list by joining the ids with commas, so {3, 7} becomes "id IN (3,7)".
            // The result is true only when at least one row was removed, and any exception yields
            // false.
            bResult = sUsersLogsDBHelper.getWritableDatabase().delete("logs", "id IN (" + TextUtils.join(",", ids) + ")", null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } // try catch

        return bResult;
    } // employeeDelete

    public static boolean employeeEmpty() {
        boolean bResult = false;

        try {
            // The "1" where clause matches every row; the result is false when the table already
            // had no rows or the call failed.
            bResult = sUsersLogsDBHelper.getWritableDatabase().delete("logs", "1", null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } // try catch

        return bResult;
    } // employeeEmpty

    public static long employeeCount() {
        Cursor cursor = null;
        // -1 tells the caller the count could not be read, as distinct from a real count of zero.
        long Result = -1;

        try {

            cursor = sUsersLogsDBHelper.getReadableDatabase().rawQuery("SELECT COUNT(id) AS count FROM logs", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // COUNT returns a single row, which is read as text and parsed to a long; for
                // example "12" becomes 12.
                Result = Long.parseLong(cursor.getString(0));
            } // if

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        } // try catch

        return Result;
    } // employeeCount

    /**
     * Returns true both when a row is inserted and when the call is skipped as a duplicate, and
     * false only when the insert fails. A null operation or category throws when the row is built,
     * because that happens outside any try block.
     */
    public static boolean employeeWrite(Operation operation, UsersLogsUtils.Category category, String description) {
        boolean bResult = false;
        Map<String, Object> adultLogin = null;
        Map<String, Object> adultEdit = null;
        String customerCode = null;
        String token = null;
        Date currentDateTime = null;

        ContentValues values;

        try {
            // If either MainActivity getter throws a NullPointerException, both maps stay null and
            // the adult columns fall back to preference values.
            adultLogin = MainActivity.getAdultLoginUser();
            adultEdit = MainActivity.getAdultEdit();
        } catch (NullPointerException e) {
            // Nessun adulto disponibile: si usano i valori delle preferenze
        } // try catch
        customerCode = App.getCurrentCustomerCode();
        token = App.getToken();
        currentDateTime = FormatUtils.getCurrentDateTime();


        // Ho già eseguito la registrazione negli ultimi 30 secondi?
        if (operation == sEmployeeWrite_lastOperation
                && category == sEmployeeWrite_lastCategory
                && description != null
                && description.equals(sEmployeeWrite_lastDescription)
                && sEmployeeWrite_lastDateTime != null) {
            // For example, a last entry at 10:00:00 and a call at 10:00:25 give 25000 < 30000, so
            // nothing is written. A call at 10:00:31 is written. A null description never counts
            // as a duplicate.
            if (currentDateTime.getTime() - sEmployeeWrite_lastDateTime.getTime() < IGNORE_DUPLICATED_LOG_FOR_SECONDS * 1000) {
                return true;
            } // if
        } // if

        // Salvo la registrazione per future verifiche
        sEmployeeWrite_lastOperation = operation;
        // The last-entry fields are replaced before the insert runs, so a repeat within 30 seconds
        // is skipped even when this insert then fails.
        sEmployeeWrite_lastCategory = category;
        sEmployeeWrite_lastDescription = description;
        sEmployeeWrite_lastDateTime = currentDateTime;


        values = new ContentValues();
        // A null customer code or token is stored as an empty string rather than as NULL.
        values.put("customerCode", customerCode != null ? customerCode : "");
        values.put("authSource", "mobileApp");
        // originalAdult takes the logged-in adult's "key", while adult takes the edited adult's
        // "key". When the map or key is absent, each falls back to its own preference entry, or to
        // "" if that preference is missing.
        values.put("originalAdult", adultLogin != null && adultLogin.containsKey("key") ? (String) adultLogin.get("key") : PreferenceUtils.getStringValue(R.string.preference_login_user, ""));
        values.put("adult", adultEdit != null && adultEdit.containsKey("key") ? (String) adultEdit.get("key") : PreferenceUtils.getStringValue(R.string.preference_login_current_user, ""));
        values.put("adultName", adultEdit != null && adultEdit.containsKey("name") ? (String) adultEdit.get("name") : "");
        values.put("userType", "employee");
        values.put("authToken", token != null ? token : "");
        // The stored date comes from a fresh getCurrentDateTime call, not from the currentDateTime
        // value used for the duplicate check.
        values.put("date", FormatUtils.getStringDate_userLogFormat(FormatUtils.getCurrentDateTime()));
        // The columns hold the enums' overridden lowercase strings, such as "execute" and "crash",
        // not the constant names.
        values.put("operation", operation.toString());
        values.put("category", category.toString());
        values.put("description", description);

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so >= 0 means a row
            // was stored.
            bResult = sUsersLogsDBHelper.getWritableDatabase().insert("logs", null, values) >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        } // try catch

        return bResult;
    } // employeeWrite

    public static JSONArray employeeRead() {
        // -1 means no limit: the query receives a null limit and returns every row.
        return (employeeRead(-1));
    } // employeeRead()
    public static JSONArray employeeRead(int howMany) {
        JSONArray results;
        JSONObject obj;
        Cursor cursor = null;

        try {

            // Rows come newest first, ordered by the stored date text. A limit is applied only
            // when howMany is positive, so 0 and negative values both return everything.
            cursor = sUsersLogsDBHelper.getReadableDatabase().query(
                    "logs",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "date DESC",
                    howMany > 0 ? Integer.toString(howMany) : null
            );

            results = new JSONArray();
            try {
                while (cursor.moveToNext()) {

                    obj = new JSONObject();

                    // Each column is copied as a string under its column name, so a row becomes an
                    // object such as {"id": "5", "category": "crash", ...}.
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        obj.put(cursor.getColumnName(i), cursor.getString(i));

                    results.put(obj);
                } // while
            } catch (Exception e) {
                // A failure while reading rows keeps the objects gathered so far, and that partial
                // array is still returned. Only a failed query reaches the outer catch and returns
                // null.
                e.printStackTrace();
            } finally {
                cursor.close();
            } // try catch

            return (results);
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        } // try catch
    } // employeeRead(howMany)


    /**
     * Assembles {type, path, data, device{...}}, serialized to a string for the description
     * column. A JSONException stops filling partway, but whatever was added is still written.
     */
    public static synchronized void saveCrashLog(CustomLogType logType, String path, JSONObject data) {
        JSONObject jsonCrash;
        JSONObject jsonDevice;

        LogUtils.e("CRASH_USERS_LOGS", "Save log: " + logType.toString() + " - " + path);

        jsonCrash = new JSONObject();
        jsonDevice = new JSONObject();
        try {
            jsonCrash.put("type", logType.toString());
            jsonCrash.put("path", path);
            jsonCrash.put("data", data);

            jsonDevice.put("sn", App.getGUID());
            jsonDevice.put("manufacturer", App.getDeviceManufacturer());
            jsonDevice.put("model", App.getDeviceModel());
            jsonDevice.put("sdk", Build.VERSION.SDK_INT);
            jsonDevice.put("availableSize", FileUtils.getAvailableMemorySize());
            jsonDevice.put("appVersion", App.getVersionName());

            jsonCrash.put("device", jsonDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        } // try catch

        // Routing through employeeWrite means an identical crash payload within 30 seconds of the
        // last entry is dropped.
        employeeWrite(Operation.EXECUTE, Category.CRASH, jsonCrash.toString());
    } // saveCrashLog

    static synchronized void saveLogReplicator(String dbName, ReplicatorLogOperation operation, long executionTime) {
        boolean firstSync = false;
        Date now = FormatUtils.getCurrentDateTime();
        JSONObject jsonLog, jsonDevice;

        // Counts as a first sync when the database has no "replicatedAt" parameter yet.
        firstSync = DatabaseUtils.getDatabaseParam(dbName, "replicatedAt") == null;

        // The throttle timestamp is kept per database and operation; for example, dbName "main"
        // with LONG_BUSY_STATE gives "replicatorLog_main_longBusyState".
        String preferenceKey = "replicatorLog_" + dbName + "_" + operation.toString();
        Date lastSyncDateTime = PreferenceUtils.getDateValue(preferenceKey);

        switch (operation) {
            case SYNCHRONIZATION_DURATION:
                // Se è la prima sincronizzazione, la registro sempre
                if (!firstSync) {
                    if (lastSyncDateTime != null) {
                        // Milliseconds are converted to whole minutes by integer division, so
                        // 119999 ms counts as 1 minute. The entry is skipped while that figure is
                        // below the configured interval, and a first sync or a missing stored date
                        // always passes.
                        if ((now.getTime() - lastSyncDateTime.getTime()) / (1000 * 60) < App.COUCHBASE_USER_LOG_SEND_SYNCHRONIZATION_DURATION_EVERY_MINUTES) // Minuti di differenza
                            return;
                    } // if
                } // if
                break;

            case LONG_BUSY_STATE:
                // La registro solo se erano passati più di 60 minuti dallo scorso
                if (lastSyncDateTime != null) {
                    // Unlike the duration case, this throttle applies even on a first sync.
                    if ((now.getTime() - lastSyncDateTime.getTime()) / (1000 * 60) < App.COUCHBASE_USER_LOG_SEND_LONG_BUSY_STATE_EVERY_MINUTES) // Minuti di differenza
                        return;
                } // if
                break;
        } // switch

        // The timestamp is saved before the entry is built, so the next interval is measured from
        // this attempt even if employeeWrite later drops the entry as a duplicate.
        PreferenceUtils.setDateValue(preferenceKey, now);
        LogUtils.e("DB_USERS_LOGS", preferenceKey + " - " + executionTime + " seconds" + (firstSync ? " (firstSync)" : ""));

        jsonLog = new JSONObject();
        jsonDevice = new JSONObject();
        try {
            jsonLog.put("operation", operation.toString());
            jsonLog.put("databaseName", dbName);
            jsonLog.put("firstSync", firstSync);
            jsonLog.put("executionTime", executionTime);

            jsonDevice.put("sn", App.getGUID());
            jsonDevice.put("manufacturer", App.getDeviceManufacturer());
            jsonDevice.put("model", App.getDeviceModel());
            jsonDevice.put("sdk", Build.VERSION.SDK_INT);
            jsonDevice.put("availableSize", FileUtils.getAvailableMemorySize());
            jsonDevice.put("appVersion", App.getVersionName());

            jsonLog.put("device", jsonDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        } // try catch

        // The replicator payload also passes through employeeWrite's 30-second duplicate check.
        employeeWrite(Operation.EXECUTE, Category.COUCHBASE_REPLICATOR, jsonLog.toString());
    } // saveLogReplicator()

    ///////////////////////////////////////////////////////////
    // Enumerators
    public enum Operation {
        /**
         * Each constant overrides toString to give the lowercase text stored in the operation
         * column, while name() still returns the upper-case identifier.
         */
        READ() {
            @Override
            public String toString() {
                return ("read");
            } // toString
        },
        WRITE() {
            @Override
            public String toString() {
                return ("write");
            } // toString
        },
        DELETE() {
            @Override
            public String toString() {
                return ("delete");
            } // toString
        },
        EXECUTE() {
            @Override
            public String toString() {
                return ("execute");
            } // toString
        },
        PRINT() {
            @Override
            public String toString() {
                return ("print");
            } // toString
        },
    } // enum Operation

    /**
     * toString gives the value stored in the category column, written in camelCase for multi-word
     * constants, such as "attendancesKids".
     */
    public enum Category {
        ACCOUNT() {
            @Override
            public String toString() {
                return ("account");
            } // toString
        },
        AUTH() {
            @Override
            public String toString() {
                return ("auth");
            } // toString
        },
        LOCATIONS() {
            @Override
            public String toString() {
                return ("locations");
            } // toString
        },
        ADULTS() {
            @Override
            public String toString() {
                return ("adults");
            } // toString
        },
        KIDS() {
            @Override
            public String toString() {
                return ("kids");
            } // toString
        },
        CLASSES() {
            @Override
            public String toString() {
                return ("classes");
            } // toString
        },
        CUSTOMER() {
            @Override
            public String toString() {
                return ("customer");
            } // toString
        },
        MEDIAS() {
            @Override
            public String toString() {
                return ("medias");
            } // toString
        },
        ACTIVITIES() {
            @Override
            public String toString() {
                return ("activities");
            } // toString
        },
        PLACES() {
            @Override
            public String toString() {
                return ("places");
            } // toString
        },
        DIARIES() {
            @Override
            public String toString() {
                return ("diaries");
            } // toString
        },
        DOCUMENTS() {
            @Override
            public String toString() {
                return ("documents");
            } // toString
        },
        ATTENDANCES_KIDS() {
            @Override
            public String toString() {
                return ("attendancesKids");
            } // toString
        },
        ATTENDANCES_ADULTS() {
            @Override
            public String toString() {
                return ("attendancesAdults");
            } // toString
        },
        KITCHEN() {
            @Override
            public String toString() {
                return ("kitchen");
            } // toString
        },
        OBS() {
            @Override
            public String toString() {
                return ("obs");
            } // toString
        },
        GROUP_POLICIES() {
            @Override
            public String toString() {
                return ("groupPolicies");
            } // toString
        },
        PLAN() {
            @Override
            public String toString() {
                return ("plan");
            } // toString
        },
        VARIOUS() {
            @Override
            public String toString() {
                return ("various");
            } // toString
        },
        SYNC_IA() {
            @Override
            public String toString() {
                return ("syncIA");
            } // toString
        },
        ABSENCE_ALERT() {
            @Override
            public String toString() {
                return ("absenceAlert");
            } // toString
        },
        VIDEO_TRANSCODING() {
            @Override
            public String toString() {
                return ("videoTranscoding");
            } // toString
        },
        ANAMNESIS() {
            @Override
            public String toString() {
                return ("anamnesis");
            } // toString
        },
        COUCHBASE_REPLICATOR() {
            @Override
            public String toString() {
                return ("couchbaseReplicator");
            } // toString
        },
        CRASH() {
            @Override
            public String toString() {
                return ("crash");
            } // toString
        },
        MESSAGING() {
            @Override
            public String toString() {
                return ("messaging");
            } // toString
        },
    } // enum Category

    /**
     * Supplies the "type" field of the crash payload built by saveCrashLog.
     */
    public enum CustomLogType {
        EXCEPTION() {
            @Override
            public String toString() {
                return ("exception");
            } // toString
        },
        ISSUE() {
            @Override
            public String toString() {
                return ("issue");
            } // toString
        },
    } // enum CustomLogType

    /**
     * The toString value forms part of the throttle preference key and fills the "operation" field
     * of the replicator payload.
     */
    public enum ReplicatorLogOperation {
        SYNCHRONIZATION_DURATION() {
            @Override
            public String toString() {
                return ("synchronizationDuration");
            } // toString
        },
        LONG_BUSY_STATE() {
            @Override
            public String toString() {
                return ("longBusyState");
            } // toString
        },
    } // enum ReplicatorLogOperation

} // class UsersLogsUtils
