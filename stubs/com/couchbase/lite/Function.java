// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.Locale;

/** Scalar functions. */
public final class Function {
    private Function() { }

    public static Expression lower(Expression expression) {
        return new Expression.Op(a -> {
            if (a[0] == Values.MISSING) return a[0];
            return a[0] instanceof String ? ((String) a[0]).toLowerCase(Locale.ROOT) : null;
        }, expression);
    }
}
