/*
 * Stand-in written for this project, for FirebaseInstanceId of Firebase Instance ID
 * (com.google.firebase:firebase-iid), Google's push service: its token is handed out by Google Play
 * services, which can't be had here. This is a plain stand-in, with only the members the app calls:
 * the token is made once per installation and kept in a file of the app's files dir;
 * deleteInstanceId() drops it, and the next getInstanceId() makes a new one. No push is received.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final String TOKEN_FILE = "push_token";

    private final File file;

    private FirebaseInstanceId(File file) {
        this.file = file;
    }

    /**
     * The instance of the running application (taken from the process rather than from FirebaseApp,
     * whose default instance keeps the first application it was given).
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(new File(ActivityThread.currentApplication().getFilesDir(), TOKEN_FILE));
    }

    /** The kept token, made and kept first when there is none. */
    public Task<InstanceIdResult> getInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            try {
                if (!file.exists()) {
                    Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                return Tasks.forResult(new InstanceIdResult(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Drops the kept token; blocking, as the app calls it off the main thread. */
    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            Files.deleteIfExists(file.toPath());
        }
    }
}
