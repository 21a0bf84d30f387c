// Replacement of Couchbase Lite written for this project (not the original library).
// Query expressions are evaluated in Java over each document (N1QL-like MISSING/NULL handling).
package com.couchbase.lite;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A query expression. */
public abstract class Expression {

    /** What an expression is evaluated against: one document and the bound array variables. */
    static final class Ctx {
        final Store.Doc doc;
        final Map<String, Object> vars = new HashMap<>();

        Ctx(Store.Doc doc) {
            this.doc = doc;
        }
    }

    /** An operator over the values of its operands. */
    interface Fn {
        Object apply(Object[] args);
    }

    static final class Op extends Expression {
        private final Fn fn;
        private final List<Expression> operands;

        Op(Fn fn, Expression... operands) {
            this.fn = fn;
            this.operands = Arrays.asList(operands);
        }

        @Override
        Object eval(Ctx ctx) {
            Object[] args = new Object[operands.size()];
            for (int i = 0; i < args.length; i++) args[i] = operands.get(i).eval(ctx);
            return fn.apply(args);
        }

        @Override
        List<Expression> children() {
            return operands;
        }
    }

    static final class Literal extends Expression {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        @Override
        Object eval(Ctx ctx) {
            return value;
        }
    }

    Expression() { }

    abstract Object eval(Ctx ctx);

    List<Expression> children() {
        return Collections.emptyList();
    }

    /** Column name when selected without an alias; null gives a "$n" name. */
    String columnName() {
        return null;
    }

    /** True if Meta.deleted occurs anywhere in this expression (then tombstones are queried too). */
    boolean refersToDeleted() {
        if (this == Meta.deleted) return true;
        for (Expression e : children()) if (e.refersToDeleted()) return true;
        return false;
    }

    // ---- values ----

    public static PropertyExpression property(String property) {
        return new PropertyExpression(property);
    }

    public static Expression string(String value) {
        return new Literal(value);
    }

    public static Expression intValue(int value) {
        return new Literal((long) value);
    }

    public static Expression booleanValue(boolean value) {
        return new Literal(value);
    }

    // ---- operators ----

    private static boolean absent(Object v) {
        return v == null || v == Values.MISSING;
    }

    /** MISSING if any operand is MISSING, else NULL if any is NULL, else null (meaning: go on). */
    private static Object propagate(Object a, Object b) {
        if (a == Values.MISSING || b == Values.MISSING) return Values.MISSING;
        if (a == null || b == null) return Values.NULL_RESULT;
        return null;
    }

    private static Object compare(Object a, Object b, int wantSign, boolean orEqual) {
        Object p = propagate(a, b);
        if (p != null) return p == Values.NULL_RESULT ? null : p;
        int c = Values.compare(a, b);
        return (orEqual && c == 0) || Integer.signum(c) == wantSign;
    }

    public Expression and(Expression expression) {
        return new Op(a -> Values.truthy(a[0]) && Values.truthy(a[1]), this, expression);
    }

    public Expression or(Expression expression) {
        return new Op(a -> Values.truthy(a[0]) || Values.truthy(a[1]), this, expression);
    }

    public Expression equalTo(Expression expression) {
        return new Op(a -> {
            Object p = propagate(a[0], a[1]);
            if (p != null) return p == Values.NULL_RESULT ? null : p;
            return Values.equal(a[0], a[1]);
        }, this, expression);
    }

    public Expression lessThan(Expression expression) {
        return new Op(a -> compare(a[0], a[1], -1, false), this, expression);
    }

    public Expression greaterThanOrEqualTo(Expression expression) {
        return new Op(a -> compare(a[0], a[1], 1, true), this, expression);
    }

    public Expression like(Expression expression) {
        return new Op(a -> {
            Object p = propagate(a[0], a[1]);
            if (p != null) return p == Values.NULL_RESULT ? null : p;
            if (!(a[0] instanceof String) || !(a[1] instanceof String)) return null;
            return Values.like((String) a[0], (String) a[1]);
        }, this, expression);
    }

    public Expression in(Expression... expressions) {
        Expression[] all = new Expression[expressions.length + 1];
        all[0] = this;
        System.arraycopy(expressions, 0, all, 1, expressions.length);
        return new Op(a -> {
            if (absent(a[0])) return a[0];
            for (int i = 1; i < a.length; i++) if (Values.equal(a[0], a[i])) return true;
            return false;
        }, all);
    }

    public Expression isNullOrMissing() {
        return new Op(a -> absent(a[0]), this);
    }

    public Expression notNullOrMissing() {
        return new Op(a -> !absent(a[0]), this);
    }
}
