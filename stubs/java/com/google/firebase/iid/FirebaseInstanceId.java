// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, retired). No
// Firebase runs in this build, so no token exists.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The instance ID token, or null while none has been issued (always, in this build). */
    public String getToken() {
        return null;
    }
}
