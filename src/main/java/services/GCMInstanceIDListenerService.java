package services;

import com.freshdesk.hotline.Hotline;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import solnovel.utils.Utils;

import utils.CoreUtils;

/**
 * Is used to get {@link com.google.firebase.iid.FirebaseInstanceId} any time when new token is generated.
 */
public class GCMInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Runs whenever Firebase issues a new token. The new value goes to the Hotline SDK, and then
     * the app's own device registration is run again.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        CoreUtils.printLog("GCMInstanceIDListener", "Refreshed token: " + refreshedToken);
        Hotline.getInstance(this).updateGcmRegistrationToken(refreshedToken);
        Utils.registerGCMDevice(getApplicationContext());
    }
}
