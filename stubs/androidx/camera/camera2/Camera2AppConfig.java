/*
 * Stand-in written for this project, for Camera2AppConfig of the CameraX 1.0.0-alpha API
 * (androidx.camera:camera-camera2), which is not served here. create() gives a configuration that
 * CameraX.init (also a stand-in) accepts.
 */
package androidx.camera.camera2;

import android.content.Context;

import androidx.camera.core.AppConfig;

public final class Camera2AppConfig {

    private Camera2AppConfig() {
    }

    public static AppConfig create(Context context) {
        return new AppConfig("camera2");
    }
}
