// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** How a save or delete treats a concurrent change: here the last write always wins. */
public enum ConcurrencyControl {
    LAST_WRITE_WINS
}
