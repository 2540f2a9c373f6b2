package clubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import org.robolectric.shadows.ShadowDialog;

/** What the clubs and settings tests share: screens reached as the user reaches them, and the server's answers. */
final class Screen {
    private Screen() {
    }

    private static int users;
    /** The e-mail address of the user signIn() made last. */
    static String email;

    /**
     * Signs in as a user of its own, made on the server beforehand, so that what other tests
     * change on the server (they share it) does not meet this one.
     */
    static Activity signIn() throws Exception {
        email = "clubs" + (++users) + "@solnovel.test";
        App.newUser(email, "Club", "Member");
        return App.signIn(email, App.PASSWORD);
    }

    /** Signs in and opens the clubs tab; returns its list. */
    static RecyclerView clubsTab() throws Exception {
        Activity main = signIn();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        App.settle();
        return main.findViewById(R.id.rvClubs);
    }

    /** Signs in and opens Settings from the profile screen. */
    static Activity settings() throws Exception {
        return openSettings(signIn());
    }

    static Activity openSettings(Activity main) throws Exception {
        App.click(main, R.id.ivMe);
        Activity me = App.next(main);
        App.click(me, R.id.ivSettings);
        return App.next(me);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        App.settle();
    }

    /** The user's pull on the screen's refresh layout; returns the layout. */
    static SwipeRefreshLayout pull(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.swipeRefreshLayout);
        App.pull(layout);
        return layout;
    }

    /** The dialog of this class shown last. */
    static Dialog shown(Class<? extends Dialog> type) {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = type.isInstance(dialog) ? dialog : last;
        }
        return last;
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Hands the result of {@code callee}, which {@code caller} started for a result, back to the caller. */
    static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        App.settle();
    }

    /** The server's own answer to a GET of the signed-in user (its state, not the screen's). */
    static JsonObject server(String endPoint, String id) throws Exception {
        return App.ask("GET", endPoint + "/" + id);
    }

    /** Whether the server lets this user sign in with this password. */
    static boolean signsIn(String password) throws Exception {
        return "success".equals(App.ask("POST", "sign_in", "email", email, "password", password).get("result").getAsString());
    }

    /** A change the signed-in user made on the server before (e.g. on another phone). */
    static void post(String endPoint, String... params) throws Exception {
        App.ask("POST", endPoint, params);
    }
}
