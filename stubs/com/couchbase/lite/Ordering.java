// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A sort key of a query. */
public abstract class Ordering {
    final Expression expression;
    boolean ascending = true;

    Ordering(Expression expression) {
        this.expression = expression;
    }

    public static Ordering.SortOrder property(String property) {
        return new SortOrder(Expression.property(property));
    }

    /** A sort key whose direction can be chosen. */
    public static final class SortOrder extends Ordering {
        SortOrder(Expression expression) {
            super(expression);
        }

        public Ordering ascending() {
            this.ascending = true;
            return this;
        }
    }
}
