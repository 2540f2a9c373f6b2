/*
 * Robolectric tests of social sign-in: each test clicks the Facebook, Google or Twitter control on
 * the activity that openLogin prepares, sets up whatever replies it needs, and checks what the app
 * shows or stores. Replies reach the app through Hosts, the Edges shadows, the static
 * Plus.currentPerson and the activity-result shadow. The three passing sign-ins end by checking
 * that a MainActivity was started and by reading the account back with Hosts.ask("me"). The Google
 * and Twitter ones must click tvSkip once it appears before MainActivity is expected.
 */
package social;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import Controllers.TwitterController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ui.activity.MainActivity;

/**
 * The three Edges shadows apply to every test here; signInWithGoogle hands its token to them
 * through the static Edges.googleToken.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Edges.GraphConnection.class, Edges.Gallery.class, Edges.GoogleToken.class})
public class SocialSignInTest {
    // Replaced before each test, so no test sees screens or results left by another.
    private Activity login;

    // Runs before every test in this order, and login is the activity App.next returns after
    // App.launch.
    @Before
    public void openLogin() throws Exception {
        Hosts.start();
        App.server();
        login = App.next(App.launch());
    }

    @Test
    public void facebookSignInOpensTheMainScreen() throws Exception {
        // The canned reply is registered before the click, so it is in place for the whole
        // sign-in; its "name" is the value the last assertion reads back.
        Hosts.answer("GET /v3.2/me", "{\"id\":\"10001\",\"name\":\"Faisal Social\",\"email\":\"fb.user@solnovel.test\"}");
        App.click(login, R.id.tvFBLogin);
        Hosts.facebookSignIn(login, "10001");
        // started(...) must yield a MainActivity; comparing classes fails if any other activity
        // was started.
        assertEquals(MainActivity.class, Hosts.started(login, MainActivity.class).getClass());
        assertEquals("Faisal Social", Hosts.ask("me").get("name").getAsString());
    }

    @Test
    public void googleSignInMakesAnAccountForTheGoogleUser() throws Exception {
        // A non-null token, unlike the test below, which passes null and expects the "no token"
        // toast instead.
        signInWithGoogle("ya29.G1");
        // tvSkip appears only after the sign-in is handled, so the test waits for it; calling
        // performClick before that would find no view.
        Hosts.until(() -> Hosts.view(R.id.tvSkip) != null);
        Hosts.view(R.id.tvSkip).performClick();
        assertEquals(MainActivity.class, Hosts.started(login, MainActivity.class).getClass());
        JsonObject me = Hosts.ask("me");
        assertEquals("Nadia Google", me.get("name").getAsString());
        // GooglePerson.getUrl gives ...photo.jpg?sz=50, so this expects the stored picture to be
        // that URL with sz=50 turned into sz=250.
        assertEquals("https://example.com/photo.jpg?sz=250", me.get("picture").getAsString());
    }

    @Test
    public void aGoogleTokenThatCannotBeHadIsTold() throws Exception {
        signInWithGoogle(null);
        Hosts.until(() -> "no token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTwitterSignInPageThatCannotBeHadIsTold() throws Exception {
        // Clears any Twitter session through the controller first; no twitterAnswers are set up
        // here, and the test passes once a toast mentioning 404 is shown.
        TwitterController.getInstance(login).logout();
        App.click(login, R.id.tvTwitter);
        Hosts.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("404"));
    }

    /** Google's account picker answers the sign-in with the account; Play services hands out the token. */
    private void signInWithGoogle(String token) throws Exception {
        // The click must start an activity for result with request code 2000; that same request is
        // answered below.
        App.click(login, R.id.tvGoogle);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2000, signIn.requestCode);
        // The person and the token are set before the result is delivered, so both are in place
        // when the app handles it.
        Plus.currentPerson = new GooglePerson("g-40001", "Nadia Google");
        Edges.googleToken = token;
        // The account's id matches the person's "g-40001" and travels in the "googleSignInAccount"
        // extra of the result intent.
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g-40001\","
                + "\"email\":\"nadia.g@solnovel.test\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g1\","
                + "\"grantedScopes\":[\"email\"]}"));
        // Delivers RESULT_OK with the account to login, as the answer to the intent its click
        // started.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, account);
    }

    @Test
    public void twitterSignInMakesAnAccountForTheTwitterUser() throws Exception {
        // The id 30001 and name nadia_tw are what the last two assertions expect, the id read back
        // as the string "30001".
        Hosts.twitterAnswers(30001, "nadia_tw");
        App.click(login, R.id.tvTwitter);
        // Fetched before twitterSignIn, so the URL assertion reads the page this WebView loaded.
        WebView page = Hosts.view(R.id.webView);
        Hosts.twitterSignIn();
        // The page must come from Hosts.base() with request token RT1, e.g. base +
        // "twitter/oauth/authenticate?oauth_token=RT1".
        assertEquals(Hosts.base() + "twitter/oauth/authenticate?oauth_token=RT1", shadowOf(page).getLastLoadedUrl());
        Hosts.until(() -> Hosts.view(R.id.tvSkip) != null);
        Hosts.view(R.id.tvSkip).performClick();
        assertEquals(MainActivity.class, Hosts.started(login, MainActivity.class).getClass());
        assertEquals("nadia_tw", Hosts.ask("me").get("name").getAsString());
        assertEquals("30001", Hosts.linked("twitter"));
    }

    /** A Google+ profile as the host gives it. */
    public static class GooglePerson implements Person, Person.Image, Person.Name {
        private final String id;
        private final String name;

        public GooglePerson(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return name;
        }

        public int getGender() {
            return 1;
        }

        public String getBirthday() {
            // No birthday is given, so the sign-in has to cope with a null one.
            return null;
        }

        public Image getImage() {
            return this;
        }

        public Name getName() {
            return this;
        }

        public String getUrl() {
            return "https://example.com/photo.jpg?sz=50";
        }

        public String getFormatted() {
            return name;
        }
    }
}
