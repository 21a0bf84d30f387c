// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** ORDER BY part of a query. */
public final class OrderBy extends Query {
    OrderBy(Query q, Ordering[] orderings) {
        super(q.selects, q.from, q.where, orderings, null);
    }
}
