/*
 * Stand-in written for this project, for the configuration type of the CameraX 1.0.0-alpha API
 * (androidx.camera:camera-core), which is not served here (only 1.5+, without this API). It only
 * carries the context it was made for; see CameraX.
 */
package androidx.camera.core;

import android.content.Context;

public class AppConfig {

    private final Context context;
    private final String implementation;

    public AppConfig(Context context, String implementation) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.implementation = implementation;
    }

    public Context getContext() {
        return context;
    }

    /** Which camera back end the configuration names, e.g. "camera2". */
    public String getImplementation() {
        return implementation;
    }
}
