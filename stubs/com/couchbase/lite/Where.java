// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** WHERE part of a query. */
public final class Where extends Query {
    Where(Query q, Expression where) {
        super(q.selects, q.from, where, null, null);
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }

    public Limit limit(Expression limit) {
        return new Limit(this, limit);
    }
}
