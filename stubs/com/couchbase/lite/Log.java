// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Log configuration, reached through Database.log. Messages go only to the custom logger, if any. */
public final class Log {
    private static volatile Logger custom;

    Log() { }

    public void setCustom(Logger logger) {
        custom = logger;
    }

    static void log(LogLevel level, LogDomain domain, String message) {
        Logger l = custom;
        if (l == null || l.getLevel() == null || level.ordinal() < l.getLevel().ordinal()) return;
        try {
            l.log(level, domain, message);
        } catch (RuntimeException ignored) {
            // a failing logger must not break the database
        }
    }
}
