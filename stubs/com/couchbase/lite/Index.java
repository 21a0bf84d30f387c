// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** An index definition. Indexes are accepted and ignored: queries scan the documents in memory. */
public abstract class Index {
    Index() { }
}
