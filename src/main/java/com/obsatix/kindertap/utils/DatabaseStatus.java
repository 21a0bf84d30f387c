/*
 * Groups one database with its replicator, listener registration and replication bookkeeping in a
 * plain holder whose fields other code in the package reads and writes directly.
 */
package com.obsatix.kindertap.utils;

import com.couchbase.lite.Database;
import com.couchbase.lite.ListenerToken;
import com.couchbase.lite.Replicator;

import java.util.Date;

class DatabaseStatus {

    Database database;
    Replicator replicator;
    ReplicatorChangeListener changeListener;
    /**
     * Token returned when the change listener is registered with the replicator, needed later to
     * remove that listener.
     */
    ListenerToken changeListenerToken;
    boolean replicated;
    Date replicatedAt;
    DatabaseUtils.DatabaseReplicatorStatus replicatorStatus;
    Date replicatorLastActiveAt;
    Date replicatorBusyFrom;

    /**
     * Starts as not replicated, with status STOPPED and every reference and timestamp null, so
     * readers must handle null dates until replication records activity.
     */
    DatabaseStatus(){
        database = null;
        replicator = null;
        changeListener = null;
        changeListenerToken = null;
        replicated = false;
        replicatedAt = null;
        replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.STOPPED;
        replicatorLastActiveAt = null;
        replicatorBusyFrom = null;
    }
}
