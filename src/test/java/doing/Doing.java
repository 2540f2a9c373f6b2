package doing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Server;
import ui.activity.TasksListActivity;
import ui.fragments.TasksFragment;

/** Steps of doing a mission, as a user takes them, for the tests of this package. */
final class Doing {
    /** A phone screen tall enough for every task page. */
    static final String PHONE = "w411dp-h891dp-xxhdpi";

    private Doing() {
    }

    /** The demo user signed in, on the main screen, with the permissions a user grants when asked. */
    static Activity signIn() throws Exception {
        App.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return App.signIn(App.EMAIL, App.PASSWORD);
    }

    /** The demo user's account on the server. */
    static JsonObject account() throws Exception {
        return Server.shared().getApi().account(App.EMAIL);
    }

    /** The demo user's mission on the server for this seed mission, or null. */
    static JsonObject userMission(String missionId) throws Exception {
        JsonObject found = null;
        for (JsonElement mission : account().getAsJsonArray("missions")) {
            if (mission.getAsJsonObject().get("mission_id").getAsString().equals(missionId)) {
                found = mission.getAsJsonObject();
            }
        }
        return found;
    }

    /** App.settle(), also waiting for the app's own threads (database, scripts) and short delays. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            App.settle();
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        App.settle();
    }

    /** A tap on an enabled view. */
    static void tap(View view) throws InterruptedException {
        assertTrue(view + " is enabled", view.isEnabled());
        view.performClick();
        settle();
    }

    /** Clicks the row of the recycler view (laid out in a phone-sized frame) whose text view shows text. */
    static void clickRow(RecyclerView list, int textId, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView shown = row.findViewById(textId);
            if (shown != null && shown.getText().toString().equals(text)) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** From the mission list of the main screen to the mission's details. */
    static Activity details(Activity main, String missionName) throws Exception {
        clickRow((RecyclerView) main.findViewById(R.id.lvMissions), R.id.tvMissionName, missionName);
        return App.next(main);
    }

    /** The screen that activity started last, opened, or null. */
    static Activity opened(Activity activity) throws Exception {
        settle();
        Activity next = App.next(activity);
        settle();
        return next;
    }

    /** Start on the details screen; the tasks screen it opens, or null. */
    static TasksListActivity start(Activity details) throws Exception {
        App.click(details, R.id.btnStartMission);
        return (TasksListActivity) opened(details);
    }

    /** Types the digits on the PIN dialog on screen. */
    static void pin(String digits) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (char digit : digits.toCharArray()) {
            tap(find(dialog.getWindow().getDecorView(), String.valueOf(digit)));
        }
    }

    /** The button under root showing this text. */
    static Button find(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the task with this question in the tasks list; returns its page. */
    static Fragment task(TasksListActivity tasks, String question) throws Exception {
        clickRow((RecyclerView) tasks.findViewById(R.id.rvTasks), R.id.tvTaskName, question);
        return page(tasks);
    }

    /** The screen that activity started for a result answers, as a device's camera, recorder or picker would. */
    static void answer(Activity activity, Intent started, int resultCode, Intent data) throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        shadowOf(activity).receiveResult(started, resultCode, data);
        instrumentation.callActivityOnResume(activity);
        settle();
    }

    /** The task page on screen. */
    static Fragment page(TasksListActivity tasks) throws InterruptedException {
        settle();
        for (Fragment fragment : tasks.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TasksFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page != null && page.isMenuVisible()) {
                        return page;
                    }
                }
            }
        }
        return null;
    }
}
