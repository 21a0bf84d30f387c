// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/**
 * Replicates a database with a remote one over plain HTTP (see HttpSync for the protocol):
 * pulls BASE/_changes and pushes BASE/_bulk_docs.
 */
public final class Replicator extends AbstractReplicator {
    public Replicator(ReplicatorConfiguration config) {
        super(config);
    }
}
