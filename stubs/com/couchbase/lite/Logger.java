// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A custom log sink installed with Database.log.setCustom. */
public interface Logger {
    LogLevel getLevel();

    void log(LogLevel level, LogDomain domain, String message);
}
