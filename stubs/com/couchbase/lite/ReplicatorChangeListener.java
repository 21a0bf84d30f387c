// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Receives the status changes of a replicator. */
public interface ReplicatorChangeListener {
    void changed(ReplicatorChange change);
}
