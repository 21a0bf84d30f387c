// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Log levels, from the most verbose to NONE (nothing logged). */
public enum LogLevel {
    DEBUG, VERBOSE, INFO, WARNING, ERROR, NONE
}
