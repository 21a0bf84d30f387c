// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** FROM part of a query. */
public final class From extends Query {
    From(Query q, DataSource dataSource) {
        super(q.selects, dataSource, null, null, null);
    }

    public Where where(Expression expression) {
        return new Where(this, expression);
    }
}
