// Replacement of Couchbase Lite written for this project (not the original library).
// Queries run in Java over the documents of the database; live queries re-run after every change.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** A query built with QueryBuilder. Runs once with execute(), or live with addChangeListener. */
public abstract class Query {
    /** Live queries are evaluated here, one at a time, then delivered to each listener's executor. */
    private static final ExecutorService LIVE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cbl-live-query");
        t.setDaemon(true);
        return t;
    });

    final SelectResult[] selects;
    final DataSource from;
    final Expression where;
    final Ordering[] orderings;
    final Expression limit;

    private final List<ListenerToken> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean pending = new AtomicBoolean();
    private Store observed;
    private Store.Observer observer;

    Query(SelectResult[] selects, DataSource from, Expression where, Ordering[] orderings, Expression limit) {
        this.selects = selects == null ? new SelectResult[0] : selects;
        this.from = from;
        this.where = where;
        this.orderings = orderings == null ? new Ordering[0] : orderings;
        this.limit = limit;
    }

    public ResultSet execute() throws CouchbaseLiteException {
        if (from == null) throw new CouchbaseLiteException("Query has no data source", CouchbaseLiteException.DOMAIN, 23);
        Store s = from.database.storeOrNull();
        if (s == null) throw new CouchbaseLiteException("Database " + from.database.getName() + " is closed", CouchbaseLiteException.DOMAIN, 17);
        try {
            return new ResultSet(columns(), run(s));
        } catch (IllegalStateException e) {
            throw new CouchbaseLiteException(e.getMessage(), e, CouchbaseLiteException.DOMAIN, 17);
        }
    }

    public ListenerToken addChangeListener(QueryChangeListener listener) {
        return addChangeListener(null, listener);
    }

    /** Results are delivered at once and again whenever they change; null executor = main thread. */
    public ListenerToken addChangeListener(Executor executor, QueryChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener cannot be null");
        ListenerToken token = new ListenerToken(executor, listener);
        synchronized (this) {
            listeners.add(token);
            if (observer == null && from != null) {
                observed = from.database.storeOrNull();
                if (observed != null) {
                    observer = local -> scheduleRefresh();
                    observed.addObserver(observer);
                }
            }
        }
        scheduleRefresh();
        return token;
    }

    public void removeChangeListener(ListenerToken token) {
        if (token == null) return;
        token.removed = true;
        synchronized (this) {
            listeners.remove(token);
            if (listeners.isEmpty() && observer != null) {
                observed.removeObserver(observer);
                observer = null;
                observed = null;
            }
        }
    }

    private void scheduleRefresh() {
        if (pending.compareAndSet(false, true)) LIVE.execute(this::refresh);
    }

    private void refresh() {
        pending.set(false);
        if (listeners.isEmpty() || from == null) return;
        Store s = from.database.storeOrNull();
        if (s == null) return;
        List<String> cols = columns();
        List<Object[]> rows;
        try {
            rows = run(s);
        } catch (RuntimeException e) {
            Log.log(LogLevel.WARNING, LogDomain.QUERY, "live query failed: " + e);
            return;
        }
        for (ListenerToken t : listeners) {
            if (t.removed || (t.last != null && sameRows(t.last, rows))) continue;
            t.last = rows;
            QueryChangeListener l = (QueryChangeListener) t.listener;
            QueryChange change = new QueryChange(new ResultSet(cols, rows));
            t.post(() -> l.changed(change));
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean sameRows(Object last, List<Object[]> rows) {
        List<Object[]> old = (List<Object[]>) last;
        if (old.size() != rows.size()) return false;
        for (int i = 0; i < rows.size(); i++) {
            Object[] a = old.get(i), b = rows.get(i);
            if (a.length != b.length) return false;
            for (int j = 0; j < a.length; j++) if (!Values.equal(a[j], b[j])) return false;
        }
        return true;
    }

    List<String> columns() {
        List<String> cols = new ArrayList<>();
        for (int i = 0; i < selects.length; i++) {
            SelectResult r = selects[i];
            String name = r.alias;
            if (name == null) name = r.expression == null ? from.database.getName() : r.expression.columnName();
            cols.add(name != null ? name : "$" + (i + 1));
        }
        return cols;
    }

    /** Filters, sorts, limits and projects the documents; each row holds one value per column. */
    List<Object[]> run(Store s) {
        boolean withDeleted = where != null && where.refersToDeleted();
        List<Expression.Ctx> hits = new ArrayList<>();
        for (Store.Doc d : s.snapshot()) {
            if (d.deleted && !withDeleted) continue;
            Expression.Ctx ctx = new Expression.Ctx(d);
            if (where == null || Values.truthy(where.eval(ctx))) hits.add(ctx);
        }
        if (orderings.length > 0) {
            List<Object[]> keyed = new ArrayList<>();
            for (Expression.Ctx c : hits) {
                Object[] k = new Object[orderings.length + 1];
                for (int i = 0; i < orderings.length; i++) k[i] = orderings[i].expression.eval(c);
                k[orderings.length] = c;
                keyed.add(k);
            }
            keyed.sort((a, b) -> {
                for (int i = 0; i < orderings.length; i++) {
                    int c = Values.compare(a[i], b[i]);
                    if (c != 0) return orderings[i].ascending ? c : -c;
                }
                return 0;
            });
            hits.clear();
            for (Object[] k : keyed) hits.add((Expression.Ctx) k[orderings.length]);
        }
        if (limit != null) {
            Object n = limit.eval(new Expression.Ctx(new Store.Doc("", 0, 0, false, true, new LinkedHashMap<>())));
            if (n instanceof Number) {
                int max = (int) Math.max(0, Math.min(Integer.MAX_VALUE, ((Number) n).longValue()));
                if (hits.size() > max) hits = new ArrayList<>(hits.subList(0, max));
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Expression.Ctx c : hits) {
            Object[] row = new Object[selects.length];
            for (int i = 0; i < selects.length; i++) {
                row[i] = selects[i].expression == null ? c.doc.body : selects[i].expression.eval(c);
            }
            rows.add(row);
        }
        return Collections.unmodifiableList(rows);
    }
}
