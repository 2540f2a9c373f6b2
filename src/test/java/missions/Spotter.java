package missions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import Controllers.LocationController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Urls;

/** What the missions tests share: a user of their own, the missions list, and the server's answers. */
final class Spotter {
    private Spotter() {
    }

    private static int users;

    /**
     * Signs in as a user of its own, made on the server beforehand, so that what other tests
     * change on the server (they share it) does not meet this one. Returns the main screen.
     */
    static Activity signIn() throws Exception {
        String email = "spotter" + (++users) + "@solnovel.test";
        App.newUser(email, "Mission", "Spotter");
        return App.signIn(email, App.PASSWORD);
    }

    /** A friend who has SolnoVel already; returns the friend's referral code. */
    static String friend() throws Exception {
        JsonObject session = App.newUser("friend" + (++users) + "@solnovel.test", "Fatima", "Friend");
        return App.call("GET", "mycrowd", null, session.get("access_token").getAsString())
                .getAsJsonObject("message").get("referral_code").getAsString();
    }

    /**
     * The phone is at this place: on the main screen's location prompt the user lets the app use
     * the location, and the app takes its fix from the phone.
     */
    static void locate(Activity main, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // the prompt comes up half a second after the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(dialogWith(R.id.btnNotNow).findViewById(R.id.btnNotNow));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        App.settle();
    }

    /** Forgets the place, which the app keeps for every later request. */
    static void forgetLocation() {
        Urls.latitude = "0";
        Urls.longitude = "0";
        LocationController.getInstance(RuntimeEnvironment.getApplication(), false).setCurrentLocation(null);
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.lvMissions);
    }

    /** The card at this position of the list, scrolled into view. */
    static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        App.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(View view) {
        view.performClick();
        App.settle();
    }

    /** The text of the last toast, plain or in the app's own coloured view. */
    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The dialog on top of those that show this view. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static String dialogText(int id) {
        return ((TextView) dialogWith(id).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lets the app's own threads (image loads, the map's clustering) finish, up to ten seconds. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            App.settle();
        }
    }

    /** The server's own answer to a request of the signed-in user (its state, not the screen's). */
    static JsonObject server(String method, String endPoint, String id) throws Exception {
        return App.ask(method, endPoint + "/" + id).getAsJsonObject("message");
    }
}
