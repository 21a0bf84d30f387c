/*
 * Stand-in written for this project, for the configuration type of the CameraX 1.0.0-alpha API
 * (androidx.camera:camera-core), which is not served here (only 1.5+, without this API). It only
 * names the camera back end it was made for; see CameraX.
 */
package androidx.camera.core;

public class AppConfig {

    private final String implementation;

    public AppConfig(String implementation) {
        this.implementation = implementation;
    }

    /** Which camera back end the configuration names, e.g. "camera2". */
    public String getImplementation() {
        return implementation;
    }
}
