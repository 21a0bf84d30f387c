// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A value index over some properties (accepted, not built). */
public final class ValueIndex extends Index {
    ValueIndex() { }
}
