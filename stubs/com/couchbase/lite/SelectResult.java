// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** One column of a query result: a whole document body (all()) or an expression. */
public class SelectResult {
    /** Null for all(): the document body, named after the database. */
    final Expression expression;
    String alias;

    SelectResult(Expression expression) {
        this.expression = expression;
    }

    public static SelectResult all() {
        return new SelectResult(null);
    }

    public static SelectResult.As property(String property) {
        return new As(Expression.property(property));
    }

    public static SelectResult.As expression(Expression expression) {
        return new As(expression);
    }

    /** A column that can be renamed. */
    public static final class As extends SelectResult {
        As(Expression expression) {
            super(expression);
        }

        public As as(String alias) {
            this.alias = alias;
            return this;
        }
    }
}
