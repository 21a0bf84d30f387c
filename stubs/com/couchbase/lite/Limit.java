// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** LIMIT part of a query. */
public final class Limit extends Query {
    Limit(Query q, Expression limit) {
        super(q.selects, q.from, q.where, q.orderings, limit);
    }
}
