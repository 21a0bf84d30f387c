// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.Arrays;
import java.util.List;

/** The SATISFIES part of an ANY expression. */
public final class ArrayExpressionSatisfies {
    private final VariableExpression variable;
    private final Expression array;

    ArrayExpressionSatisfies(VariableExpression variable, Expression array) {
        this.variable = variable;
        this.array = array;
    }

    public Expression satisfies(Expression expression) {
        return new Any(variable.variable, array, expression);
    }

    /** True when some element of the array makes the condition true. */
    private static final class Any extends Expression {
        private final String name;
        private final Expression array;
        private final Expression condition;

        Any(String name, Expression array, Expression condition) {
            this.name = name;
            this.array = array;
            this.condition = condition;
        }

        @Override
        Object eval(Ctx ctx) {
            Object arr = array.eval(ctx);
            if (arr == Values.MISSING || arr == null) return arr;
            if (!(arr instanceof List)) return null;
            boolean had = ctx.vars.containsKey(name);
            Object saved = ctx.vars.get(name);
            try {
                for (Object item : (List<?>) arr) {
                    ctx.vars.put(name, item);
                    if (Values.truthy(condition.eval(ctx))) return true;
                }
                return false;
            } finally {
                if (had) ctx.vars.put(name, saved); else ctx.vars.remove(name);
            }
        }

        @Override
        List<Expression> children() {
            return Arrays.asList(array, condition);
        }
    }
}
