package profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import Controllers.UserController;
import solnovel.utils.Utils;
import ui.activity.MainActivity;

/**
 * Helpers of the profile tests: new spotters signed up on the server replacement through its own
 * API, as from other phones (so that each test has a user of its own), reads of what the server
 * holds for the app's signed-in user, the ways into the app (launcher or a link) and the phone's
 * camera.
 */
final class Spotters {
    private Spotters() {
    }

    /**
     * The server replacement, and the app as a new process finds it: no deep link kept in a static
     * by a screen of an earlier test, no FileProvider root cached with an earlier test's data folder.
     */
    static void start() throws Exception {
        App.server();
        Utils.setCurrentDeepLink(null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A request to the server's API as a phone sends it; returns the reply's "message". */
    static JsonObject call(String method, String endPoint, String token, String... params) throws Exception {
        return App.call(method, endPoint, "other-phone", token, params).getAsJsonObject("message");
    }

    /**
     * Signs a new spotter up (with a friend's referral code, or null) and in once, as on another
     * phone (so the app skips its first-sign-in token screen); returns the e-mail.
     */
    static String signUp(String firstName, String referralCode) throws Exception {
        String email = firstName.toLowerCase() + System.nanoTime() + "@solnovel.test";
        call("POST", "sign_up", "", "first_name", firstName, "last_name", "Tester", "email", email,
                "password", App.PASSWORD, "referral_code", referralCode == null ? "" : referralCode);
        token(email);
        return email;
    }

    static String token(String email) throws Exception {
        return call("POST", "sign_in", "", "email", email, "password", App.PASSWORD).get("access_token").getAsString();
    }

    /** What the server holds for the user the app signed in, e.g. mine("me"). */
    static JsonObject mine(String endPoint) throws Exception {
        return call("GET", endPoint, UserController.getUser(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    /** A new spotter signed in to the app from the launcher; returns the main screen. */
    static Activity signedIn() throws Exception {
        start();
        return App.signIn(signUp("Sam", null), App.PASSWORD);
    }

    /** The user taps a SolnoVel link while signed out, then signs in; returns the screen it opens. */
    static Activity signInFromLink(String link, String email) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity login = App.next(App.open(intent));
        App.click(login, R.id.tvEmailAddressText);
        Activity emailLogin = App.next(login);
        App.type(emailLogin, R.id.etEmail, email);
        App.type(emailLogin, R.id.etPassword, App.PASSWORD);
        App.click(emailLogin, R.id.ivLogin);
        return App.next(emailLogin);
    }

    /** Opens the profile from the main screen's "me" icon. */
    static Activity profile(Activity main) throws Exception {
        App.click(main, R.id.ivMe);
        return App.next(main);
    }

    /** The phone takes the photo the app asked for and answers OK. */
    static void takePhoto(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream photo = new FileOutputStream(new File(screen.getFilesDir(), "photos/solnovel.jpeg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        App.settle();
    }
}
