/*
 * Checks how sign-in and the signed-in screens react to refusals from the test server: an ended
 * session, a deactivated account, a social account's address, blocked devices and accounts, a
 * coming-soon or unknown country, and an app version below the server's minimum. Each test first
 * sets up the server or device state, often by calling endpoints directly through App.call, then
 * drives the UI and reads the resulting screen, dialog text or stored token. Tests that change
 * server settings put them back in finally blocks.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import Controllers.LocationController;
import server.Server;
import ui.activity.ComingSoonActivity;
import ui.activity.CountryCheckActivity;
import ui.activity.FailedKnowCountryActivity;
import ui.activity.LoginActivity;
import ui.activity.MainActivity;

@RunWith(AppTestRunner.class)
public class ServerErrorsTest {

    @Test
    public void anEndedSessionSignsOutToTheLoginScreen() throws Exception {
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        // Ends the session on the server with the same key and token the app uses, so the app's
        // next request, made when the Me screen opens, finds the session gone.
        App.call("GET", "sign_out", Account.apiKey(), Account.accessToken());
        App.click(main, R.id.ivMe);
        // Two hops are needed: the Me screen opens first, then the refused request moves on to
        // LoginActivity, and the stored access token must be cleared too.
        assertEquals(LoginActivity.class, App.next(App.next(main)).getClass());
        assertNull(Account.accessToken());
    }

    @Test
    public void aDeactivatedAccountComesBackWhenTheUserAgrees() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        // Signs in once over the API to get the access token that the deactivate call needs along
        // with the password.
        String token = App.call("POST", "sign_in", "0", "0", "email", email, "password", "Secret123")
                .getAsJsonObject("message").get("access_token").getAsString();
        App.call("POST", "deactivate", "0", token, "password", "Secret123");

        Activity screen = Account.emailScreen();
        // A null result means sign-in stopped at a dialog instead of opening a screen.
        assertNull(Account.signIn(screen, email, "Secret123"));
        assertEquals("Your account is deactivated. Sign in to reactivate it?", Account.message());
        Account.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class, App.next(screen).getClass());
        // Agreeing to reactivate must leave the account able to sign in over the API again.
        assertTrue(Account.success(App.call("POST", "sign_in", "0", "0", "email", email, "password", "Secret123")));
    }

    @Test
    public void aSocialAccountsEmailOffersItsOwnSignIn() throws Exception {
        App.server();
        assertNull(Account.signIn(Account.emailScreen(), "fb.user@solnovel.test", "Password1"));
        assertEquals("This e-mail belongs to an account that signs in with Facebook. Sign in with it?", Account.message());
    }

    @Test
    public void blockedDevicesAndAccountsAreHeldOnTheCountryScreen() throws Exception {
        App.server();
        Account.device("");
        // Setting ANDROID_ID after Account.device gives the phone the device id the server holds
        // as blocked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
        Activity blocked = Account.signIn(Account.emailScreen(), App.EMAIL, App.PASSWORD);
        assertEquals(CountryCheckActivity.class, blocked.getClass());
        assertEquals("This device is blocked.", Account.text(blocked.findViewById(R.id.tvMessage)));
        // Back must not close the blocked screen, so the user cannot step past it.
        blocked.onBackPressed();
        assertFalse(blocked.isFinishing());

        // Reset through Account.device before the second sign-in, which uses an account the server
        // holds as blocked.
        Account.device("");
        blocked = Account.signIn(Account.emailScreen(), "blocked@solnovel.test", "Password1");
        assertEquals(CountryCheckActivity.class, blocked.getClass());
        assertEquals("Your account is blocked. Please contact SolnoVel support.", Account.text(blocked.findViewById(R.id.tvMessage)));
    }

    @Test
    public void aComingSoonCountryHasItsScreen() throws Exception {
        App.server();
        Account.device("kw");
        Activity screen = Account.emailScreen();
        Activity soon = Account.signIn(screen, App.EMAIL, App.PASSWORD);
        assertEquals(ComingSoonActivity.class, soon.getClass());
        assertEquals("SolnoVel is coming soon to Kuwait.", Account.text(soon.findViewById(R.id.tvMessage)));
        // The e-mail screen must finish once the coming-soon screen opens.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownCountryHasItsScreen() throws Exception {
        Server server = App.server();
        Account.device("fr");
        LocationController.getInstance(RuntimeEnvironment.getApplication(), false).setCurrentLocation(null);
        server.getApi().setDefaultCountry(null);
        try {
            Activity screen = Account.emailScreen();
            // The first sign-in lands on CountryCheckActivity; trying again from the same e-mail
            // screen, with still no country known, gives FailedKnowCountryActivity.
            assertEquals(CountryCheckActivity.class, Account.signIn(screen, App.EMAIL, App.PASSWORD).getClass());
            assertEquals(FailedKnowCountryActivity.class, Account.signIn(screen, App.EMAIL, App.PASSWORD).getClass());
        } finally {
            server.getApi().setDefaultCountry("AE");
        }
    }

    @Test
    public void anOldAppVersionOffersTheStore() throws Exception {
        Server server = App.server();
        Account.device("");
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // An installed versionName of 4.8 below the server minimum of 4.9 makes sign-in stop at
        // the update dialog; the finally block sets the minimum back to 0 so no other test hits
        // it.
        app.versionName = "4.8";
        server.getApi().setMinAppVersion("4.9");
        try {
            Activity screen = Account.emailScreen();
            assertNull(Account.signIn(screen, App.EMAIL, App.PASSWORD));
            assertEquals("A new version of SolnoVel is available. Please update to continue.", Account.message());
            Account.press(AlertDialog.BUTTON_POSITIVE);
            // Pressing update must start a view intent for the app's store page.
            assertEquals("market://details?id=com.solnovel", shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            server.getApi().setMinAppVersion("0");
        }
    }
}
