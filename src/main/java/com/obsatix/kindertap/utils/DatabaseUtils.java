/*
 * Manages the app's local Couchbase Lite databases: one settings database that holds a parameters
 * document per data database, and one data database per location. Each data database is paired
 * with a continuous push-and-pull replicator filtered to that location's active channel.
 * setDatabase is the only place that opens databases and starts, pauses or stops replicators, and
 * it keeps the shared static map sDatabaseDict and the listener executors in step.
 * initializeDatabase, restartDatabaseReplication and updateStatusAllDatabases all drive it, and
 * getDatabase() also triggers it when nothing is open yet. The document create, read, update and
 * delete helpers look a database up in that map, build ids with getNewKey and record each write
 * through the log helpers, so a database must be started through setDatabase before they succeed.
 */
package com.obsatix.kindertap.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.couchbase.lite.AbstractReplicator;
import com.couchbase.lite.ConcurrencyControl;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentFlag;
import com.couchbase.lite.DocumentReplication;
import com.couchbase.lite.IndexBuilder;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.LogDomain;
import com.couchbase.lite.LogLevel;
import com.couchbase.lite.Logger;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.ReplicatedDocument;
import com.couchbase.lite.Replicator;
import com.couchbase.lite.ReplicatorChange;
import com.couchbase.lite.ReplicatorConfiguration;
import com.couchbase.lite.SessionAuthenticator;
import com.couchbase.lite.URLEndpoint;
import com.couchbase.lite.ValueIndexItem;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SubscriptionInfo;
import com.obsatix.kindertap.configurations.App;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one process-wide holder of database and replicator
 * state.
 */
public class DatabaseUtils {

    /**
     * Window used by isReplicatedRecently: a database whose last recorded replication is less than
     * 21 whole days old still counts as replicated.
     */
    private static final int CONSIDER_RECENTLY_REPLICATED_DB_WITHIN_DAYS = 21;

    @Deprecated
    private static final int DELETE_OBSOLETE_DATABASE_AFTER_DAYS = 60;

    /**
     * Settings documents are keyed by data database name; the log helpers also skip any write
     * whose databaseName equals this value.
     */
    private static final String DB_SETTINGS_NAME = "db_app_settings";
    /**
     * Opened lazily by getDatabaseSettings and then kept open for the life of the process.
     */
    private static Database sDatabaseSettings;
    
    /**
     * Shared by every database opened here; createDatabaseConfig sets it once.
     */
    private static DatabaseConfiguration sDatabaseConfig;
    /**
     * A system property overrides the endpoint; otherwise App.isLocalTest picks between the
     * development and production endpoints. The value is parsed into a URI each time a replicator
     * is created, so a malformed value makes setDatabase return false at that point.
     */
    private static final String SYNC_GATEWAY_URL = System.getProperty("app.sync.url", App.isLocalTest() ? "ws://api.sync-dev.example:4984/appdb/" : "wss://sync.example/appdb/");
    /**
     * Used both to find the session cookie among the stored login cookies and as the cookie name
     * handed to the SessionAuthenticator.
     */
    private static final String SYNC_GATEWAY_SESSION_ID_COOKIE_NAME = "SyncGatewaySession";

    /**
     * Time of the last restart that restartDatabaseReplication accepted, used for its five-minute
     * throttle; it stays null until the first restart.
     */
    public static Date sLastRestartDatabaseReplication = null;
    /**
     * Open databases keyed by normalized database name. getDatabaseStatus adds entries, and only a
     * successful close under STOP_REPLICATION removes them. getDatabase and the document helpers
     * only see databases present here.
     */
    public static Map<String, DatabaseStatus> sDatabaseDict = new HashMap<String, DatabaseStatus>();
    /**
     * One single-thread executor per started replicator, keyed like sDatabaseDict, on which that
     * replicator's change events are delivered; setDatabase shuts it down when pausing or
     * stopping.
     */
    private static final Map<String, ExecutorService> sChangeListenerExecutors = new HashMap<String, ExecutorService>();
    /**
     * START opens the database if needed and creates a replicator if none exists. PAUSE stops the
     * replicator but leaves the database open. STOP stops the replicator, closes the database and
     * drops its map entry.
     */
    public static enum ReplicationStatus {START_REPLICATION, STOP_REPLICATION, PAUSE_REPLICATION};

    /**
     * getSynchronizationStatus merges the per-database values into one, and BUSY outranks the
     * others in that merge.
     */
    public enum DatabaseReplicatorStatus {
        STOPPED,        // The replication is finished or hit a fatal error.
        OFFLINE,        // The replication has not started yet or end because it goes offline.
        CONNECTING,     // The replication is being connected with the remote host.
        IDLE,           // The replication is inactive; typically waiting for something to happen.
        BUSY;            // The replication is actively transferring data.
    };

    /**
     * Result row of getActiveTimeTrackingDatabaseList: a location id, the database name derived
     * from it by getDatabaseName, and display fields copied from the location document.
     */
    public static class TimeTrackingLocationAndDatabase {
        public String databaseName;
        public String locationId;
        public String locationName;
        public String locationNameLong;
        public String locationPhoto;

        public TimeTrackingLocationAndDatabase(String databaseName, String locationId, String locationName, String locationNameLong, String locationPhoto) {
            this.databaseName = databaseName;
            this.locationId = locationId;
            this.locationName = locationName;
            this.locationNameLong = locationNameLong;
            this.locationPhoto = locationPhoto;
        }

        public String getDatabaseName() { return databaseName; }
        public String getLocationId() { return locationId; }
        public String getLocationName() { return locationName; }
        public String getLocationNameLong() { return locationNameLong; }
        public String getLocationPhoto() { return locationPhoto; }

    }

    /**
     * Replication log lines ordered by timestamp. Because the Date is the key, an entry added in
     * the same millisecond as an earlier one replaces it.
     */
    public static Map<Date, String> sDbReplicationLogs = new TreeMap<Date, String>();

    /**
     * DATABASE CORE
     *
     */

    public static Database getDatabaseSettings() {
        if(!createDatabaseConfig()) {
            return null;
        }

        // Opens the settings database on first use. If opening fails the field stays null, so the
        // next call tries again.
        if(sDatabaseSettings == null) {
            try {
                sDatabaseSettings = new Database(DB_SETTINGS_NAME, sDatabaseConfig);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return null;
            }
        }

        return sDatabaseSettings;
    }

    /**
     * Returns the open database of the current location, or null. When no database is open yet, it
     * first runs updateStatusAllDatabases with START_REPLICATION, so the first caller opens the
     * current database and starts its replication.
     */
    public static Database getDatabase() {
        String dbName = getDatabaseName();
        Database dbInstance = null;
        if(sDatabaseDict.size() <= 0) {
            DatabaseUtils.updateStatusAllDatabases(DatabaseUtils.ReplicationStatus.START_REPLICATION);
            LogUtils.e("START DB getDatabase", "name: " + dbName + " dict.size=" + sDatabaseDict.size());
        }

        try {
            // The name is read from the preference on every call, so a location change switches
            // which open database is returned without reopening anything.
            if (dbName != null && sDatabaseDict.size() > 0 && sDatabaseDict.containsKey(dbName)) {
                // A key mapped to null makes requireNonNull throw, and the catch turns that into a
                // null result.
                dbInstance = Objects.requireNonNull(sDatabaseDict.get(dbName)).database;
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
            dbInstance = null;
        }

        return dbInstance;
    }

    /**
     * Looks up an already open database by its normalized name without opening anything; unknown
     * names and null both give null.
     */
    public static Database getDatabase(String dbName) {
        Database dbInstance = null;
        try {
            if (dbName != null && sDatabaseDict.size() > 0 && sDatabaseDict.containsKey(dbName)) {
                dbInstance = Objects.requireNonNull(sDatabaseDict.get(dbName)).database;
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
            dbInstance = null;
        }

        return dbInstance;
    }

    public static String getDatabaseName() {
        return getDatabaseName(PreferenceUtils.getStringValue(R.string.preference_login_current_location));
    }

    /**
     * Maps a location id to its database name by lowercasing it and replacing each dot with an
     * underscore, so "ABC.Site1" becomes "abc_site1". Applying it twice gives the same result,
     * which setDatabase relies on when it normalizes the names it receives.
     */
    public static String getDatabaseName(String locationId) {
        return locationId == null ? null : locationId.toLowerCase().replace('.', '_');
    }

    public static String getCurrentLocationId() {
        return PreferenceUtils.getStringValue(R.string.preference_login_current_location);
    }

    public static String getCurrentCustomerCode() {
        String currentLocationId = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
        // An empty preference means no location is selected, so there is no customer code.
        if(currentLocationId.isEmpty()) {
            return null;
        }

        // The customer code is the part of the location id before the first dot, so "abc.site1"
        // gives "abc"; an id with no dot gives null.
        int separatorIndex = currentLocationId.indexOf('.');
        if(separatorIndex < 0 || separatorIndex > currentLocationId.length()) {
            return null;
        }

        String customerCode = currentLocationId.substring(0, separatorIndex);
        return customerCode;
    }

    /**
     * Applies the same rule to any id: the text before the first dot, so "abc.diary.x" gives
     * "abc".
     */
    public static String getCustomerCodeFromId(String id) {
        return id == null ? null : id.substring(0, id.indexOf('.'));
    }

    public static String getCurrentCustomerId() {
        String currentLocationId = PreferenceUtils.getStringValue(R.string.preference_login_current_location);
        if(currentLocationId.isEmpty()) {
            return null;
        }

        // The location's own document, stored in the current database under the location id,
        // carries the customer id in its "customer" field. The result is null when the database is
        // not open, the document is missing or the field is absent.
        HashMap<String, Object> document = DatabaseUtils.readDocument(currentLocationId);
        if(document != null && document.containsKey("customer")) {
            String customer = (String) document.get("customer");
            return customer;
        }

        return null;
    }

    /**
     * Builds the shared DatabaseConfiguration on the first call and returns true on every call;
     * later calls change nothing.
     */
    public static boolean createDatabaseConfig() {
        if(sDatabaseConfig != null) {
            return true;
        }

        sDatabaseConfig = new DatabaseConfiguration(App.getContext());

        LogUtils.e("DB", "createDatabaseConfig");
        // The custom logger is installed only on the first call, and only when the app-wide level
        // is not NONE.
        if(App.COUCHBASE_LOG_LEVEL != LogLevel.NONE) {
            Database.log.setCustom(new LogTestLogger(App.COUCHBASE_LOG_LEVEL));
        }

        return true;
    }

    /**
     * Returns a database's settings document as a map, creating it with replicated set to "0" when
     * it is absent. Returns null for a null or empty name, an unavailable settings database or a
     * failed save.
     */
    public static Map<String, Object> getDatabaseParams(String databaseName) {
        if(databaseName == null || databaseName.isEmpty()) {
            return null;
        }

        Database dbSettings = getDatabaseSettings();
        if(dbSettings == null) {
            return null;
        }

        Document doc = null;
        if((doc = dbSettings.getDocument(databaseName)) == null) {
            // create params doc
            MutableDocument document = new MutableDocument(databaseName);
            document.setString("type", "databaseParams");
            document.setString("databaseName", databaseName);
            document.setString("replicated", "0");

            try {
                dbSettings.save(document);
                // Reads the document back after saving, so the returned map is the stored content
                // rather than the unsaved draft.
                doc = dbSettings.getDocument(databaseName);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return null;
            }
        }

        Map<String, Object> dbParams = doc.toMap();
        return dbParams;
    }
    /**
     * Removes a database's parameters document with LAST_WRITE_WINS; returns false when the
     * document does not exist or the delete fails.
     */
    public static boolean deleteDatabaseParams(String databaseName) {
        Database settingsDb = getDatabaseSettings();
        if(settingsDb == null) {
            return false;
        }

        try {
            Document document = settingsDb.getDocument(databaseName);
            if(document == null) {
                return false;
            }
            return settingsDb.delete(document, ConcurrencyControl.LAST_WRITE_WINS);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Read-modify-write of one field in a database's parameters document. It is synchronized so
     * that concurrent setters in this process do not overwrite each other's fields. A document
     * first created here has no replicated field, and setDatabase reads that as not replicated.
     */
    public static synchronized boolean setDatabaseParam(String databaseName, String param, String value) {
        Database settingsDb = getDatabaseSettings();
        if(settingsDb == null) {
            return false;
        }

        MutableDocument document;
        Document mDoc;
        if((mDoc = settingsDb.getDocument(databaseName)) != null) {
            document = mDoc.toMutable();
        }
        else {
            // create params doc
            document = new MutableDocument(databaseName);
        }

        // type and databaseName are rewritten on every call, so a document created here carries
        // the same identifying fields as one created by getDatabaseParams.
        document.setString("type", "databaseParams");
        document.setString("databaseName", databaseName);
        document.setString(param, value);

        try {
            return settingsDb.save(document, ConcurrencyControl.LAST_WRITE_WINS);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns one string field of a database's parameters document, or null when the name, the
     * settings database, the document or the field is missing.
     */
    public static String getDatabaseParam(String databaseName, String param) {
        if(databaseName == null) {
            return null;
        }

        Database settingsDb = getDatabaseSettings();
        if(settingsDb == null) {
            return null;
        }

        Document doc = settingsDb.getDocument(databaseName);
        // The "NULL" text only feeds the debug line below; callers still receive a real null.
        String value = (doc != null && doc.getString(param) != null) ? doc.getString(param) : "NULL";

        LogUtils.d("DB_GET_PARAM", "databaseName=" + databaseName + " - " + param + "=" + value);

        if(doc == null) {
            return null;
        }

        return doc.getString(param);
    }

    /**
     * Deletes a database's files by name. It opens a fresh handle on that name instead of using
     * sDatabaseDict, and when deletion throws, it closes that handle before returning false.
     */
    public static boolean deleteDatabaseData(String databaseName) {
        if(!createDatabaseConfig()) {
            return false;
        }

        Database deleteDatabase = null;
        try {
            deleteDatabase = new Database(databaseName, sDatabaseConfig);
            deleteDatabase.delete();
            return true;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            if(deleteDatabase != null) {
                try {
                    deleteDatabase.close();
                } catch (CouchbaseLiteException closeException) {
                    closeException.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Starts the current location's database with addParams true, so the locationId and
     * activeChannel parameters are written before the replicator is configured.
     */
    public static synchronized boolean initializeDatabase() {
        return setDatabase(getDatabaseName(), ReplicationStatus.START_REPLICATION, true, PreferenceUtils.getStringValue(R.string.preference_login_current_location));
    }

    /**
     * Does the same for a given database and location id. setDatabase normalizes the name, so a
     * raw location id also works as databaseName.
     */
    public static synchronized boolean initializeDatabase(String databaseName, String locationId) {
        return setDatabase(databaseName, ReplicationStatus.START_REPLICATION, true, locationId);
    }

    /**
     * Starts replication for each time-tracking location other than the current one, provided it
     * has a location document in the current database and the subscription includes the attendance
     * module. Returns true for an empty list; otherwise it returns the AND of all setDatabase
     * results, so one failure gives false while the remaining databases are still started.
     */
    public static synchronized boolean initializeDatabaseTimeTrackingList() {
        boolean result = true;
        ArrayList<String> locationIdList = PreferenceUtils.getStringListValue(R.string.preference_time_tracker_locations);
        if(locationIdList == null || locationIdList.isEmpty()) {
            return true;
        }

        // Read once before the loop, from the customer document in the current database.
        SubscriptionInfo subscriptionInfo = getCurrentSubscription();
        for(String locationId : locationIdList) {
            if(locationId == null || locationId.isEmpty()) {
                continue;
            }

            LogUtils.e("INIT_DB_ATT", locationId + " - 1");
            if(locationId.compareTo(DatabaseUtils.getCurrentLocationId()) == 0) {
                continue;
            }

            LogUtils.e("INIT_DB_ATT", locationId + " - 2");
            Map<String, Object> currentLocationDoc = DatabaseUtils.readDocument(locationId);
            if(currentLocationDoc == null || currentLocationDoc.isEmpty()) {
                continue;
            }

            LogUtils.e("INIT_DB_ATT", locationId + " - 3");
            if(!subscriptionInfo.verifyModule(locationId, SubscriptionInfo.ModuleType.ATTENDANCES)) {
                continue;
            }

            LogUtils.e("INIT_DB_ATT", locationId + " - 4");
            result &= setDatabase(DatabaseUtils.getDatabaseName(locationId), ReplicationStatus.START_REPLICATION, true, locationId);
        }

        return result;
    }

    /**
     * Wraps the current customer's document from the current database; when that document or the
     * customer id is missing, SubscriptionInfo receives null.
     */
    public static SubscriptionInfo getCurrentSubscription() {
        return new SubscriptionInfo(DatabaseUtils.readDocument(DatabaseUtils.getCurrentCustomerId()));
    }

    /**
     * Pauses and then starts every known database, which tears down and rebuilds each replicator.
     * Unless forceRestart is true, a call within 5 minutes (5 * 60 * 1000 = 300000 ms) of the last
     * accepted restart returns false and does nothing.
     */
    public static synchronized boolean restartDatabaseReplication(boolean forceRestart) {
        if(!forceRestart && sLastRestartDatabaseReplication != null && FormatUtils.getCurrentDateTime().getTime() - sLastRestartDatabaseReplication.getTime() < 5 * 60 * 1000) {
            return false;
        }

        // The timestamp is recorded before the work, so a restart that fails partway still counts
        // toward the throttle.
        sLastRestartDatabaseReplication = FormatUtils.getCurrentDateTime();
        // PAUSE sets each replicator to null, which lets the following START build a new one.
        // START on its own would leave an existing replicator untouched.
        DatabaseUtils.updateStatusAllDatabases(ReplicationStatus.PAUSE_REPLICATION);
        DatabaseUtils.updateStatusAllDatabases(ReplicationStatus.START_REPLICATION);
        return true;
    }

    /**
     * Returns the entry for a database, creating and registering an empty one when the name is
     * absent or mapped to null.
     */
    private static DatabaseStatus getDatabaseStatus(String databaseName) {
        DatabaseStatus status;
        if(sDatabaseDict.containsKey(databaseName) && (status = sDatabaseDict.get(databaseName)) != null) {
            return status;
        }

        status = new DatabaseStatus();
        sDatabaseDict.put(databaseName, status);

        LogUtils.e("DB", "databaseDict.put: " + databaseName);
        return status;
    }

    /**
     * Applies one ReplicationStatus to one database in a fixed order: load parameters, optionally
     * write the location parameters, read the session cookie, open the database, create indexes,
     * start or stop the replicator, and finally close on STOP. Returns false when the parameters,
     * the database or the sync URI cannot be obtained. Otherwise it returns true, even when index
     * creation fails or a stop times out.
     */
    private static synchronized boolean setDatabase(String databaseName, ReplicationStatus replicationStatus, boolean addParams, String locationId) {
        // Normalizing here makes callers that pass a location id and callers that pass a database
        // name reach the same sDatabaseDict key.
        databaseName = getDatabaseName(databaseName);
        LogUtils.e("DB", "handle: " + databaseName + " " + replicationStatus.toString());

        if(!createDatabaseConfig()) {
            return false;
        }

        // Stopping a database that was never opened succeeds without creating a parameters
        // document or an empty map entry.
        if(replicationStatus == ReplicationStatus.STOP_REPLICATION && !sDatabaseDict.containsKey(databaseName)) {
            return true;
        }

        // Also creates the parameters document on first use; the replicated flag read further down
        // comes from this map.
        Map<String, Object> dbParams = getDatabaseParams(databaseName);
        if(dbParams == null) {
            return false;
        }

        // set params
        if(addParams) {
            DatabaseUtils.setDatabaseParam(databaseName, "locationId", locationId);

            // The channel is the location id plus ".active", so "abc.site1" gives
            // "abc.site1.active"; it becomes the replicator's only channel.
            String activeChannel = locationId + ".active";
            DatabaseUtils.setDatabaseParam(databaseName, "activeChannel", activeChannel);

            // Reloaded so that the activeChannel lookup below sees the values just written.
            dbParams = getDatabaseParams(databaseName);
            if(dbParams == null) {
                return false;
            }
        }

        String cookieToken = "";
        String cookieExpires = "";
        if(replicationStatus == ReplicationStatus.START_REPLICATION) {
            // Cookie Token
            List<String> authCookies = PreferenceUtils.getStringListValue(R.string.preference_login_cookie);
            if (!authCookies.isEmpty()) {
                for (int i = 0; i < authCookies.size(); i++) {
                    if (authCookies.get(i).startsWith(SYNC_GATEWAY_SESSION_ID_COOKIE_NAME)) {
                        // A stored cookie looks like name=value. The cookie name is 18 characters,
                        // so index 19 skips the name and the equals sign and keeps only the
                        // session value. With several matches the last one wins; with none the
                        // token stays empty.
                        cookieToken = authCookies.get(i).substring(19);
                    }
                }
            }

            // Cookie Expires
            cookieExpires = PreferenceUtils.getStringValue(R.string.preference_login_expires);
        }

        DatabaseStatus dbStatus = DatabaseUtils.getDatabaseStatus(databaseName);
        // PAUSE also opens the database, so pausing a database that was not open leaves it open
        // and registered with no replicator.
        if((replicationStatus == ReplicationStatus.START_REPLICATION || replicationStatus == ReplicationStatus.PAUSE_REPLICATION) && dbStatus.database == null) {
            try {
                LogUtils.e("DB", "Create Database: " + databaseName);
                dbStatus.database = new Database(databaseName, sDatabaseConfig);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                LogUtils.e("DB-EXCEPTION", "Exception during Create Database " + databaseName);
                e.printStackTrace();
                return false;
            }
        }

        if(replicationStatus == ReplicationStatus.START_REPLICATION) {
            // Index
            try {
                // Indexes on type plus inDate and on type plus date are requested on every START.
                // A failure is only printed and does not prevent the replicator from starting.
                dbStatus.database.createIndex("index_type_inDate", IndexBuilder.valueIndex(ValueIndexItem.property("type"), ValueIndexItem.property("inDate")));
                dbStatus.database.createIndex("index_type_date", IndexBuilder.valueIndex(ValueIndexItem.property("type"), ValueIndexItem.property("date")));
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        if(replicationStatus == ReplicationStatus.START_REPLICATION) {
            // An existing replicator is left running, so repeated START calls do not restart it.
            if(dbStatus.replicator == null) {
                URI uri;
                try {
                    uri = new URI(SYNC_GATEWAY_URL);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return false;
                }

                URLEndpoint urlEndpoint = new URLEndpoint(uri);
                ReplicatorConfiguration.ReplicatorType replicatorType = ReplicatorConfiguration.ReplicatorType.PUSH_AND_PULL;
                List<String> channelFilter = new ArrayList<String>();
                String activeChannel = dbParams.containsKey("activeChannel") ? (String) dbParams.get("activeChannel") : null;
                // A missing or empty channel is replaced by a fixed name, so the filter always
                // lists exactly one channel.
                activeChannel = activeChannel == null || activeChannel.isEmpty() ? "---" : activeChannel;
                LogUtils.e("DB", "activeChannel: " + activeChannel);

                channelFilter.add(activeChannel);

                ReplicatorConfiguration replConfig = new ReplicatorConfiguration(dbStatus.database, urlEndpoint);
                replConfig.setAuthenticator(new SessionAuthenticator(cookieToken, SYNC_GATEWAY_SESSION_ID_COOKIE_NAME));
                replConfig.setReplicatorType(replicatorType);
                // Continuous mode keeps the replicator alive and idle between changes instead of
                // stopping after one pass.
                replConfig.setContinuous(true);
                replConfig.setChannels(channelFilter);

                dbStatus.replicator = new Replicator(replConfig);
                String replicated = (String) dbParams.get("replicated");
                // Seeds the in-memory replicated flag from the stored parameter; only the exact
                // string "1" counts as replicated.
                dbStatus.replicated = replicated != null && replicated.compareTo("1") == 0;

                // The listener object is kept across pauses and restarts, while its token and
                // executor are renewed for each new replicator.
                if(dbStatus.changeListener == null) {
                    dbStatus.changeListener = new ReplicatorChangeListener();
                }

                // This dedicated thread delivers the listener callbacks for one database, in the
                // order the events arrive.
                ExecutorService changeListenerExecutor = Executors.newSingleThreadExecutor();
                sChangeListenerExecutors.put(databaseName, changeListenerExecutor);
                dbStatus.changeListenerToken = dbStatus.replicator.addChangeListener(changeListenerExecutor, dbStatus.changeListener);

                dbStatus.replicator.start();

                // The cookie value itself is masked in the log line.
                LogUtils.e("DB", "Start Replicator: " + databaseName + "(" + dbParams.get("replicated") + " " + dbStatus.replicated + ") (Cookie: " + (cookieToken.isEmpty() ? "" : "****") + " - " + cookieExpires + ")");
            }
        }
        else {
            // Both PAUSE and STOP reach this branch; when there is no replicator, nothing is
            // stopped.
            if(dbStatus.replicator != null) {
                // The main listener is detached before stopping, so the stop's status changes are
                // not delivered to it.
                dbStatus.replicator.removeChangeListener(dbStatus.changeListenerToken);
                ExecutorService changeListenerExecutor = sChangeListenerExecutors.remove(databaseName);
                if(changeListenerExecutor != null) {
                    changeListenerExecutor.shutdown();
                }

                LogUtils.e("DB", "Stop Replicator: " + databaseName);
                // A temporary listener on its own executor releases the latch when the replicator
                // reports STOPPED, which lets this thread wait for the stop to finish.
                CountDownLatch latch = new CountDownLatch(1);
                ExecutorService latchExecutor = Executors.newSingleThreadExecutor();
                ListenerToken token = dbStatus.replicator.addChangeListener(latchExecutor,
                        new ReplicatorChangeListener() {
                            @Override
                            public void changed(ReplicatorChange change) {
                                if (change.getStatus().getActivityLevel() == AbstractReplicator.ActivityLevel.STOPPED) {
                                    latch.countDown();
                                }
                            }
                        });

                try {
                    dbStatus.replicator.stop();

                    // Waits at most 5 seconds. On a timeout or an interruption the replicator
                    // reference is still cleared in the finally block, so a later START always
                    // builds a new one.
                    if(latch.await(5, TimeUnit.SECONDS)) {
                        LogUtils.e("DB", "Stop Replicator: " + databaseName + " > SUCCESSFULLY STOPPED");
                    }
                    else {
                        LogUtils.e("DB", "Stop Replicator: " + databaseName + " > TIMEOUT - (Status: " + dbStatus.replicator.getStatus().getActivityLevel().toString() + ")");
                    }
                } catch (InterruptedException e) {
                    LogUtils.e("DB", "Stop Replicator: " + databaseName + " > INTERRUPTED EXCEPTION");
                    e.printStackTrace();
                } finally {
                    // The temporary listener and its executor are released whether the wait
                    // succeeded, timed out or was interrupted.
                    dbStatus.replicator.removeChangeListener(token);
                    latchExecutor.shutdown();
                    dbStatus.replicator = null;
                }
            }
        }

        // Only STOP closes the database. The map entry is removed only after a successful close,
        // so a failed close leaves the database registered.
        if(replicationStatus == ReplicationStatus.STOP_REPLICATION && dbStatus.database != null) {
            try {
                dbStatus.database.close();
                sDatabaseDict.remove(databaseName);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private static void logDocumentReplication(DocumentReplication replication) {
        LogUtils.i("CB_DOCUMENT_REPLICATED", "Replication type: " + (replication.isPush() ? "Push" : "Pull"));
        List<ReplicatedDocument> documents = replication.getDocuments();
        for (ReplicatedDocument document : documents) {
            LogUtils.i("CB_DOCUMENT_REPLICATED", "Doc ID: " + document.getID());

            CouchbaseLiteException error = document.getError();
            if (error != null) {
                LogUtils.e("CB_DOCUMENT_REPLICATED", "Error replicating document: " + error.toString());
                return;
            } else {
                if (document.flags().contains(DocumentFlag.DocumentFlagsDeleted)) {
                    LogUtils.i("CB_DOCUMENT_REPLICATED", "Successfully replicated a deleted document");
                }
            }
        }
    }

    /**
     * Applies a status across every database listed in the settings database, in three passes.
     * First the current database gets the requested status; then, on START only, the time-tracking
     * databases are started; finally every other listed database is stopped. For PAUSE or STOP the
     * time-tracking list stays empty, so all non-current databases end up stopped.
     */
    public static void updateStatusAllDatabases(ReplicationStatus replicationStatus) {
        List<Map<String, Object>> dbParamsList = DatabaseSettingsQuery.getDatabaseParamsList();
        String currentDatabaseName = DatabaseUtils.getDatabaseName();
        LogUtils.e("UPDATE STATUS DATABASES", "currentDatabaseName=" + currentDatabaseName);

        // Database correnti
        for(int i=0; i<dbParamsList.size(); i++) {
            Map<String, Object> item = dbParamsList.get(i);
            String databaseName = (String)item.get("databaseName");
            // When there is no current database name, this pass does nothing.
            if(databaseName != null && currentDatabaseName != null) {
                if(currentDatabaseName == null || currentDatabaseName.compareTo(databaseName) != 0) {
                    continue;
                }

                // addParams is false, so the parameters written at initialization are reused
                // unchanged.
                DatabaseUtils.setDatabase(databaseName, replicationStatus, false, null);
            }
        }

        // Database collegati
        ArrayList<String> otherActiveDatabaseList = new ArrayList<>();
        if(replicationStatus == ReplicationStatus.START_REPLICATION) {
            // timetracking active
            if(PreferenceUtils.getBooleanValue(R.string.preference_time_tracker_enabled_boolean, false)) {
                for(TimeTrackingLocationAndDatabase dbItem : DatabaseUtils.getActiveTimeTrackingDatabaseList(false)) {
                    otherActiveDatabaseList.add(dbItem.getDatabaseName());
                }
            }

            LogUtils.e("UPDATE STATUS DATABASES", "otherActiveDatabaseList=" + otherActiveDatabaseList.toString());

            for(int i=0; i<dbParamsList.size(); i++) {
                Map<String, Object> item = dbParamsList.get(i);
                String databaseName = (String)item.get("databaseName");
                if(databaseName != null) {
                    LogUtils.e("UPDATE STATUS DATABASES", "search=" + otherActiveDatabaseList.toString() + " - " + databaseName);

                    if(otherActiveDatabaseList.contains(databaseName)) {
                        LogUtils.e("UPDATE STATUS DATABASES", "start=" + databaseName);

                        DatabaseUtils.setDatabase(databaseName, replicationStatus, false, null);
                    }
                }
            }
        }

        // Database non correnti e non collegati
        for(int i=0; i<dbParamsList.size(); i++) {
            Map<String, Object> item = dbParamsList.get(i);
            String databaseName = (String)item.get("databaseName");
            // Databases missing from this listing are not touched, even if they are open in
            // sDatabaseDict.
            if(databaseName == null || (currentDatabaseName != null && currentDatabaseName.compareTo(databaseName) == 0) || otherActiveDatabaseList.contains(databaseName)) {
                continue;
            }

            DatabaseUtils.setDatabase(databaseName, ReplicationStatus.STOP_REPLICATION, false, null);
        }
    }

    /**
     * Collects the time-tracking locations whose databases should be active. It skips empty ids,
     * the current location unless includeCurrent is true, locations without a document in the
     * current database, documents whose old field is Boolean true, and locations whose
     * subscription lacks the attendance module.
     */
    public static ArrayList<TimeTrackingLocationAndDatabase> getActiveTimeTrackingDatabaseList(boolean includeCurrent) {
        ArrayList<TimeTrackingLocationAndDatabase> result = new ArrayList<>();
        ArrayList<String> otherLocationIdList = PreferenceUtils.getStringListValue(R.string.preference_time_tracker_locations);
        SubscriptionInfo subscriptionInfo = DatabaseUtils.getCurrentSubscription();
        if(otherLocationIdList != null && !otherLocationIdList.isEmpty()) {
            for(String otherLocationId : otherLocationIdList) {
                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 1");
                if(otherLocationId == null || otherLocationId.isEmpty()) {
                    continue;
                }

                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 2");
                if(!includeCurrent) {
                    if (otherLocationId.compareTo(DatabaseUtils.getCurrentLocationId()) == 0) {
                        continue;
                    }
                }

                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 3");
                Map<String, Object> currentLocationDoc = DatabaseUtils.readDocument(otherLocationId);
                if(currentLocationDoc == null || currentLocationDoc.isEmpty()) {
                    continue;
                }

                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 5");
                // Only a Boolean true marks a location as old; a missing field or a non-Boolean
                // value does not.
                if (currentLocationDoc.containsKey("old") && currentLocationDoc.get("old") instanceof Boolean && (boolean) currentLocationDoc.get("old") == true) {
                    continue;
                }

                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 6");
                if (!subscriptionInfo.verifyModule(otherLocationId, SubscriptionInfo.ModuleType.ATTENDANCES)) {
                    continue;
                }

                LogUtils.e("UPDATE STATUS DATABASES", otherLocationId + " - 7");
                // Display fields are read as strings from the location document's name, nameLong
                // and photo fields; any that are absent become null.
                result.add(new TimeTrackingLocationAndDatabase(DatabaseUtils.getDatabaseName(otherLocationId), otherLocationId, (String)currentLocationDoc.get("name"), (String)currentLocationDoc.get("nameLong"), (String)currentLocationDoc.get("photo")));
            }
        }

        return result;
    }

    // DATABASE - UTILS

    public static boolean isReplicatedNow() {
        // Checks the stored flag only; it is true when the parameter is exactly "1".
        String replicatedStatus = DatabaseUtils.getDatabaseParam(DatabaseUtils.getDatabaseName(), "replicated");

        return replicatedStatus != null && replicatedStatus.compareTo("1") == 0;
    }

    public static boolean isReplicatedRecently() {
        return isReplicatedInDays(CONSIDER_RECENTLY_REPLICATED_DB_WITHIN_DAYS);
    }

    public static boolean isReplicatedRecently(String databaseName) {
        return isReplicatedInDays(CONSIDER_RECENTLY_REPLICATED_DB_WITHIN_DAYS, databaseName);
    }

    public static boolean isReplicatedInDays(long days) {
        return isReplicatedInDays(days, DatabaseUtils.getDatabaseName());
    }

    /**
     * Returns true when the stored replicated flag is "1". Otherwise it compares replicatedAt with
     * now in whole days: with days set to 21, a gap of 20.9 days divides down to 20 and returns
     * true, while exactly 21 days returns false. Math.abs makes a future replicatedAt count the
     * same way, and a missing or unparseable date returns false.
     */
    public static boolean isReplicatedInDays(long days, String databaseName) {
        String replicatedStatus = DatabaseUtils.getDatabaseParam(databaseName, "replicated");
        boolean replicateNow = replicatedStatus != null && replicatedStatus.compareTo("1") == 0;
        if(replicateNow) {
            return true;
        }

        Date currentDateTime = FormatUtils.getCurrentDateTime();
        Date lastReplicationDate = FormatUtils.getDateTimeFromString(DatabaseUtils.getDatabaseParam(databaseName, "replicatedAt"));

        if(lastReplicationDate != null) {
            return days > Math.abs(currentDateTime.getTime() - lastReplicationDate.getTime()) / (1000 * 60 * 60 * 24);
        }

        return false;
    }

    /**
     * Logs one JSON line per open database; replication_running is true only when that
     * replicator's activity level is BUSY.
     */
    public static void log_databaseDict() {
        if(sDatabaseDict != null && sDatabaseDict.size() > 0) {
            for(String dbName : sDatabaseDict.keySet()) {
                DatabaseStatus dbStatus = sDatabaseDict.get(dbName);

                JSONObject dbStatusObj = new JSONObject();
                try {
                    dbStatusObj.put("database", dbStatus.database.getName());
                    dbStatusObj.put("replicated", dbStatus.replicated ? "true" : "false");
                    dbStatusObj.put("replication_running", dbStatus.replicator != null ? dbStatus.replicator.getStatus().getActivityLevel() == AbstractReplicator.ActivityLevel.BUSY : false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LogUtils.e("DATABASE_STATUS", dbStatusObj.toString());
            }
        }
        else {
            LogUtils.e("DATABASE_STATUS", "No active databases");
        }
    }

    /**
     * Summarizes every database that currently has a replicator. When the map is empty, only
     * connected is set and the other fields keep SynchronizationStatus's own defaults.
     */
    public static SynchronizationStatus getSynchronizationStatus(Context context) {
        SynchronizationStatus status = new SynchronizationStatus();

        status.connected = App.isConnected();

        // database
        if(sDatabaseDict != null && sDatabaseDict.size() > 0) {
            // These starting values apply as soon as the map is non-empty; if no entry has a
            // replicator, the status stays OFFLINE and replicated stays true.
            status.replicatorActive = 0;
            status.replicatorStatus = DatabaseReplicatorStatus.OFFLINE;
            status.replicated = true;

            for (String dbName : sDatabaseDict.keySet()) {
                DatabaseStatus dbStatus = sDatabaseDict.get(dbName);

                if(dbStatus == null) {
                    continue;
                }

                if(dbStatus.replicator != null) {
                    status.replicatorActive++;

                    // The first active replicator sets the status. Each later one either keeps
                    // BUSY or replaces the status with its own STOPPED, OFFLINE or CONNECTING, and
                    // IDLE has no case, so it leaves the status unchanged. For example, IDLE then
                    // OFFLINE gives OFFLINE, while BUSY then STOPPED stays BUSY.
                    if(status.replicatorActive == 1) {
                        status.replicatorStatus = dbStatus.replicatorStatus;
                    }
                    else if(status.replicatorActive > 1) {
                        switch (dbStatus.replicatorStatus) {
                            case STOPPED:
                                status.replicatorStatus = status.replicatorStatus != DatabaseReplicatorStatus.BUSY ? DatabaseReplicatorStatus.STOPPED : DatabaseReplicatorStatus.BUSY;
                                break;
                            case OFFLINE:
                                status.replicatorStatus = status.replicatorStatus != DatabaseReplicatorStatus.BUSY ? DatabaseReplicatorStatus.OFFLINE : DatabaseReplicatorStatus.BUSY;
                                break;
                            case CONNECTING:
                                status.replicatorStatus = status.replicatorStatus != DatabaseReplicatorStatus.BUSY ? DatabaseReplicatorStatus.CONNECTING : DatabaseReplicatorStatus.BUSY;
                                break;
                            case BUSY:
                                status.replicatorStatus = DatabaseReplicatorStatus.BUSY;
                                break;
                        }
                    }

                    // The summary counts as replicated only when every database with an active
                    // replicator is replicated.
                    status.replicated &= dbStatus.replicated;

                    // Keeps the latest last-active time and the latest replicatedAt across all
                    // databases.
                    if(dbStatus.replicatorLastActiveAt != null && (status.lastActiveReplicationAt == null || dbStatus.replicatorLastActiveAt.compareTo(status.lastActiveReplicationAt) > 0)) {
                        status.lastActiveReplicationAt = dbStatus.replicatorLastActiveAt;
                    }

                    if(dbStatus.replicatedAt != null && (status.replicatedAt == null || dbStatus.replicatedAt.compareTo(status.replicatedAt) > 0)) {
                        status.replicatedAt = dbStatus.replicatedAt;
                    }
                }
            }

        }

        return status;
    }

    /**
     * Create New Key
     *
     */

    public static String getNewKey(String type) {
        // Builds keys for the current customer; when no current location is set, the customer code
        // is null and getNewKey throws an Error.
        return getNewKey(DatabaseUtils.getCurrentCustomerCode(), type, null, null);
    }

    public static String getNewKey(String type, Date date) {
        return getNewKey(DatabaseUtils.getCurrentCustomerCode(), type, date);
    }

    public static String getNewKey(String customerCode, String type) {
        return getNewKey(customerCode, type, null, null);
    }

    public static String getNewKey(String customerCode, String type, Date date) {
        return getNewKey(customerCode, type, date, null);
    }

    public static String getNewKey(String customerCode, String type, String suffix) {
        return getNewKey(customerCode, type, null, suffix);
    }

    /**
     * Builds a document id as customer.type.body.time. The body is the date as yyyymmdd plus 4
     * random alphanumerics when a date is given, otherwise the suffix padded with random
     * alphanumerics to 12 characters, otherwise 12 random alphanumerics. The time part is the
     * current epoch milliseconds in base 36. It throws an Error instead of returning null when the
     * customer code is missing or a dated type has no date.
     */
    public static String getNewKey(String customerCode, String type, Date date, String suffix) {
        LogUtils.e("GET_NEW_KEY", customerCode + " - " + type + " - " + date);
        if(customerCode == null) {
            throw new Error("ERROR - GetNewKey - customer code is required");
        }

        // Prefix match: any type starting with "attendance", "media" or "obs" needs a date, and so
        // does exactly "anamnesis". An "obsModel" is not dated.
        if(date == null && (type.indexOf("attendance") == 0 || type.indexOf("media") == 0 || (type.indexOf("obs") == 0 && type.compareTo("obsModel") != 0) || type.compareTo("anamnesis") == 0)) {
            throw new Error("ERROR - GetNewKey - date is required for document type \"" + type + "\"");
        }

        String key = customerCode + "." + type + ".";
        if(date != null) {
            // The year is padded to 4 digits and the month and day to 2, so month 3 and day 5 give
            // "0305" after the year.
            key += StringUtils.leftPad(String.valueOf(FormatUtils.getYear(date)), 4, "0") + StringUtils.leftPad(String.valueOf(FormatUtils.getMonth(date)), 2, "0") + StringUtils.leftPad(String.valueOf(FormatUtils.getDay(date)), 2, "0") + RandomStringUtils.randomAlphanumeric(4);
        }
        else if(suffix != null) {
            // The suffix must be at most 12 characters. A 5-character suffix gets 7 random
            // characters, while a longer suffix gives a negative count that RandomStringUtils
            // rejects with an exception.
            key += suffix + RandomStringUtils.randomAlphanumeric(12 - suffix.length());
        }
        else {
            key += RandomStringUtils.randomAlphanumeric(12);
        }

        // Base 36 keeps the time part short; for example, 36 ms would become "10".
        key += "." + Long.toString(FormatUtils.getCurrentDateTime().getTime(), 36);

        return key;
    }

    /**
     * CRUD
     *
     */

    public static boolean createDocumentWithType(String type , Map<String, Object> data) {
        // Builds a key without a date, so types that getNewKey requires a date for, such as media
        // or the attendance types, throw an Error here. The document is written to the current
        // database.
        String key = getNewKey(DatabaseUtils.getCurrentCustomerCode(), type, null, null);
        return createDocumentWithId(key, data);
    }

    public static boolean createDocumentWithTypeAndDate(String type , Date date , Map<String, Object> data) {
        // Dated variant: the key embeds the given date, and the document is written to the current
        // database.
        String key = getNewKey(DatabaseUtils.getCurrentCustomerCode(), type, date);
        return createDocumentWithId(key, data);
    }

    /**
     * Whitelist of the 11 document types this class may create, matched exactly and
     * case-sensitively; any other type is logged and refused.
     */
    private static boolean checkPermittedType(String type) {
        if(    type.compareTo("attendanceKid") != 0
                && type.compareTo("attendanceKidJ") != 0
                && type.compareTo("attendanceAdult") != 0
                && type.compareTo("diary") != 0
                && type.compareTo("activity") != 0
                && type.compareTo("place") != 0
                && type.compareTo("food") != 0
                && type.compareTo("media") != 0
                && type.compareTo("obs") != 0
                && type.compareTo("obsModel") != 0
                && type.compareTo("anamnesis") != 0
        ) {
            LogUtils.e("CREATE_DOCUMENT", "ERROR: the type \"" + type + "\" is unhandled in code. If necessary, add support for this type of document");
            return false;
        }

        return true;
    }

    public static String createDocument(Map<String, Object> data) {
        // Creates the document in the current location's database.
        return createDocument(DatabaseUtils.getDatabaseName(), data);
    }

    /**
     * Derives the key from the document's own date fields: attendanceKid and attendanceAdult use
     * inDate; media, diary, obs, attendanceKidJ and anamnesis use date; other permitted types get
     * an undated key. Returns the new id, or null for a missing type, a refused type, an
     * unparseable date or a failed save.
     */
    public static String createDocument(String databaseName, Map<String, Object> data) {
        String key = null;
        String type = (String)data.get("type");
        if(type == null) {
            return null;
        }

        if(!checkPermittedType(type)) {
            LogUtils.e("CREATE_DOCUMENT", "ERROR: the type \"" + type + "\" is unhandled in code. If necessary, add support for this type of document");
            return null;
        }

        if(type.compareTo("attendanceKid") == 0 || type.compareTo("attendanceAdult") == 0) {
            Date date = FormatUtils.getDateTimeFromString((String)data.get("inDate"));
            if(date == null) {
                return null;
            }

            // The key always uses the current customer code, whatever databaseName is.
            key = getNewKey(type, date);
        }
        else if(type.compareTo("media") == 0 || type.compareTo("diary") == 0 || type.compareTo("obs") == 0 || type.compareTo("attendanceKidJ") == 0 || type.compareTo("anamnesis") == 0) {
            Date date = FormatUtils.getDateTimeFromString((String)data.get("date"));
            if(date == null) {
                return null;
            }

            key = getNewKey(type, date);
        }
        else {
            key = getNewKey(type);
        }

        if(!createDocumentWithId(databaseName, key, data)) {
            return null;
        }

        return key;
    }

    public static boolean createDocumentWithId(String id, Map<String, Object> data) {
        return createDocumentWithId(DatabaseUtils.getDatabaseName(), id, data);
    }

    /**
     * Inserts only: when a document with this id already exists, it returns false and leaves that
     * document unchanged. The caller's map is modified, gaining cDate, mDate and, for most types,
     * docActive, before it is copied field by field.
     */
    public static boolean createDocumentWithId(String databaseName, String id, Map<String, Object> data) {
        Database database = DatabaseUtils.getDatabase(databaseName);
        if(database == null) {
            return false;
        }

        if(id == null) {
            return false;
        }

        String type = (String)data.get("type");
        if(type == null) {
            return false;
        }

        if(!checkPermittedType(type)) {
            LogUtils.e("CREATE_DOCUMENT", "ERROR: the type \"" + type + "\" is unhandled in code. If necessary, add support for this type of document");
            return false;
        }

        // cDate
        Date currentDateTime = FormatUtils.getCurrentDateTime();
        // cDate and mDate share one timestamp, so a new document shows no later modification.
        data.put("cDate", FormatUtils.getStringDate_dbFormat(currentDateTime));
        // mDate
        data.put("mDate", FormatUtils.getStringDate_dbFormat(currentDateTime));
        // docActive
        DatabaseUtils.setDocActive(data);

        // read document
        Document doc = database.getDocument(id);
        if(doc == null) {
            MutableDocument document = new MutableDocument(id);
            for(String key : data.keySet()) {
                // A key named id, in any letter case, is never stored as a field, since the
                // document id already carries it.
                if(key.equalsIgnoreCase("id")) {
                    continue;
                }

                document.setValue(key, data.get(key));
            }

            // The insert is logged before saving, so a failed save still leaves its audit entry.
            DatabaseUtils.logInsert(databaseName, id, data);

            try {
                boolean result = database.save(document, ConcurrencyControl.LAST_WRITE_WINS);

                LogUtils.e("DOC_CREATE", (result ? "OK" : "ERROR") + " - " + id);
                return result;
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();

                LogUtils.e("DOC_CREATE", "EXCEPTION - " + id);
                return false;
            }
        }

        return false;
    }

    /**
     * Sets docActive to true unless the type is activity or food (compared ignoring case); a
     * missing type also gets true. An existing docActive on those two types is left as it is.
     */
    private static void setDocActive(Map<String, Object> doc) {
        if(doc.get("type") == null || ((String)doc.get("type")).compareToIgnoreCase("activity") != 0 && ((String)doc.get("type")).compareToIgnoreCase("food") != 0) {
            doc.put("docActive", true);
        }
    }

    public static boolean deleteDocument(String id) {
        return deleteDocument(DatabaseUtils.getDatabaseName(), id);
    }

    /**
     * Logs the deletion with the document's current content, then deletes it with LAST_WRITE_WINS.
     * Returns false when the database or document is missing or the delete fails.
     */
    public static boolean deleteDocument(String databaseName, String id) {
        Database database = DatabaseUtils.getDatabase(databaseName);
        if(database == null) {
            return false;
        }

        // read document
        Document doc = database.getDocument(id);
        if(doc == null) {
            return false;
        }

        DatabaseUtils.logDelete(databaseName, id, doc.toMap());

        try {
            boolean result = database.delete(doc, ConcurrencyControl.LAST_WRITE_WINS);

            LogUtils.e("DOC_DELETE", (result ? "OK" : "ERROR") + " - " + id);
            return result;
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();

            LogUtils.e("DOC_DELETE", "EXCEPTION - " + id);
            return false;
        }
    }

    public static void deleteDocumentWithAlertDialog(String id, Context context) {
        deleteDocumentWithAlertDialog(DatabaseUtils.getDatabaseName(), id, context);
    }

    /**
     * Shows a confirmation dialog. The delete runs only when the confirm button is pressed, and
     * its result is ignored; the cancel button does nothing beyond the dialog's own dismissal.
     */
    public static void deleteDocumentWithAlertDialog(String databaseName, String id, Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = AppUtils.createAlertDialog(context, context.getString(R.string.database_document_delete_confirm_question), null,-1);
        builder.setPositiveButton(context.getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseUtils.deleteDocument(databaseName, id);
            }
        });
        builder.setNegativeButton(context.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    public static HashMap<String, Object> readDocument(String id) {
        return readDocument(DatabaseUtils.getDatabaseName(), id);
    }

    /**
     * Returns a mutable copy of the document's content with an added id entry holding the document
     * id, which replaces any stored id field. Returns null when the database is not open, the id
     * is null or the document does not exist.
     */
    public static HashMap<String, Object> readDocument(String databaseName, String id) {
        Database database = DatabaseUtils.getDatabase(databaseName);
        if(database == null) {
            return null;
        }

        if(id == null) {
            return null;
        }

        // read document
        Document doc = database.getDocument(id);
        if(doc == null) {
            return null;
        }

        HashMap<String, Object> output = FormatUtils.convertMapToHashMap(doc.toMap() );
        if(output != null) {
            output.put("id", doc.getId());
        }

        return output;
    }

    public static boolean updateDocument(String id, Map<String, Object> data) {
        return updateDocument(DatabaseUtils.getDatabaseName(), id, data);
    }

    /**
     * Replaces the whole content of an existing document with the map: fields in the map are set
     * and fields not in it are removed, so callers must pass every field they want to keep.
     * Returns false for a missing database or document; it never creates a document.
     */
    public static boolean updateDocument(String databaseName, String id, Map<String, Object> data) {
        Database database = DatabaseUtils.getDatabase(databaseName);
        if(database == null) {
            return false;
        }

        // mDate
        data.put("mDate", FormatUtils.getStringDate_dbFormat(FormatUtils.getCurrentDateTime()));
        // docActive
        DatabaseUtils.setDocActive(data);

        // read document
        Document doc = database.getDocument(id);
        if(doc != null) {
            MutableDocument document = doc.toMutable();

            // mapKeys is the map's live key set and already contains the mDate and docActive added
            // above, so those two fields are never removed.
            List<String> docKeys = document.getKeys();
            Set<String> mapKeys = data.keySet();

            for(String key : data.keySet()) {
                if(key.equalsIgnoreCase("id")) {
                    continue;
                }

                document.setValue(key, data.get(key));
            }

            // eliminiamo le chiavi non presenti nella mappa
            for(String key : docKeys) {
                if(!mapKeys.contains(key)) {
                    document.remove(key);
                }
            }

            // Logged before saving, like inserts.
            DatabaseUtils.logUpdate(databaseName, id, data);

            try {
                boolean result = database.save(document, ConcurrencyControl.LAST_WRITE_WINS);

                LogUtils.e("DOC_UPDATE", (result ? "OK" : "ERROR") + " - " + id);
                return result;
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();

                LogUtils.e("DOC_UPDATE", "EXCEPTION - " + id);
                return false;
            }
        }

        return false;
    }

    /**
     * Writes an employee audit entry for an inserted document, chosen by type. attendanceAdult and
     * obsModel write nothing, and kid attendance is logged only when its in or out time was
     * entered manually. Any exception from a missing or mistyped field, such as an absent inManual
     * flag, is caught below, so the caller's save proceeds regardless.
     */
    public static void logInsert(String databaseName, String id, Map<String, Object> data) {
        try {
            // Writes to the settings database are never audited.
            if (databaseName.compareTo(DB_SETTINGS_NAME) == 0) return;

            String type = (String) data.get("type");
            if (type == null) return;

            if (type.compareTo("attendanceKid") == 0) {
                // outManual is read only when outDate is present, whereas inManual is always read.
                if ((boolean) data.get("inManual") || (data.containsKey("outDate") && (boolean) data.get("outManual"))) {
                    String kidKey = (String) data.get("kid");
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ATTENDANCES_KIDS, "Add new attendance " + id + " for kid " + kidKey);
                }

            } else if (type.compareTo("attendanceKidJ") == 0) {
                String kidKey = (String) data.get("kid");
                String date = (String) data.get("date");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ATTENDANCES_KIDS, "Add new attendance justification " + id + " for kid " + kidKey + " and date " + date);
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ABSENCE_ALERT, "Add new attendance justification " + id + " for kid " + kidKey + " and date " + date);

            } else if (type.compareTo("attendanceAdult") == 0) {

            } else if (type.compareTo("diary") == 0) {
                String date = (String) data.get("date");
                String className = (String) data.get("class");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.DIARIES, "Add new post " + id + " for class " + className + " - date " + date);

            } else if (type.compareTo("activity") == 0) {
                String activityName = (String) data.get("name");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ACTIVITIES, "Add new activity " + activityName + " - " + id);

            } else if (type.compareTo("place") == 0) {
                String placeName = (String) data.get("name");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.PLACES, "Add new place " + placeName + " - " + id);

            } else if (type.compareTo("food") == 0) {
                String foodName = (String) data.get("name");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.KITCHEN, "Add new food " + foodName + " - " + id);

            } else if (type.compareTo("media") == 0) {
                String date = (String) data.get("date");
                String classNames = "";
                // The class names are each class entry's key field joined with ", ", so two
                // classes give "a, b".
                List<Map<String, String>> classes = (List<Map<String, String>>) data.get("classes");
                for (Map classItem : classes) {
                    classNames += (classNames.length() > 0 ? ", " : "") + classItem.get("key");
                }

                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.MEDIAS, "Add new media " + id + " for classes " + classNames + " - date " + date);

            } else if (type.compareTo("obs") == 0) {
                String date = (String) data.get("date");
                String kidKey = (String) ((Map) data.get("kid")).get("key");
                String kidName = (String) ((Map) data.get("kid")).get("name");
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.OBS, "Add new observation " + id + " for kid " + kidName + " and date " + date + " - " + kidKey);

            } else if (type.compareTo("obsModel") == 0) {

            } else if (type.compareTo("anamnesis") == 0) {
                String date = (String) data.get("date");
                // An anamnesis document names either a kid or, when kid is absent or null, an
                // adult.
                if (data.containsKey("kid") && data.get("kid") != null) {
                    String kidKey = (String) ((Map) data.get("kid")).get("key");
                    String kidName = (String) ((Map) data.get("kid")).get("name");
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ANAMNESIS, "Add new anamnesis " + id + " for kid " + kidName + " and date " + date + " - " + kidKey);
                } else {
                    String adultKey = (String) ((Map) data.get("adult")).get("key");
                    String adultName = (String) ((Map) data.get("adult")).get("name");
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ANAMNESIS, "Add new anamnesis " + id + " for adult " + adultName + " and date " + date + " - " + adultKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("DB_LOG", "Exception occurs in logInsert: " + e.getMessage());
        }

    }

    /**
     * Same per-type audit as logInsert, but for updates. attendanceKidJ, attendanceAdult and
     * obsModel write nothing.
     */
    public static void logUpdate(String databaseName, String id, Map<String, Object> data) {
        try {
            if (databaseName.compareTo(DB_SETTINGS_NAME) == 0) return;

            String type = (String) data.get("type");
            if (type == null) return;

            if (type.compareTo("attendanceKid") == 0) {
                if ((boolean) data.get("inManual") || (data.containsKey("outDate") && (boolean) data.get("outManual")))
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ATTENDANCES_KIDS, "Change attendance data " + id + (data.containsKey("kid") ? " of kid " + data.get("kid") : ""));

            } else if (type.compareTo("attendanceAdult") == 0) {

            } else if (type.compareTo("diary") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.DIARIES, "Change post data " + id);

            } else if (type.compareTo("activity") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ACTIVITIES, "Change activity data " + id);

            } else if (type.compareTo("place") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.PLACES, "Change place data " + id);

            } else if (type.compareTo("food") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.KITCHEN, "Change food data " + id);

            } else if (type.compareTo("media") == 0) {

                // hidden is read only when it is present; a media update marked hidden is audited
                // through logDelete under DELETE.
                if (data.containsKey("hidden") && (boolean) data.get("hidden"))
                    logDelete(databaseName, id, data);
                else
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.MEDIAS, "Change media data " + id);

            } else if (type.compareTo("obs") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.OBS, "Change obs data " + id);

            } else if (type.compareTo("obsModel") == 0) {

            } else if (type.compareTo("anamnesis") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.WRITE, UsersLogsUtils.Category.ANAMNESIS, "Change anamnesis data " + id);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("DB_LOG", "Exception occurs in logUpdate: " + e.getMessage());
        }

    }

    /**
     * Audit entry for a deletion, where data is the document content before it was removed;
     * attendanceAdult and obsModel write nothing.
     */
    public static void logDelete(String databaseName, String id, Map<String, Object> data) {
        try {
            if (databaseName.compareTo(DB_SETTINGS_NAME) == 0) return;

            String type = (String) data.get("type");
            if (type == null)
                return;

            if (type.compareTo("attendanceKid") == 0) {
                if ((boolean) data.get("inManual") || (data.containsKey("outDate") && (boolean) data.get("outManual")))
                    UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.ATTENDANCES_KIDS, "Delete attendance kid " + id + (data.containsKey("kid") ? " of kid " + data.get("kid") : ""));

            } else if (type.compareTo("attendanceKidJ") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.ATTENDANCES_KIDS, "Delete attendance kid justification " + id + (data.containsKey("kid") ? " of kid " + data.get("kid") : ""));
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.ABSENCE_ALERT, "Delete attendance kid justification " + id + (data.containsKey("kid") ? " of kid " + data.get("kid") : ""));

            } else if (type.compareTo("attendanceAdult") == 0) {

            } else if (type.compareTo("diary") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.DIARIES, "Delete post " + id);

            } else if (type.compareTo("activity") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.ACTIVITIES, "Delete activity " + id);

            } else if (type.compareTo("place") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.PLACES, "Delete place " + id);

            } else if (type.compareTo("food") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.KITCHEN, "Delete food " + id);

            } else if (type.compareTo("media") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.MEDIAS, "Delete media " + id);

            } else if (type.compareTo("obs") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.OBS, "Delete observation " + id);

            } else if (type.compareTo("obsModel") == 0) {

            } else if (type.compareTo("anamnesis") == 0) {
                UsersLogsUtils.employeeWrite(UsersLogsUtils.Operation.DELETE, UsersLogsUtils.Category.ANAMNESIS, "Delete anamnesis " + id);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("DB_LOG", "Exception occurs in logDelete: " + e.getMessage());
        }

    }

    public static void addDbReplicationLog(String value) {
        // Stamps the line with the current time.
        addDbReplicationLog(value, FormatUtils.getCurrentDateTime());
    }

    /**
     * Kept in sDbReplicationLogs for the replication log upload, and forwarded to LogUtils.
     */
    public static synchronized void addDbReplicationLog(String value, Date date) {
        sDbReplicationLogs.put(date, value);
        // In the output line, a value starting with "(" follows the prefix on the same line; any
        // other value has each of its lines prefixed with "DB: ".
        LogUtils.e("DB_REPLICATION_LOG", "-" + (value != null && value.startsWith("(") ? " " : " DB: ") + value.replace("\n", "\nDB: "));
    }

    /**
     * Concatenates all entries in time order. Each entry starts on a new line indented 10 spaces
     * with its formatted time; a value starting with "(" stays on the time's line, while any other
     * value goes on the next line.
     */
    public static synchronized String getDbReplicationLog() {
        String log = "";
        for (Date key : sDbReplicationLogs.keySet()) {
            String value = sDbReplicationLogs.get(key);

            log += "\n          " + FormatUtils.getStringDate_logFormat(key) + (value != null && value.startsWith("(") ? " " : "\n") + value;
        }

        return log;
    }


    /**
     * Runs the query once and discards the result set; a failure is only printed. Updates reach
     * the caller through listeners it registers on the query.
     */
    public static void startLiveQuery(Query query) {
        try {
            query.execute();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches one listener; does nothing when either argument is null.
     */
    public static void stopLiveQuery(Query query, ListenerToken token) {
        if(query == null || token == null) {
            return;
        }

        query.removeChangeListener(token);
    }


    /**
     * Custom Couchbase Lite logger installed by createDatabaseConfig; it forwards messages from
     * five domains to debug output, with one tag per domain.
     */
    static class LogTestLogger implements Logger {
        private final LogLevel level;

        public LogTestLogger(LogLevel level) {
            this.level = level;
        }

        @Override
        public LogLevel getLevel() {
            // The library consults this level to decide which messages are passed to log.
            return level;
        }

        @Override
        public void log(LogLevel level, LogDomain domain, String message) {
            // Each domain matches at most one of these checks, and messages from any other domain
            // are dropped.
            if(domain == LogDomain.ALL) {
                LogUtils.d("CB_LOG_ALL", level.toString() + "  " + message);
            }
            if(domain == LogDomain.DATABASE) {
                LogUtils.d("CB_LOG_DATABASE", level.toString() + "  " + message);
            }
            if(domain == LogDomain.NETWORK) {
                LogUtils.d("CB_LOG_NETWORK", level.toString() + "  " + message);
            }
            if(domain == LogDomain.REPLICATOR) {
                LogUtils.d("CB_LOG_REPLICATOR", level.toString() + "  " + message);
            }
            if(domain == LogDomain.QUERY) {
                LogUtils.d("CB_LOG_QUERY", level.toString() + "  " + message);
            }
        }
    }
}
