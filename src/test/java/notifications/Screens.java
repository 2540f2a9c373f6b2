package notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.solnovel.App;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import database.DatabaseController;
import server.Server;
import services.NotificationsService;
import utils.Urls;

/** Helpers of the notification tests: links from outside, started screens, waiting for Retrofit. */
final class Screens {
    static final String EMAIL = "inbox@solnovel.test";

    private Screens() {
    }

    /** A solnovel:// link as the system hands it to the app: to the activity the manifest names. */
    static Intent link(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setComponent(new ComponentName(info.packageName, info.name));
    }

    /** The last screen of this class that the app started, or null. */
    static Intent started(Class<? extends Activity> screen) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Runs the app until the condition holds (Retrofit answers on its own threads); 10 s at most. */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            App.settle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app did not get there");
    }

    /** The message box with this text that the app showed, once it has. */
    static AlertDialog alert(String message) throws Exception {
        return await(() -> shown(message).isEmpty() ? null : shown(message).get(0));
    }

    /** The message boxes with this text that the app has shown. */
    static List<AlertDialog> shown(String message) {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /** The NotificationsService that the app asked to start, run as the system runs it; its timer stops with the test. */
    static NotificationsService service() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(NotificationsService.class.getName()));
        NotificationsService service = Robolectric.buildService(NotificationsService.class, intent).create().startCommand(0, 1).get();
        running = service;
        return service;
    }

    static NotificationsService running;

    /** Leaves the app as a new process finds it: no timer of this test's service, no database helper or position kept in statics. */
    static void cleanUp() {
        if (running != null) {
            ((java.util.Timer) ReflectionHelpers.getField(running, "notificationsTimer")).cancel();
            running = null;
        }
        ReflectionHelpers.setStaticField(DatabaseController.class, "instance", null);
        Urls.latitude = "0";
        Urls.longitude = "0";
    }

    /** One GET request to the server as the signed-in user of the app. */
    static JsonObject get(String endPoint, String token, int start) throws Exception {
        Server.Request request = new Server.Request();
        request.method = "GET";
        request.endPoint = endPoint;
        request.id = "0";
        request.accessToken = token;
        request.start = start;
        return Server.shared().getApi().handle(request);
    }
}
