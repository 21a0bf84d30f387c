// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.EnumSet;

/** A document a replicator pushed or pulled. */
public final class ReplicatedDocument {
    private final String id;
    private final EnumSet<DocumentFlag> flags;
    private final CouchbaseLiteException error;

    ReplicatedDocument(String id, EnumSet<DocumentFlag> flags, CouchbaseLiteException error) {
        this.id = id;
        this.flags = flags;
        this.error = error;
    }

    public String getID() {
        return id;
    }

    public EnumSet<DocumentFlag> flags() {
        return flags;
    }

    public CouchbaseLiteException getError() {
        return error;
    }
}
