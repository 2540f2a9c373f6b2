// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID, retired):
// a service told when the instance ID token changes. No Firebase runs in this build; an intent
// with the action Firebase sends (the service's intent filter in the manifest) calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** The action of the intent with which Firebase announces a new token. */
    public static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when a new token has been issued; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
