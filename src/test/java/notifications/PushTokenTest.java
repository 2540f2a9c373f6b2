/*
 * Checks what a refreshed push token does. After sign-in the device's push registration is reset
 * on the server, a new token is set in FirebaseInstanceId, and the TOKEN_REFRESH intent is
 * resolved through the manifest to GCMInstanceIDListenerService and then delivered to it. Hotline
 * must then hold the new token, and the server's push state for the device's API key must show a
 * sender id and push on.
 */
package notifications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.freshdesk.hotline.Hotline;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solnovel.App;
import com.solnovel.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import Controllers.DeviceController;
import server.Server;
import services.GCMInstanceIDListenerService;

@RunWith(AppTestRunner.class)
public class PushTokenTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void aNewPushTokenRegistersTheDeviceForPushAgain() throws Exception {
        App.server();
        App.signIn(Screens.EMAIL, App.PASSWORD);
        String apiKey = DeviceController.getRegisterDeviceData(RuntimeEnvironment.getApplication()).getApiKey();
        // Clears the sender id and push status first, so the last assertion can only pass if the
        // refresh registered the device again.
        App.call("POST", "update_device", apiKey, "0", "gcm_sender_id", "none", "push_notification_status", "0");

        FirebaseInstanceId.getInstance().setToken("token-42");
        Intent refresh = new Intent(FirebaseInstanceIdService.TOKEN_REFRESH).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the intent checks that the manifest routes token refreshes to this service,
        // not only that the class works when built directly.
        String service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        assertEquals(GCMInstanceIDListenerService.class.getName(), service);
        Robolectric.buildService(GCMInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        App.settle();

        // The token is held in a private field of Hotline, so it is read by reflection.
        assertEquals("token-42", ReflectionHelpers.getField(Hotline.getInstance(RuntimeEnvironment.getApplication()), "gcmRegistrationToken"));
        assertEquals("YOUR_GCM_SENDER_ID 1", Server.shared().getApi().getPushState(apiKey));
    }
}
