// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Entry point of the query builder: select(...).from(...).where(...). */
public final class QueryBuilder {
    private QueryBuilder() { }

    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}
