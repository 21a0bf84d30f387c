// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** An error reported by the database, a query or a replicator: a domain and a numeric code. */
public class CouchbaseLiteException extends Exception {
    static final String DOMAIN = "CouchbaseLite";

    private final String domain;
    private final int code;

    CouchbaseLiteException(String message, String domain, int code) {
        super(message);
        this.domain = domain;
        this.code = code;
    }

    CouchbaseLiteException(String message, Throwable cause, String domain, int code) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "CouchbaseLiteException{" + domain + "," + code + ",'" + getMessage() + "'}";
    }
}
