// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, retired). No
// Firebase runs in this build: the token is the one Firebase's side issued through setToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The instance ID token, or null while none has been issued. */
    public String getToken() {
        return token;
    }

    /**
     * Firebase's side: issues a new token, which Firebase then announces to the app's
     * FirebaseInstanceIdService with the action FirebaseInstanceIdService.TOKEN_REFRESH.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
