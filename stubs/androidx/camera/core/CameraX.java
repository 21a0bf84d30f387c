/*
 * Stand-in written for this project, for the static CameraX.init of the CameraX 1.0.0-alpha API
 * (androidx.camera:camera-core), which is not served here (1.5+ has no static init). App.onCreate
 * is its only caller and nothing else of CameraX is used, so init only records that it ran; there
 * is no camera on this host.
 */
package androidx.camera.core;

import android.content.Context;
import android.util.Log;

public final class CameraX {

    private static final String TAG = "CameraX";
    private static volatile AppConfig sConfig;

    private CameraX() {
    }

    public static void init(Context context, AppConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        sConfig = config;
        Log.i(TAG, "initialised (stand-in, no camera back end) with " + config.getImplementation());
    }
}
