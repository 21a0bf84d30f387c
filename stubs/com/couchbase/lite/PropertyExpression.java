// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A document property, by dotted path ("kid.key"). */
public final class PropertyExpression extends Expression {
    private final String path;

    PropertyExpression(String path) {
        this.path = path;
    }

    @Override
    Object eval(Ctx ctx) {
        return Values.path(ctx.doc.body, path);
    }

    @Override
    String columnName() {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path : path.substring(dot + 1);
    }

    String path() {
        return path;
    }
}
