// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/** Identifies a registered listener; calls go to its executor, or to the main thread without one. */
public final class ListenerToken {
    final Executor executor;
    final Object listener;
    volatile boolean removed;
    /** Last rows delivered (live queries only). */
    Object last;

    ListenerToken(Executor executor, Object listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void post(Runnable r) {
        Runnable guarded = () -> {
            if (!removed) r.run();
        };
        if (executor != null) {
            try {
                executor.execute(guarded);
            } catch (RejectedExecutionException e) {
                Log.log(LogLevel.WARNING, LogDomain.ALL, "listener executor rejected a call: " + e);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(guarded);
        }
    }
}
