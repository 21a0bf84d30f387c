// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

/** What a replicator syncs, with whom and how. */
public final class ReplicatorConfiguration {
    /** Directions of replication. */
    public enum ReplicatorType { PUSH_AND_PULL, PUSH, PULL }

    private final Database database;
    private final Endpoint target;
    private ReplicatorType type = ReplicatorType.PUSH_AND_PULL;
    private boolean continuous;
    private List<String> channels;
    private Authenticator authenticator;

    public ReplicatorConfiguration(Database database, Endpoint target) {
        if (database == null || target == null) throw new IllegalArgumentException("database and target cannot be null");
        this.database = database;
        this.target = target;
    }

    public Database getDatabase() {
        return database;
    }

    public ReplicatorConfiguration setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
        return this;
    }

    public ReplicatorConfiguration setChannels(List<String> channels) {
        this.channels = channels == null ? null : new ArrayList<>(channels);
        return this;
    }

    public ReplicatorConfiguration setContinuous(boolean continuous) {
        this.continuous = continuous;
        return this;
    }

    public ReplicatorConfiguration setReplicatorType(ReplicatorType replicatorType) {
        if (replicatorType == null) throw new IllegalArgumentException("type cannot be null");
        this.type = replicatorType;
        return this;
    }

    /**
     * These getters are package-private, and the type getter is named getType, unlike Couchbase
     * Lite, where getTarget, getReplicatorType, isContinuous, getChannels and getAuthenticator are
     * public.
     */
    Endpoint getTarget() { return target; }
    ReplicatorType getType() { return type; }
    boolean isContinuous() { return continuous; }
    List<String> getChannels() { return channels; }
    Authenticator getAuthenticator() { return authenticator; }
}
