// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row of a query: values by column name (alias, property name, "id", or the database name for all()). */
public final class Result {
    private final List<String> columns;
    private final Object[] values;

    Result(List<String> columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    private Object value(String key) {
        int i = columns.indexOf(key);
        return i < 0 ? Values.MISSING : values[i];
    }

    /** True when the column exists and has a value (possibly null) in this row. */
    public boolean contains(String key) {
        return value(key) != Values.MISSING;
    }

    public int count() {
        return columns.size();
    }

    public List<String> getKeys() {
        return new ArrayList<>(columns);
    }

    public String getString(String key) {
        Object v = value(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean getBoolean(String key) {
        return Values.toBoolean(value(key));
    }

    @SuppressWarnings("unchecked")
    public Dictionary getDictionary(String key) {
        Object v = value(key);
        return v instanceof Map ? new Dictionary((Map<String, Object>) v) : null;
    }

    /** Values in column order; missing values are null. */
    public List<Object> toList() {
        List<Object> out = new ArrayList<>();
        for (Object v : values) out.add(v == Values.MISSING ? null : Values.copy(v));
        return out;
    }

    /** Columns with a value; missing ones are left out. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != Values.MISSING) out.put(columns.get(i), Values.copy(values[i]));
        }
        return out;
    }

    @Override
    public String toString() {
        return "Result" + toMap();
    }
}
