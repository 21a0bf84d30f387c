// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.Map;

/** A read-only JSON object (a document body or a nested object in a query result). */
public class Dictionary {
    final Map<String, Object> props;

    Dictionary(Map<String, Object> props) {
        this.props = props;
    }

    public String getString(String key) {
        Object v = props.get(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean getBoolean(String key) {
        return Values.toBoolean(props.get(key));
    }

    public Map<String, Object> toMap() {
        return Values.copyMap(props);
    }

    @Override
    public String toString() {
        return "Dictionary" + props;
    }
}
