/*
 * Stand-in written for this project, for InstanceIdResult of Firebase Instance ID
 * (com.google.firebase:firebase-iid; see FirebaseInstanceId): the token of this installation.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
