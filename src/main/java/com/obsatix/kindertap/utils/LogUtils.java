/*
 * Wraps android.util.Log at five levels (info, error, debug, verbose, warn). Each wrapper passes
 * its tag and message through only while App.isLogEnabled() returns true, and otherwise drops the
 * call without logging anything.
 */
package com.obsatix.kindertap.utils;

import android.util.Log;

import com.obsatix.kindertap.configurations.App;

public class LogUtils {

    public static void i(String key, String value) {
        if (App.isLogEnabled())
            Log.i(key, value);
    }

    public static void e(String key, String value) {
        if (App.isLogEnabled())
            Log.e(key, value);
    }

    public static void d(String key, String value) {
        if (App.isLogEnabled())
            Log.d(key, value);
    }

    public static void v(String key, String value) {
        if (App.isLogEnabled())
            Log.v(key, value);
    }

    public static void w(String key, String value) {
        if (App.isLogEnabled())
            Log.w(key, value);
    }

}
