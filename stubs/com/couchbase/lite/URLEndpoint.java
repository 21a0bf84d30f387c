// Replacement of Couchbase Lite written for this project (not the original library).
package com.couchbase.lite;

import java.net.URI;

/** A remote database URL: ws:// or wss:// (spoken as http:// or https://); http(s):// is accepted too. */
public final class URLEndpoint implements Endpoint {
    private final URI url;

    public URLEndpoint(URI url) {
        if (url == null) throw new IllegalArgumentException("url cannot be null");
        String scheme = url.getScheme();
        if (scheme == null || !scheme.toLowerCase(java.util.Locale.ROOT).matches("wss?|https?")) {
            throw new IllegalArgumentException("Invalid scheme for URLEndpoint url (" + scheme + "). It must be either 'ws:' or 'wss:'.");
        }
        this.url = url;
    }

    URI getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "URLEndpoint{url=" + url + "}";
    }
}
