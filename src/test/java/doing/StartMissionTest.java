/*
 * Covers the gates before a mission's tasks: a plain start, a yes/no screener, a multi-choice
 * screener and a PIN. Each test opens a mission's details after sign-in, presses start and answers
 * the dialog that appears. It then checks either that the task list opened or that a refusal left
 * no user mission in the server records. A refused try is repeated from the same details screen,
 * so each gate must let the user try again without reopening the details.
 */
package doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import database.DatabaseController;
import ui.activity.TasksListActivity;
import ui.dialogs.PinCodeDialog;
import ui.dialogs.ScreenerQuestionDialog;

/** Job 22: starting a mission from its details, through its screener or PIN. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class StartMissionTest {
    @Test
    public void startingAMissionSavesItAndOpensItsTasks() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Shelf check");
        // Shelf check has no gate, so the start opens its task list straight away.
        TasksListActivity tasks = Doing.start(details);

        assertEquals(4, ((RecyclerView) tasks.findViewById(R.id.rvTasks)).getAdapter().getItemCount());
        assertEquals("Shelf check", ((TextView) tasks.findViewById(R.id.tvMissionName)).getText().toString());
        // The server record's id is also the local key: the database is checked for the mission
        // and its four tasks under that id, which is parsed to an int for the task count.
        String userMissionId = Doing.userMission("101").get("id").getAsString();
        assertEquals("live", Doing.userMission("101").get("status").getAsString());
        assertTrue(DatabaseController.getInstance(tasks).isMissionExists(userMissionId));
        assertEquals(4, DatabaseController.getInstance(tasks).getTasksCount(Integer.parseInt(userMissionId)));
    }

    @Test
    public void aYesNoScreenerLetsInOnlyTheAcceptedAnswer() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Coffee taste test");
        App.click(details, R.id.btnStartMission);
        Dialog screener = ShadowDialog.getLatestDialog();
        assertTrue(screener instanceof ScreenerQuestionDialog);
        assertEquals("Do you drink coffee at least once a week?",
                ((TextView) screener.findViewById(R.id.tvQuestion)).getText().toString());
        // No is the refused answer, so the toast shows on the details screen and no user mission
        // 102 is created.
        Doing.tap(screener.findViewById(R.id.btnNo));
        assertEquals("Sorry, this mission is not for you this time.",
                ((TextView) details.findViewById(R.id.tvToastNotification)).getText().toString());
        assertNull(Doing.userMission("102"));

        App.click(details, R.id.btnStartMission);
        // Yes lets the user in, and the mission opens with seven tasks.
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertEquals(7, ((RecyclerView) Doing.opened(details).findViewById(R.id.rvTasks)).getAdapter().getItemCount());
    }

    @Test
    public void aMultiChoiceScreenerSendsTheCheckedOptions() throws Exception {
        Activity main = Doing.signIn();
        // The app is installed before the details screen is opened.
        Doing.install("com.instagram.android"); // a rule of this mission asks for Instagram
        Activity details = Doing.details(main, "Share the love");
        App.click(details, R.id.btnStartMission);
        Dialog screener = ShadowDialog.getLatestDialog();
        RadioGroup choices = screener.findViewById(R.id.rgQuestionChoices);
        // The three options are CheckBoxes inside a RadioGroup, so more than one could be checked;
        // the loop checks Twitter and clears the others.
        assertEquals(3, choices.getChildCount());
        for (int i = 0; i < choices.getChildCount(); i++) {
            CheckBox choice = (CheckBox) choices.getChildAt(i);
            choice.setChecked(choice.getText().toString().equals("Twitter"));
        }
        Doing.tap(screener.findViewById(R.id.ivSubmit));
        assertTrue(Doing.opened(details) instanceof TasksListActivity);
        // With only Twitter checked, the record stores screener_answer as the string [3].
        assertEquals("[3]", Doing.userMission("105").get("screener_answer").getAsString());
    }

    @Test
    public void aPinMissionStartsWithTheRightPinOnly() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Store visit");
        App.click(details, R.id.btnStartMission);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinCodeDialog);
        // 12345 is refused with a toast and creates no user mission, and 54321 below starts the
        // mission; the start button is pressed again between tries to reopen the PIN dialog.
        Doing.pin("12345");
        assertEquals("The PIN is not correct.",
                ((TextView) details.findViewById(R.id.tvToastNotification)).getText().toString());
        assertNull(Doing.userMission("103"));

        App.click(details, R.id.btnStartMission);
        Doing.pin("54321");
        assertTrue(Doing.opened(details) instanceof TasksListActivity);
    }
}
