// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Receives the fresh results of a live query. */
public interface QueryChangeListener {
    void changed(QueryChange change);
}
