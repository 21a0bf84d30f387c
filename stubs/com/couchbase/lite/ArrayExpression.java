// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Array quantifiers: ANY variable IN array SATISFIES condition. */
public final class ArrayExpression {
    private ArrayExpression() { }

    public static ArrayExpressionIn any(VariableExpression variable) {
        return new ArrayExpressionIn(variable);
    }

    public static VariableExpression variable(String name) {
        return new VariableExpression(name);
    }
}
