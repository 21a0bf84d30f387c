// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

/** A session cookie: every replicator request sends "Cookie: cookieName=sessionId". */
public final class SessionAuthenticator extends Authenticator {
    private final String sessionId;
    private final String cookieName;

    public SessionAuthenticator(String sessionId, String cookieName) {
        if (sessionId == null) throw new IllegalArgumentException("sessionId cannot be null");
        this.sessionId = sessionId;
        this.cookieName = cookieName != null ? cookieName : "SyncGatewaySession";
    }

    String cookieHeader() {
        return cookieName + "=" + sessionId;
    }
}
