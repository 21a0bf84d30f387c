// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A document being edited; saved with Database.save. Dates are stored as ISO-8601 strings. */
public final class MutableDocument extends Document {

    public MutableDocument(String id) {
        this(id == null ? UUID.randomUUID().toString() : id, new LinkedHashMap<>(), 0);
    }

    MutableDocument(String id, Map<String, Object> props, long sequence) {
        super(id, props, sequence);
    }

    public MutableDocument setString(String key, String value) {
        props.put(key, value);
        return this;
    }

    public MutableDocument setValue(String key, Object value) {
        props.put(key, Values.fromUser(value));
        return this;
    }

    public MutableDocument remove(String key) {
        props.remove(key);
        return this;
    }

    @Override
    public MutableDocument toMutable() {
        return this;
    }
}
