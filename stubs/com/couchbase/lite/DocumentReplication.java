// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.List;

/** A batch of documents a replicator pushed or pulled. */
public final class DocumentReplication {
    private final boolean push;
    private final List<ReplicatedDocument> documents;

    DocumentReplication(boolean push, List<ReplicatedDocument> documents) {
        this.push = push;
        this.documents = documents;
    }

    public boolean isPush() {
        return push;
    }

    public List<ReplicatedDocument> getDocuments() {
        return documents;
    }
}
