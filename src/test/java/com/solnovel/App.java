package com.solnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Server;

import Controllers.DeviceController;
import Controllers.UserController;
import solnovel.utils.Utils;

/**
 * Drives the app in tests as a user would: the server replacement on this machine, the launcher,
 * typing and clicks, with the app's AsyncTasks run to the end by settle().
 */
public final class App {
    public static final String EMAIL = "demo@solnovel.test";
    public static final String PASSWORD = "Password1";

    private static PausedExecutorService executor;
    private static Application application;

    private App() {
    }

    /**
     * The server replacement with its state fresh from the seed (one per sandbox; the app is
     * pointed at it before its first request).
     */
    public static Server server() throws Exception {
        Server server = Server.shared();
        if (application != RuntimeEnvironment.getApplication()) {
            // a new test starts the app as a new process does: its process-wide state, the
            // server's state and the AsyncTask queue start anew
            application = RuntimeEnvironment.getApplication();
            server.reset();
            Utils.setCurrentDeepLink(null);
            Utils.setIsLoginRequested(false);
            Utils.setIsGettingMissionList(false);
            Utils.setRequestMissionsList(true);
            Utils.setCurrentActivity(null);
            Utils.setRuleMission(null);
            executor = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(executor);
        }
        return server;
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor != null && executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's pull on a refresh layout, as the layout reports it to its listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    /** The launcher activity that the manifest names, as the phone starts it. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    public static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return activity;
    }

    /** The activity that {@code from} started last, opened; null when it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Signs in with e-mail and password from the launcher; returns the screen it ends on. */
    public static Activity signIn(String email, String password) throws Exception {
        Activity login = next(launch());
        click(login, R.id.tvEmailAddressText);
        Activity emailLogin = next(login);
        type(emailLogin, R.id.etEmail, email);
        type(emailLogin, R.id.etPassword, password);
        click(emailLogin, R.id.ivLogin);
        Activity after = next(emailLogin);
        return after == null ? emailLogin : after;
    }

    /** Types a six-digit code into the code screen's six boxes, a digit each. */
    public static void typeCode(Activity verification, String code) {
        int[] boxes = {R.id.edittext_passcode1, R.id.edittext_passcode2, R.id.edittext_passcode3,
                R.id.edittext_passcode4, R.id.edittext_passcode5, R.id.edittext_passcode6};
        for (int i = 0; i < boxes.length; i++) {
            type(verification, boxes[i], code.substring(i, i + 1));
        }
        settle();
    }

    /**
     * One request to the server ("endPoint" or "endPoint/id") from this api key with this access
     * token, with {@code key, value, ...} form fields; returns the whole reply.
     */
    public static JsonObject call(String method, String endPoint, String apiKey, String token, String... fields) throws Exception {
        Server.Request request = new Server.Request();
        request.method = method;
        request.endPoint = endPoint.split("/")[0];
        request.id = endPoint.contains("/") ? endPoint.split("/")[1] : "0";
        request.apiKey = apiKey;
        request.accessToken = token;
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        return Server.shared().getApi().handle(request);
    }

    /** The same request from the app's device, as the user the app signed in (the server's state, not the screen's). */
    public static JsonObject ask(String method, String endPoint, String... fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return call(method, endPoint, DeviceController.getRegisterDeviceData(app).getApiKey(),
                UserController.getUser(app).getAccessToken(), fields);
    }

    /**
     * A user of its own, made on the server and signed in there once (so that no first-time screen
     * comes up in the app, and what other tests change on the server does not meet it); returns
     * that sign-in's "message".
     */
    public static JsonObject newUser(String email, String firstName, String lastName) throws Exception {
        server();
        JsonObject session = null;
        for (String endPoint : new String[]{"sign_up", "sign_in"}) {
            session = call("POST", endPoint, null, null, "first_name", firstName, "last_name", lastName,
                    "email", email, "password", PASSWORD);
        }
        return session.getAsJsonObject("message");
    }
}
