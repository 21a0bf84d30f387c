// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** Credentials a replicator sends. */
public abstract class Authenticator {
    Authenticator() { }
}
