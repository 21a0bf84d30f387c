// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Builds index definitions. */
public final class IndexBuilder {
    private IndexBuilder() { }

    public static ValueIndex valueIndex(ValueIndexItem... items) {
        return new ValueIndex();
    }
}
