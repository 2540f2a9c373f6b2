/*
 * Drives the country gate of sign-in end to end: each test picks a device country through
 * Account.device, signs in from the e-mail screen and checks which screen the app opens next. Two
 * tests clear both the cached location and the server's default country so the app has to place
 * the phone itself, then feed it a GPS fix through gpsFix. Their finally blocks put the default
 * country back to "AE" so the tests after them keep their usual setup. The last test follows a
 * closed country's notify-me form and reads the stored flag back from the server's country_check
 * endpoint.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import Controllers.LocationController;
import server.Server;
import ui.activity.CountryCheckActivity;
import ui.activity.LoginActivity;
import ui.activity.MainActivity;
import ui.activity.NotAvailableCountryActivity;

@RunWith(AppTestRunner.class)
public class CountryTest {

    /** The GPS fix the phone gets. */
    private static void gpsFix(double latitude, double longitude) {
        // Builds a GPS-provider fix stamped with the current time and hands it to the shadow
        // LocationManager of the test application, so location listeners the app registered
        // receive it; App.settle lets the resulting work run before the caller looks for the next
        // screen.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        App.settle();
    }

    @Test
    public void aDeviceOfUnknownCountryIsPlacedByItsGpsFixAndSignsIn() throws Exception {
        Server server = App.server();
        Account.device("fr");
        // With no cached location and no server default, the app has no country to go by, which is
        // what sends this sign-in to CountryCheckActivity instead of straight to the main screen.
        LocationController.getInstance(RuntimeEnvironment.getApplication(), false).setCurrentLocation(null);
        server.getApi().setDefaultCountry(null);
        try {
            Activity check = Account.signIn(Account.emailScreen(), App.EMAIL, App.PASSWORD);
            assertEquals(CountryCheckActivity.class, check.getClass());
            // The fix arrives while CountryCheckActivity waits; with a placeable fix it moves on
            // to LoginActivity, and the test signs in a second time from there to reach
            // MainActivity.
            gpsFix(25.2048, 55.2708);
            Activity login = App.next(check);
            assertEquals(LoginActivity.class, login.getClass());
            App.click(login, R.id.tvEmailAddressText);
            assertEquals(MainActivity.class, Account.signIn(App.next(login), App.EMAIL, App.PASSWORD).getClass());
        } finally {
            // Runs whether or not the assertions above pass, so the default country the other
            // tests expect is back in place.
            server.getApi().setDefaultCountry("AE");
        }
    }

    @Test
    public void aGpsFixInAClosedCountryLeadsToTheNotAvailableScreen() throws Exception {
        Server server = App.server();
        Account.device("fr");
        LocationController.getInstance(RuntimeEnvironment.getApplication(), false).setCurrentLocation(null);
        server.getApi().setDefaultCountry(null);
        try {
            Activity check = Account.signIn(Account.emailScreen(), App.EMAIL, App.PASSWORD);
            // Unlike the first test, the fix lands in a country the flow treats as closed, so the
            // check screen hands over to NotAvailableCountryActivity.
            gpsFix(24.7136, 46.6753);
            assertEquals(NotAvailableCountryActivity.class, App.next(check).getClass());
        } finally {
            server.getApi().setDefaultCountry("AE");
        }
    }

    @Test
    public void aClosedCountryTakesTheEmailToTellWhenItOpens() throws Exception {
        App.server();
        // The device country is set up front, so the first sign-in already lands on the
        // not-available screen with no GPS step.
        Account.device("sa");
        Activity screen = Account.emailScreen();
        Activity closed = Account.signIn(screen, App.EMAIL, App.PASSWORD);
        assertEquals(NotAvailableCountryActivity.class, closed.getClass());
        assertEquals(screen.getString(R.string.we_will_reach_you_soon), Account.text(closed.findViewById(R.id.tvTellUsEmailMessage)));

        // signing in again: the server refuses the country (430) and asks for an e-mail
        Activity notify = Account.signIn(screen, App.EMAIL, App.PASSWORD);
        String email = Account.newEmail();
        App.type(notify, R.id.etEmail, email);
        App.click(notify, R.id.ivNotifyMe);
        assertEquals("Thank you! We will e-mail " + email + " when SolnoVel opens in your country.",
                Account.text(notify.findViewById(R.id.etNotifyMessage)));
        assertTrue(notify.findViewById(R.id.etNotifyMessage).isShown());
        // Asks the server directly, with the signed-in api key, whether the notify_me request was
        // stored, so the test proves more than the confirmation text.
        assertTrue(App.call("POST", "country_check", Account.apiKey(), "0").getAsJsonObject("message").get("notify_me").getAsBoolean());
    }
}
