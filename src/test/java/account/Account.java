package account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import Controllers.DeviceController;
import Controllers.UserController;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ui.fragments.LoginFragment;

/**
 * Helpers of the account tests: the views of one page of a screen, the dialog on top, and the
 * server's own API for what a test sets up or reads back.
 */
final class Account {
    private static int count;

    private Account() {
    }

    /** A new e-mail address for each call, as the server's state lasts across tests. */
    static String newEmail() {
        return "user" + System.nanoTime() + "." + (++count) + "@solnovel.test";
    }

    /** The e-mail sign-in screen, opened from the launcher as a user opens it. */
    static Activity emailScreen() throws Exception {
        Activity login = App.next(App.launch());
        App.click(login, R.id.tvEmailAddressText);
        return App.next(login);
    }

    /** Signs in on the e-mail sign-in screen; gives the screen that opens, or null. */
    static Activity signIn(Activity screen, String email, String password) throws Exception {
        View page = page(screen, LoginFragment.class);
        type(page, R.id.etEmail, email);
        type(page, R.id.etPassword, password);
        click(page, R.id.ivLogin);
        return App.next(screen);
    }

    /** The phone as a new device of its own: its id, the country of its SIM, location allowed. */
    static void device(String simCountry) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The view of the page (fragment) of the given class that the screen shows. */
    static View page(Activity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (page.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not on the screen");
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        App.settle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the dialog on top. */
    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE / _NEGATIVE) of the dialog on top. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        App.settle();
    }

    /** The window (a dialog or a view added to the window manager) that holds the view with this id. */
    static View window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name).findViewById(id) != null) {
                return windows.getRootView(name);
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    /** A new account made on the server (as sign-up makes it), signed in on no device yet. */
    static String signUp(String password) throws Exception {
        String email = newEmail();
        App.call("POST", "sign_up", "0", "0", "first_name", "Sara", "last_name", "Ali", "email", email, "password", password);
        return email;
    }

    /** The api key the server gave this device. */
    static String apiKey() {
        return DeviceController.getRegisterDeviceData(RuntimeEnvironment.getApplication()).getApiKey();
    }

    /** The access token of the signed-in user the app keeps. */
    static String accessToken() {
        return UserController.getUser(RuntimeEnvironment.getApplication()).getAccessToken();
    }

    static boolean success(JsonObject reply) {
        return "success".equals(reply.get("result").getAsString());
    }
}
