// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Where a replicator connects. */
public interface Endpoint {
}
