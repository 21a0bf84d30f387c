// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** New results of a live query. */
public final class QueryChange {
    private final ResultSet results;

    QueryChange(ResultSet results) {
        this.results = results;
    }

    public ResultSet getResults() {
        return results;
    }
}
