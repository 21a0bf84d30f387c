// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Flags of a replicated document. */
public enum DocumentFlag {
    DocumentFlagsDeleted
}
