// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Document metadata: the id or the deleted flag. */
public final class MetaExpression extends Expression {
    private final String field;

    MetaExpression(String field) {
        this.field = field;
    }

    @Override
    Object eval(Ctx ctx) {
        return "id".equals(field) ? ctx.doc.id : (Object) ctx.doc.deleted;
    }

    @Override
    String columnName() {
        return field;
    }
}
