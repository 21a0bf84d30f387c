// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.List;

/** Array functions. */
public final class ArrayFunction {
    private ArrayFunction() { }

    /** True when the array contains the value. */
    public static Expression contains(Expression expression, Expression value) {
        return new Expression.Op(a -> {
            if (a[0] == Values.MISSING || a[0] == null) return a[0];
            if (!(a[0] instanceof List)) return null;
            for (Object item : (List<?>) a[0]) if (Values.equal(item, a[1])) return true;
            return false;
        }, expression, value);
    }
}
