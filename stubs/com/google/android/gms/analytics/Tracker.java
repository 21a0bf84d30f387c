/*
 * Stand-in written for this project, for Tracker of Google Analytics for Android
 * (play-services-analytics; see GoogleAnalytics for why it is not the served 8.4.0). send() writes
 * the hit to the log and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.v(GoogleAnalytics.TAG, "hit for " + trackingId + ": " + new TreeMap<>(params));
    }
}
