// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A read-only document: an id and a JSON body. */
public class Document {
    final String id;
    final Map<String, Object> props;
    /** Sequence of the stored revision this was read from; 0 if never saved. */
    final long sequence;

    Document(String id, Map<String, Object> props, long sequence) {
        this.id = id;
        this.props = props;
        this.sequence = sequence;
    }

    static Document fromStore(Store.Doc d) {
        return new Document(d.id, Values.copyMap(d.body), d.seq);
    }

    public String getId() {
        return id;
    }

    public List<String> getKeys() {
        return new ArrayList<>(props.keySet());
    }

    public String getString(String key) {
        Object v = props.get(key);
        return v instanceof String ? (String) v : null;
    }

    public Map<String, Object> toMap() {
        return Values.copyMap(props);
    }

    public MutableDocument toMutable() {
        return new MutableDocument(id, new LinkedHashMap<>(Values.copyMap(props)), sequence);
    }

    @Override
    public String toString() {
        return "Document{" + id + ", " + props + "}";
    }
}
