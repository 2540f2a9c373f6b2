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
import database.DatabaseController;
import ui.activity.TasksListActivity;
import ui.dialogs.SubmitCompletedResultDialog;

/** Job 24: submitting a mission, its checks, uploads and result. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class SubmitMissionTest {
    @Test
    public void aFinishedMissionIsSentWithOneUploadPerPhotoAndItsResultShown() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        Fragment page = Doing.task(tasks, "Which brands are on the top shelf?");
        ListView brands = page.getView().findViewById(R.id.lvTaskQuestionChoices);
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        page = Doing.save(tasks, page);
        Doing.tap(page, R.id.btnNo);
        page = Doing.save(tasks, page);
        takePhoto(tasks, page, "Top shelf");
        takePhoto(tasks, page, "Bottom shelf");
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseController.getInstance(tasks).getReadableDatabase(),
                "MediaTask", "TaskId = ?", new String[]{"1013"}));
        page = Doing.save(tasks, page);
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
    public void anUploadTheServerRefusesCanBeSentAgain() throws Exception {
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Shelf check"));
        File photo = takePhoto(tasks, Doing.task(tasks, "Take a photo of the shelf."), "Shelf");
        Doing.save(tasks, Doing.page(tasks));
        long size = photo.length();
        new RandomAccessFile(photo, "rw").setLength(0);
        tasks.onBackPressed();
        Doing.settle();
        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        Dialog incomplete = ShadowDialog.getLatestDialog();
        ((EditText) incomplete.findViewById(R.id.etSubmitIncompleteReason)).setText("Shelf only");
        Doing.tap(incomplete.findViewById(R.id.tvSubmit));

        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your files could not be uploaded. Try again.", shadowOf(retry).getMessage().toString());
        assertFalse(Doing.userMission("101").getAsJsonObject("uploads").has("1013"));
        Doing.photo(photo.getPath());
        Doing.tap(retry.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        assertEquals(1, Doing.userMission("101").getAsJsonObject("uploads").getAsJsonArray("1013").size());
        assertTrue(size > 0);
    }

    /** Takes a photo with the camera on a photo task page and names it. */
    static File takePhoto(TasksListActivity tasks, Fragment page, String caption) throws Exception {
        Doing.tap(page.getView().findViewById(R.id.gvMediaFiles).findViewById(R.id.btnAddVideoPhoto));
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage));
        Doing.photo(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
        Doing.answer(tasks, Doing.started(tasks), Activity.RESULT_OK, null);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAudioName)).setText(caption);
        Doing.tap(name.findViewById(R.id.btnSave));
        return new File(DatabaseController.getInstance(tasks).getMediaTaskFiles("1013",
                TasksController.getMissionStartDetails().getUserMissionId()).get(0).getMediaFile().getPath());
    }

    private static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
