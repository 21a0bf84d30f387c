// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Areas a log message comes from. */
public enum LogDomain {
    ALL, DATABASE, NETWORK, QUERY, REPLICATOR
}
