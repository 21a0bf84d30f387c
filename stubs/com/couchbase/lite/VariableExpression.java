// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** An array loop variable; "v.a.b" reads path a.b of the element bound to v. */
public final class VariableExpression extends Expression {
    final String variable;
    private final String rest;

    VariableExpression(String name) {
        int dot = name.indexOf('.');
        this.variable = dot < 0 ? name : name.substring(0, dot);
        this.rest = dot < 0 ? "" : name.substring(dot + 1);
    }

    @Override
    Object eval(Ctx ctx) {
        if (!ctx.vars.containsKey(variable)) return Values.MISSING;
        return Values.path(ctx.vars.get(variable), rest);
    }
}
