// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The rows of a query, read once from first to last. */
public final class ResultSet implements Iterable<Result> {
    private final List<String> columns;
    private final List<Object[]> rows;
    private int position;

    ResultSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** The next row, or null after the last one. */
    public synchronized Result next() {
        return position < rows.size() ? new Result(columns, rows.get(position++)) : null;
    }

    /** All rows not read yet. */
    public synchronized List<Result> allResults() {
        List<Result> out = new ArrayList<>();
        Result r;
        while ((r = next()) != null) out.add(r);
        return out;
    }

    @Override
    public Iterator<Result> iterator() {
        return allResults().iterator();
    }
}
