// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** One property of a value index. */
public final class ValueIndexItem {
    private final String property;

    private ValueIndexItem(String property) {
        this.property = property;
    }

    public static ValueIndexItem property(String property) {
        return new ValueIndexItem(property);
    }

    @Override
    public String toString() {
        return property;
    }
}
