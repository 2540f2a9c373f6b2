/*
 * Checks that coming near a mission makes the app ask whether to see the missions nearby. The test
 * grants fine location, turns nearby notifications on with a distance of 5 through the settings
 * call, and runs NotificationsService; moveTo then feeds GPS fixes through the shadow
 * LocationManager and settles the app. Accepting the box must start NearbyMissionsActivity, and a
 * second fix a short way on must not bring another box.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solnovel.App;
import com.solnovel.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import Controllers.UserController;
import ui.activity.NearbyMissionsActivity;

@RunWith(AppTestRunner.class)
public class NearbyAlertTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void comingNearAMissionAsksToSeeTheMissionsNearby() throws Exception {
        App.server();
        // Granted before the service starts, so its location requests are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String token = UserController.getUser(App.signIn(Screens.EMAIL, App.PASSWORD)).getAccessToken();
        // The trailing strings are key and value pairs of the settings request.
        App.call("POST", "settings", null, token, "op", "nearby_notification", "nearby_notification", "1", "nearby_notification_dist", "5");
        Screens.service();

        moveTo(25.1975, 55.2790);
        // Screens.alert waits up to 10 s for a box with exactly this message.
        AlertDialog alert = Screens.alert("There is a mission near you.");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        // Screens.started drains the recorded starts, so non-null means the positive button
        // started the nearby list.
        assertNotNull(Screens.started(NearbyMissionsActivity.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // fixes closer than the request's 1 s apart are dropped
        moveTo(25.1990, 55.2790); // 170 m on: less than 500 m from where the server was last asked
        // shown counts every box with this text since the test began, so 1 means the second fix
        // brought none.
        assertEquals(1, Screens.shown("There is a mission near you.").size());
    }

    private static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Each fix is stamped with the current time, so the second one is 5 s of looper time after
        // the first.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        App.settle();
    }
}
