// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Document metadata expressions. */
public final class Meta {
    private Meta() { }

    /** The document id. */
    public static final MetaExpression id = new MetaExpression("id");

    /** True for deleted documents; a query that uses it also sees deleted documents. */
    public static final MetaExpression deleted = new MetaExpression("deleted");
}
