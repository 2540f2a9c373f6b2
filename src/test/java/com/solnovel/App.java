package com.solnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Server;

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
}
