// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** SELECT part of a query. */
public final class Select extends Query {
    Select(SelectResult[] results) {
        super(results, null, null, null, null);
    }

    public From from(DataSource dataSource) {
        return new From(this, dataSource);
    }
}
