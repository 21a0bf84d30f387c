// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A status change of a replicator. */
public final class ReplicatorChange {
    private final Replicator replicator;
    private final AbstractReplicator.Status status;

    ReplicatorChange(Replicator replicator, AbstractReplicator.Status status) {
        this.replicator = replicator;
        this.status = status;
    }

    public Replicator getReplicator() {
        return replicator;
    }

    public AbstractReplicator.Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ReplicatorChange{" + status + "}";
    }
}
