/*
 * Small replacement written for this project, for mobile-ffmpeg's Config class (not served here).
 * It keeps the console output of the last FFmpeg.execute (the replacement that runs the host's
 * ffmpeg program) and logs it on request.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public final class Config {

    private static final String TAG = "mobile-ffmpeg";
    /** Logcat drops the tail of very long lines, so the output is logged in pieces of this size. */
    private static final int LOG_CHUNK = 4000;

    private static volatile String sLastCommandOutput = "";

    private Config() {
    }

    static void setLastCommandOutput(String output) {
        sLastCommandOutput = output == null ? "" : output;
    }

    /** Logs the output of the last executed command with the given priority (Log.INFO, …). */
    public static void printLastCommandOutput(int logPriority) {
        String output = sLastCommandOutput;
        if (output.isEmpty()) {
            Log.println(logPriority, TAG, "");
            return;
        }
        for (int start = 0; start < output.length(); start += LOG_CHUNK) {
            Log.println(logPriority, TAG, output.substring(start, Math.min(output.length(), start + LOG_CHUNK)));
        }
    }
}
