// Replacement of Couchbase Lite written for this project (not the original library).
// Public side of a replicator: status, listeners, start/stop. The HTTP work is in HttpSync.
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** Base of Replicator: keeps the status and tells listeners about every change of it. */
public abstract class AbstractReplicator {

    /** What a replicator is doing. */
    public enum ActivityLevel { STOPPED, OFFLINE, CONNECTING, IDLE, BUSY }

    /** A snapshot of a replicator's state. */
    public static final class Status {
        private final ActivityLevel activityLevel;
        private final long completed;
        private final long total;
        private final CouchbaseLiteException error;

        Status(ActivityLevel activityLevel, long completed, long total, CouchbaseLiteException error) {
            this.activityLevel = activityLevel;
            this.completed = completed;
            this.total = total;
            this.error = error;
        }

        public ActivityLevel getActivityLevel() {
            return activityLevel;
        }

        public CouchbaseLiteException getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Status{activityLevel=" + activityLevel + ", progress=Progress{completed=" + completed
                    + ", total=" + total + "}, error=" + error + "}";
        }
    }

    private final ReplicatorConfiguration config;
    private final List<ListenerToken> listeners = new CopyOnWriteArrayList<>();
    private volatile Status status = new Status(ActivityLevel.STOPPED, 0, 0, null);
    private HttpSync worker;

    AbstractReplicator(ReplicatorConfiguration config) {
        if (config == null) throw new IllegalArgumentException("config cannot be null");
        this.config = config;
    }

    public ReplicatorConfiguration getConfig() {
        return config;
    }

    public Status getStatus() {
        return status;
    }

    /** Status changes are delivered on the executor (the main thread when it is null). */
    public ListenerToken addChangeListener(Executor executor, ReplicatorChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener cannot be null");
        ListenerToken token = new ListenerToken(executor, listener);
        listeners.add(token);
        return token;
    }

    public void removeChangeListener(ListenerToken token) {
        if (token == null) return;
        token.removed = true;
        listeners.remove(token);
    }

    /** Starts replicating on a background (daemon) thread; does nothing while already running. */
    public synchronized void start() {
        if (worker != null && worker.isActive()) return;
        worker = new HttpSync(this, config);
        worker.start();
    }

    /** Stops replicating: the thread ends soon and the STOPPED status is reported. */
    public synchronized void stop() {
        if (worker != null && worker.isActive()) {
            worker.requestStop();
        } else {
            // Already stopped: report the status again so that anyone waiting for STOPPED hears it.
            publish(status);
        }
    }

    /** Called by the worker; changes coming from an old worker are ignored. */
    void updateStatus(HttpSync from, ActivityLevel level, long completed, long total, CouchbaseLiteException error) {
        Status s;
        synchronized (this) {
            if (from != worker) return;
            Status old = status;
            if (old.activityLevel == level && old.error == error && old.completed == completed && old.total == total) return;
            boolean notify = old.activityLevel != level || old.error != error;
            s = new Status(level, completed, total, error);
            status = s;
            if (!notify) return;
        }
        Log.log(LogLevel.INFO, LogDomain.REPLICATOR, config.getDatabase().getName() + ": " + s);
        publish(s);
    }

    private void publish(Status s) {
        ReplicatorChange change = new ReplicatorChange((Replicator) this, s);
        for (ListenerToken t : listeners) {
            ReplicatorChangeListener l = (ReplicatorChangeListener) t.listener;
            t.post(() -> l.changed(change));
        }
    }
}
