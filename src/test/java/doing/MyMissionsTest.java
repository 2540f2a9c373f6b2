/*
 * Drives the My missions screen end to end under Robolectric. Each test first signs in and starts
 * or submits missions through the Doing helpers, then opens the screen with myMissions, which also
 * clicks past its coach-mark tour. Rows are read through row, which forces a layout of the
 * RecyclerView at a fixed phone size so that the asserted positions have view holders. Assertions
 * check both the views and the JSON records read back with Doing.userMission and Doing.account, so
 * a mission must be started or submitted before the list is opened.
 */
package doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import Controllers.TasksController;
import database.DatabaseController;
import ui.activity.MissionDetailsActivity;
import ui.activity.MyMissionResultActivity;
import ui.activity.TasksListActivity;
import ui.dialogs.AbandonMissionDialog;

/** Job 26: the user's missions, more time, abandoning, resuming and a mission's result. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class MyMissionsTest {
    @Test
    public void myMissionsListsLiveAndCompletedOnesAndOpensTheResult() throws Exception {
        Activity main = Doing.signIn();
        Doing.submitPoll(main);
        // Submitting the poll and then starting Shelf check gives one completed and one live
        // mission, which is what the four rows below expect.
        Doing.start(Doing.details(main, "Shelf check"));

        Activity mine = myMissions(main);
        RecyclerView list = mine.findViewById(R.id.rvMyMissions);
        // The list interleaves status headers with missions: position 0 is the Live header, 1 the
        // started mission, 2 the Completed header and 3 the poll, so one more live mission would
        // shift every later position.
        assertEquals("Live", text(row(list, 0), R.id.tvMyMissionsStatus));
        assertEquals("Shelf check", text(row(list, 1), R.id.tvMissionName));
        assertEquals("Completed", text(row(list, 2), R.id.tvMyMissionsStatus));
        assertEquals("Quick poll", text(row(list, 3), R.id.tvMissionName));

        Doing.clickRow(list, R.id.tvMissionName, "Quick poll");
        // Clicking a completed mission opens its result screen, while the live row in the next
        // test opens its details instead.
        Activity result = Doing.opened(mine);
        assertTrue(result instanceof MyMissionResultActivity);
        assertEquals("Mission successful", text(result.getWindow().getDecorView(), R.id.tvMissionResult));
        assertEquals("Quick poll", text(result.getWindow().getDecorView(), R.id.tvMissionName));
        View earned = result.findViewById(R.id.llEarns);
        // The first child of llEarns holds the reward as a value and a unit; the poll is expected
        // to have earned 20 points.
        assertEquals("20", text(((android.view.ViewGroup) earned).getChildAt(0), R.id.tvValue));
        assertEquals("points", text(((android.view.ViewGroup) earned).getChildAt(0), R.id.tvUnit));
    }

    @Test
    public void aLiveMissionResumesWithItsAnswers() throws Exception {
        Activity main = Doing.signIn();
        TasksListActivity tasks = Doing.start(Doing.details(main, "Shelf check"));
        Fragment page = Doing.task(tasks, "Was the shelf fully stocked?");
        // The mission gets an answer of No and is saved, and finishing the task list leaves the
        // mission live, so My missions can resume it.
        Doing.tap(page, R.id.btnNo);
        Doing.save(tasks, page);
        tasks.finish();

        Activity mine = myMissions(main);
        Doing.clickRow(mine.findViewById(R.id.rvMyMissions), R.id.tvMissionName, "Shelf check");
        Activity details = Doing.opened(mine);
        assertTrue(details instanceof MissionDetailsActivity);
        // A started mission's details label the start button with the continue_mission string.
        assertEquals(details.getString(R.string.continue_mission), text(details.getWindow().getDecorView(), R.id.btnStartMission));
        TasksListActivity resumed = Doing.start(details);
        page = Doing.task(resumed, "Was the shelf fully stocked?");
        // An enabled save button on the resumed page is taken as the sign that the stored No
        // answer was loaded back.
        assertTrue(page.getView().findViewById(R.id.btnSave).isEnabled());
        // Resuming must not create a second record, so the account still holds exactly one
        // mission.
        assertEquals(1, Doing.account().getAsJsonArray("missions").size());
    }

    @Test
    public void moreTimeIsGivenOnceAndAMissionIsAbandonedWithAReason() throws Exception {
        Activity main = Doing.signIn();
        Doing.start(Doing.details(main, "Shelf check"));
        Activity mine = myMissions(main);

        // The two expected toasts come in this order because the first request grants time and the
        // second is refused.
        String[] answers = {"You have 30 more minutes for this mission.", "You can ask for more time only once."};
        for (String answer : answers) {
            Doing.tap(row(mine.findViewById(R.id.rvMyMissions), 1).findViewById(R.id.tvRequestTime));
            Doing.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(answer, text(mine.getWindow().getDecorView(), R.id.tvToastNotification));
        }
        // The refused second request leaves extra_minutes at 30 rather than 60.
        assertEquals(30, Doing.userMission("101").get("extra_minutes").getAsInt());

        Doing.tap(row(mine.findViewById(R.id.rvMyMissions), 1).findViewById(R.id.tvAbandon));
        Doing.tap(Doing.dialog(AbandonMissionDialog.class).findViewById(R.id.ivClose)); // closed without abandoning
        // The id comes from TasksController's current start details, which starting Shelf check
        // above filled in.
        String userMissionId = TasksController.getMissionStartDetails().getUserMissionId();
        assertEquals(1, TasksController.getUserStartedMissions(mine, App.EMAIL).size()); // still reminded of its expiry
        assertFalse(DatabaseController.getInstance(mine).getIsExpiryShowed(userMissionId));

        Doing.tap(row(mine.findViewById(R.id.rvMyMissions), 1).findViewById(R.id.tvAbandon));
        Dialog abandon = Doing.dialog(AbandonMissionDialog.class);
        ListView reasons = abandon.findViewById(R.id.lvAbandonReasons);
        // Four reasons are offered; the click at position 1 picks the second one before tvAbandon
        // confirms it.
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        Doing.tap(abandon.findViewById(R.id.tvAbandon));
        assertEquals("abandoned", Doing.userMission("101").get("status").getAsString());
        assertEquals("The mission is abandoned.", text(mine.getWindow().getDecorView(), R.id.tvToastNotification));
        // With its only mission abandoned, the screen shows the llNoMissions empty-state layout.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llNoMissions).getVisibility());
    }

    /**
     * The +ar qualifier runs the screen in Arabic, and a live row's time label must contain the
     * left string, not the since string.
     */
    @Test
    @Config(qualifiers = "+ar")
    public void inArabicALiveMissionCountsDownItsMinutesLeft() throws Exception {
        Activity main = Doing.signIn();
        Doing.start(Doing.details(main, "Coffee habits"));
        Activity mine = myMissions(main);
        View live = row(mine.findViewById(R.id.rvMyMissions), 1);
        assertEquals("Coffee habits", text(live, R.id.tvMissionName));
        String left = text(live, R.id.tvMissionLeftTime);
        assertFalse(left, left.contains(mine.getString(R.string.since)));
        assertTrue(left, left.contains(mine.getString(R.string.left)));
    }

    /** My missions from the main screen, past the tour it starts once its list is on screen. */
    private static Activity myMissions(Activity main) throws Exception {
        App.click(main, R.id.ivMyMissions);
        Activity mine = Doing.opened(main);
        // Reading row 0 forces a layout, so the list is bound before settle lets the tour appear.
        row(mine.findViewById(R.id.rvMyMissions), 0);
        Doing.settle();
        // Each click advances the tour. The loop stops once flCoachmark is hidden or after ten
        // clicks, so a tour that never closes cannot hang the test.
        for (int i = 0; i < 10 && mine.findViewById(R.id.flCoachmark).getVisibility() == View.VISIBLE; i++) {
            App.click(mine, R.id.btnCoachmark);
        }
        return mine;
    }

    /** The row at this position of the list, laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling, then an exact 1080 by 1920 measure and layout, makes the list bind a holder
        // for this position; without the layout pass findViewHolderForAdapterPosition would return
        // null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // The view with this id is cast to TextView, and a missing id throws a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
