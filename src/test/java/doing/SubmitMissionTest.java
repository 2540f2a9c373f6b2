/*
 * Drives a mission's submit step. Answers are saved page by page, photos come from an answered
 * camera result, and btnSubmitTasks sends everything, after which the tests read the server's
 * user-mission record and the account. Two tests empty the saved photo so its upload is refused,
 * then put a photo back at the same path before confirming the retry prompt. Other tests cut the
 * connection or allow only Wi-Fi and check that nothing is sent, check that a logic mission's
 * scripts hide and validate tasks, and search the server logs for social tokens. takePhoto always
 * reads its file back from task 1013.
 */
package doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import Controllers.SettingsController;
import Controllers.TasksController;
import Controllers.UserController;
import database.DatabaseController;
import models.User;
import server.Server;
import ui.activity.TasksListActivity;
import ui.dialogs.SubmitCompletedResultDialog;
import ui.dialogs.SubmittingMissionDialog;

/** Job 24: submitting a mission, its checks, uploads and result. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class SubmitMissionTest {
    @Test
    public void aFinishedMissionIsSentWithOneUploadPerPhotoAndItsResultShown() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        Fragment page = Doing.task(tasks, "Which brands are on the top shelf?");
        ListView brands = page.getView().findViewById(R.id.lvTaskQuestionChoices);
        // Position 1 picks the second brand in the list.
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        page = Doing.save(tasks, page);
        Doing.tap(page, R.id.btnNo);
        page = Doing.save(tasks, page);
        // Both photos go to the same task. The count below expects a single MediaTask row for task
        // 1013, yet the submit sends two uploads under 1013.
        takePhoto(tasks, page, "Top shelf");
        takePhoto(tasks, page, "Bottom shelf");
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseController.getInstance(tasks).getReadableDatabase(),
                "MediaTask", "TaskId = ?", new String[]{"1013"}));
        page = Doing.save(tasks, page);
        // The skipped task still counts toward the 100% progress, and the record is expected to
        // hold -1 under 1014.
        Doing.tap(page, R.id.tvSkip);
        assertEquals("100% done", ((TextView) tasks.findViewById(R.id.tvTasksProgress)).getText().toString());

        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SubmitCompletedResultDialog);
        assertEquals("Mission complete!", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("50AED", ((TextView) result.findViewById(R.id.tvRewardNameOrValue)).getText().toString());
        JsonObject mission = Doing.userMission("101");
        assertEquals("completed", mission.get("status").getAsString());
        assertEquals("2", mission.getAsJsonObject("answers").get("1011").getAsString());
        assertEquals("2", mission.getAsJsonObject("answers").get("1012").getAsString());
        assertEquals("-1", mission.getAsJsonObject("answers").get("1014").getAsString());
        String photos = mission.getAsJsonObject("uploads").get("1013").toString();
        assertEquals(2, mission.getAsJsonObject("uploads").getAsJsonArray("1013").size());
        assertTrue(photos, photos.contains("Top shelf") && photos.contains("Bottom shelf"));
        assertEquals(250, Doing.account().get("cash").getAsInt());
    }

    @Test
    public void aLogicMissionShowsTasksByTheAnswersAndChecksThemWithItsScripts() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Coffee habits"));
        // Only the first task shows at the start; the logic adds later tasks as answers come in.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) tasks.findViewById(R.id.rvTasks)).getAdapter().getItemCount());
        Fragment page = Doing.task(tasks, "Do you drink coffee?");
        Doing.tap(page, R.id.btnNo);
        // After No, the next page is the tea question, and the final answers hold nothing under
        // 1102.
        page = Doing.save(tasks, page);
        assertEquals("How many cups of tea a day?", ((TextView) page.getView().findViewById(R.id.tvTaskQuestion)).getText().toString());
        // Eleven taps go one past the script's limit of 10, so the save is refused with the toast.
        // After a reset, a single tap saves 1, stored under 1103.
        for (int i = 0; i < 11; i++) {
            Doing.tap(page, R.id.btnIncrement);
        }
        Doing.tap(page, R.id.btnSave);
        assertEquals("Please enter at most 10 cups.", ShadowToast.getTextOfLatestToast());
        Doing.tap(page, R.id.btnReset);
        Doing.tap(page, R.id.btnIncrement);
        Doing.tap(page, R.id.btnSave);
        Doing.settle();

        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        JsonObject answers = Doing.userMission("110").getAsJsonObject("answers");
        assertEquals("2", answers.get("1101").getAsString());
        assertFalse(answers.has("1102"));
        assertEquals("1", answers.get("1103").getAsString());
    }

    @Test
    public void anUploadTheServerRefusesCanBeSentAgain() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        File photo = takePhoto(tasks, Doing.task(tasks, "Take a photo of the shelf."), "Shelf");
        // The size is read before submitEmptied truncates the file, and the final check confirms
        // the photo had content.
        long size = photo.length();
        AlertDialog retry = submitEmptied(tasks, photo);
        assertEquals("Your files could not be uploaded. Try again.", shadowOf(retry).getMessage().toString());
        // The refused upload leaves nothing under 1013 in the record until the retry.
        assertFalse(Doing.userMission("101").getAsJsonObject("uploads").has("1013"));
        // A photo is put back at the same path so the retried upload has content.
        Doing.photo(photo.getPath());
        Doing.tap(retry.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        assertEquals(1, Doing.userMission("101").getAsJsonObject("uploads").getAsJsonArray("1013").size());
        assertTrue(size > 0);
    }

    @Test
    public void aRetryRefusedForAMissionNoLongerLiveEndsTheSubmitWithTheServersWord() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        File photo = takePhoto(tasks, Doing.task(tasks, "Take a photo of the shelf."), "Shelf");
        AlertDialog retry = submitEmptied(tasks, photo);
        // Abandoned on another phone while the retry prompt was open.
        App.ask("POST", "abandon", "user_mission_id", Doing.userMission("101").get("id").getAsString(), "reason_id", "1");
        Doing.photo(photo.getPath());
        Doing.tap(retry.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("This mission is not live anymore.", ShadowToast.getTextOfLatestToast());
        // The refusal must also close the submitting dialog.
        assertFalse(Doing.dialog(SubmittingMissionDialog.class).isShowing());
    }

    /**
     * Saves the photo page, empties the photo on the phone and submits with a reason: the server
     * refuses the empty file, and the app offers to send it again.
     */
    private static AlertDialog submitEmptied(TasksListActivity tasks, File photo) throws Exception {
        // Saving the current page records the photo task before its file is emptied.
        Doing.save(tasks, Doing.page(tasks));
        // Truncating in place keeps the file at the path the database holds, so only its content
        // is lost.
        new RandomAccessFile(photo, "rw").setLength(0);
        Doing.submitWithReason(tasks, "Shelf only");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void submittingNeedsAConnectionAndTheNetworkTheSettingsAllow() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        Fragment page = Doing.task(tasks, "Was the shelf fully stocked?");
        Doing.tap(page, R.id.btnYes);
        Doing.save(tasks, page);
        tasks.onBackPressed();
        Doing.settle();
        ConnectivityManager connectivity = (ConnectivityManager) tasks.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        // With no active network, the no_connection message appears inside coordinatorLayout; find
        // locates it by its text.
        assertNotNull(find(tasks.findViewById(R.id.coordinatorLayout), tasks.getString(R.string.no_connection)));

        SettingsController.setIsSettingsWifiAndDataNetwork(tasks, false); // "Wi-Fi only" in the settings
        // A connected mobile network under the Wi-Fi only setting is refused with the
        // network_type_submit toast, and the mission stays live.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        assertEquals(tasks.getString(R.string.network_type_submit), ShadowToast.getTextOfLatestToast());
        assertEquals("live", Doing.userMission("101").get("status").getAsString());
    }

    @Test
    public void theMissionLogSentWithASubmissionCarriesNoSocialTokens() throws Exception {
        Activity main = Doing.signIn();
        User user = UserController.getUser(main); // stored as a Twitter sign-in stores it
        user.setUserType(User.UserType.TWITTER);
        user.setSocialAccessToken("30002-TWTOKEN");
        user.setTwitterAccessTokenSecret("TWSECRET30002");
        UserController.saveUser(main, user);
        Doing.submitPoll(main);

        // The loop keeps the last log that contains UserInfo. If none matches, the empty string
        // stays and the TWITTER check fails.
        String log = "";
        for (String saved : Server.shared().getApi().getLogs()) {
            log = saved.contains("UserInfo") ? saved : log;
        }
        assertTrue(log, log.contains("TWITTER"));
        // The user type is sent, but neither the token nor its secret, each checked by a fragment
        // of its value.
        assertFalse(log, log.contains("TWTOKEN") || log.contains("TWSECRET"));
    }

    /** Takes a photo with the camera on a photo task page and names it. */
    static File takePhoto(TasksListActivity tasks, Fragment page, String caption) throws Exception {
        Doing.tap(page.getView().findViewById(R.id.gvMediaFiles).findViewById(R.id.btnAddVideoPhoto));
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage));
        // A photo is placed at the temp path before the started activity is answered with
        // RESULT_OK, so the app finds the picture when it handles the result.
        Doing.photo(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
        Doing.answer(tasks, Doing.started(tasks), Activity.RESULT_OK, null);
        // The latest dialog after the result asks for a caption, and saving it stores the caption
        // with the photo.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAudioName)).setText(caption);
        Doing.tap(name.findViewById(R.id.btnSave));
        // The file at index 0 of the stored list for task 1013 is returned, which need not be the
        // photo just taken when the task already has one.
        return new File(DatabaseController.getInstance(tasks).getMediaTaskFiles("1013",
                TasksController.getMissionStartDetails().getUserMissionId()).get(0).getMediaFile().getPath());
    }

    private static TextView find(View root, String text) {
        // A depth-first search checks the root before its children; the first TextView whose whole
        // text equals the string wins, and null means none matched.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
