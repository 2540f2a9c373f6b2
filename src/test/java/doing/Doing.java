package doing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import Controllers.LocationController;
import Controllers.TasksController;
import database.DatabaseController;
import server.Server;
import utils.Urls;
import ui.activity.TasksListActivity;
import ui.dialogs.SubmitCompletedResultDialog;
import ui.fragments.TasksFragment;

/** Steps of doing a mission, as a user takes them, for the tests of this package. */
public final class Doing {
    /** A phone screen tall enough for every task page. */
    static final String PHONE = "w411dp-h891dp-xxhdpi";

    private Doing() {
    }

    /** The demo user signed in, on the main screen, with the permissions a user grants when asked. */
    static Activity signIn() throws Exception {
        App.server();
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        // the main screen opens with NEW_TASK | CLEAR_TASK: the phone ends the sign-in screens
        for (Stage stage : new Stage[]{Stage.CREATED, Stage.STARTED, Stage.RESUMED, Stage.PAUSED, Stage.STOPPED}) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (screen != main) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
                }
            }
        }
        return main;
    }

    /**
     * What a new process of the app starts without, in this job area: the open database helper
     * (of the last test's files), a GPS fix, a scratch card's result, the mission in progress and
     * the media folders of its storage.
     */
    private static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DatabaseController.class, LocationController.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (String result : new String[]{"isScratched", "scratchMissionId", "submitCompletedResponseData"}) {
            Field field = SubmitCompletedResultDialog.class.getDeclaredField(result);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Urls.latitude = "0";
        Urls.longitude = "0";
        TasksController.setMissionStartDetails(null);
        TasksController.setAnswersPath(null);
        TasksController.setForwardVisibleTask(null);
        TasksController.setMissionStatus(null);
        TasksController.setCurrentSelectedTask(null);
        TasksController.setCurrentMissionId("-1");
        TasksController.setCurrentUserMissionId(null);
        TasksController.getSelectedFilesPaths().clear();
        TasksController.SOLNOVEL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolnoVel/";
        TasksController.SOLNOVEL_TEMP_PHOTO_PATH = TasksController.SOLNOVEL_PATH + TasksController.DUMMY_PHOTO;
        TasksController.SOLNOVEL_TEMP_VIDEO_PATH = TasksController.SOLNOVEL_PATH + TasksController.DUMMY_VIDEO;
        TasksController.SOLNOVEL_VIDEO_PATH = null;
        TasksController.SOLNOVEL_AUDIO_PATH = null;
        TasksController.SOLNOVEL_PHOTO_PATH = null;
        TasksController.SOLNOVEL_SOCIAL_PATH = null;
        TasksController.SOLNOVEL_BARCODE_PATH = null;
    }

    /** An app installed on the phone, that the launcher can open. */
    public static void install(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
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
            if (i == list.getAdapter().getItemCount() - 1) {
                settle(); // the end of a paged list loads the next page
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

    /** The last dialog of this class shown. */
    static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(shown) ? type.cast(shown) : found;
        }
        return found;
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

    /** Taps a view of the task page. */
    static void tap(Fragment page, int id) throws InterruptedException {
        tap(page.getView().findViewById(id));
    }

    /** Saves the task page on screen; returns the page shown next. */
    static Fragment save(TasksListActivity tasks, Fragment page) throws InterruptedException {
        tap(page, R.id.btnSave);
        return page(tasks);
    }

    /** Starts the quick poll, answers its one question with the first genre and submits it. */
    static void submitPoll(Activity main) throws Exception {
        TasksListActivity poll = start(details(main, "Quick poll"));
        Fragment page = task(poll, "Which movie genre do you like most?");
        ListView genres = page.getView().findViewById(R.id.lvTaskQuestionChoices);
        genres.performItemClick(genres.getChildAt(0), 0, 0);
        save(poll, page);
        tap(poll.findViewById(R.id.btnSubmitTasks));
    }

    /** The screen the app started last, as an intent, for a test to answer. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A small JPEG at path, as a camera writes it. */
    static File photo(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Back from the task page to the list, then submits the unfinished mission with this reason. */
    static void submitWithReason(TasksListActivity tasks, String reason) throws InterruptedException {
        tasks.onBackPressed();
        settle();
        tap(tasks.findViewById(R.id.btnSubmitTasks));
        Dialog incomplete = ShadowDialog.getLatestDialog();
        ((EditText) incomplete.findViewById(R.id.etSubmitIncompleteReason)).setText(reason);
        tap(incomplete.findViewById(R.id.tvSubmit));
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
