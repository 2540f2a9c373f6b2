// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID, retired):
// a service told when the instance ID token changes. No Firebase runs in this build, so no token
// is issued and onTokenRefresh is not called.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when a new token has been issued; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
