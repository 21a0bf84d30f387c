/*
 * Stand-in written for this project, for GoogleAnalytics of Google Analytics for Android
 * (com.google.android.gms:play-services-analytics). The only served version that holds these
 * classes, 8.4.0 (2015), is built against play-services-basement 8.4.0 and cannot run beside the
 * basement 18.x that Firebase needs (its calls into basement's internals no longer resolve), so
 * the members the app calls are written here instead. Nothing is sent anywhere: each hit is
 * written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics sInstance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new GoogleAnalytics(app != null ? app : context);
        }
        return sInstance;
    }

    /**
     * A tracker configured by an XML resource of the tracker format (a resources element whose
     * string "ga_trackingId" names the property).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(readTrackingId(configResId));
    }

    private String readTrackingId(int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Resources.NotFoundException | java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            Log.w(TAG, "Tracker configuration " + configResId + " not readable: " + e);
        }
        return null;
    }
}
