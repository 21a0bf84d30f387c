// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** The IN part of an ANY expression. */
public final class ArrayExpressionIn {
    private final VariableExpression variable;

    ArrayExpressionIn(VariableExpression variable) {
        this.variable = variable;
    }

    public ArrayExpressionSatisfies in(Expression expression) {
        return new ArrayExpressionSatisfies(variable, expression);
    }
}
