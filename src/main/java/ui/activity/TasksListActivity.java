package ui.activity;

import Controllers.TasksController;

import adapters.TasksSwipeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.TimeZone;

import models.Mission;
import models.MissionDetails;
import models.Task;
import models.User;

import org.greenrobot.eventbus.EventBus;

import ui.fragments.TasksFragment;
import ui.fragments.TasksListFragment;

/**
 * Screen where a started mission is done. It pages between the tasks list (TasksListFragment,
 * where the mission is submitted) and the task pages (TasksFragment); in Arabic both pagers are
 * mirrored, so the list is the second page and the tasks run from the last index down. The header
 * shows the mission name, the current task number, the saved-tasks progress and the time left.
 * Started by MissionDetailsActivity with the extras "MissionDetails" and "UserMissionId".
 */
public class TasksListActivity extends SocialActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager vpTasksPages;
    private TasksListFragment tasksListFragment;
    private TasksFragment tasksFragment;
    private TextView tvMissionName, tvTaskIndex, tvTasksProgress, tvRemainingTime;
    private ProgressBar pbTasksProgress;

    private MissionDetails missionDetails;
    private String userMissionId;
    /**
     * The tasks shown as pages, in list order. It is this activity's own copy: the task pages may
     * trim and refill it, and hand it back through setTasks.
     */
    private ArrayList<Task> tasks = new ArrayList<>();
    private int savedTasksCount;
    private boolean isArabic;
    private int listPageIndex, tasksPageIndex;

    private final Handler timerHandler = new Handler();
    private Runnable timerRunnable;
    private long missionEndMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_list);
        // Facebook login and error events reach SocialActivity's subscribers, which hand the user
        // on to onSocialLogin.
        EventBus.getDefault().register(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            missionDetails = (MissionDetails) extras.getSerializable("MissionDetails");
            userMissionId = extras.getString("UserMissionId");
        }
        isArabic = getResources().getConfiguration().locale.getLanguage().equals("ar");
        listPageIndex = isArabic ? 1 : 0;
        tasksPageIndex = isArabic ? 0 : 1;
        initLayout();
    }

    private void initLayout() {
        tvMissionName = (TextView) findViewById(R.id.tvMissionName);
        tvTaskIndex = (TextView) findViewById(R.id.tvTaskIndex);
        tvTasksProgress = (TextView) findViewById(R.id.tvTasksProgress);
        tvRemainingTime = (TextView) findViewById(R.id.tvRemainingTime);
        pbTasksProgress = (ProgressBar) findViewById(R.id.pbTasksProgress);
        findViewById(R.id.ivBack).setOnClickListener(this);

        Mission mission = missionDetails != null ? missionDetails.getMission() : null;
        Bundle listArgs = new Bundle();
        if (mission != null) {
            tvMissionName.setText(mission.getName());
            listArgs.putString("MissionId", mission.getId());
        }
        tasksListFragment = new TasksListFragment();
        tasksListFragment.setArguments(listArgs);
        tasksFragment = new TasksFragment();

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(isArabic ? tasksFragment : tasksListFragment);
        fragments.add(isArabic ? tasksListFragment : tasksFragment);
        vpTasksPages = (ViewPager) findViewById(R.id.vpTasksPages);
        vpTasksPages.setAdapter(new TasksSwipeAdapter(this, getSupportFragmentManager(), fragments));
        vpTasksPages.addOnPageChangeListener(this);
        vpTasksPages.setCurrentItem(listPageIndex, false);
        showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTasksTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTasksTimer();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopTasksTimer();
        super.onDestroy();
    }

    /**
     * Results of screens started through this activity (camera, gallery, file browser, YouTube...)
     * go on to the task page. Results of screens a fragment started itself are already delivered to
     * that fragment by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && tasksFragment.getView() != null && !tasks.isEmpty()) {
            tasksFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on a task page returns to the list; back on the list leaves the mission.
        if (vpTasksPages.getCurrentItem() == tasksPageIndex) {
            if (!tasksFragment.onBackPressed()) {
                showTasksList();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    // region pages

    public MissionDetails getMissionDetails() {
        return missionDetails;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    /**
     * Shows these tasks as pages and takes userAnswersCount as the number of saved tasks.
     */
    public void setTasks(ArrayList<Task> tasks, int userAnswersCount) {
        this.tasks = new ArrayList<>(tasks);
        savedTasksCount = userAnswersCount;
        tasksFragment.setTasks(this.tasks);
        tasksFragment.notifyDataSetChanged();
        showProgress();
    }

    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    /**
     * Opens the page pageIndex (the list or the task pages) at the given task.
     */
    public void setCurrentFragment(int pageIndex, int taskIndex, boolean smoothScroll) {
        tasksFragment.setCurrentItem(taskIndex, false);
        vpTasksPages.setCurrentItem(pageIndex, smoothScroll);
    }

    public void showTasksList() {
        vpTasksPages.setCurrentItem(listPageIndex, true);
    }

    public void slideToTask(int taskIndex) {
        vpTasksPages.setCurrentItem(tasksPageIndex, true);
        tasksFragment.setCurrentItem(taskIndex, true);
    }

    /**
     * Moves to the next task (the previous page index in Arabic); after the last task the list is
     * shown, where the mission can be submitted.
     */
    public void slideForward() {
        int nextIndex = tasksFragment.getCurrentItem() + (isArabic ? -1 : 1);
        if (nextIndex >= 0 && nextIndex < tasks.size()) {
            tasksFragment.setCurrentItem(nextIndex, true);
        } else {
            showTasksList();
        }
    }

    /**
     * Shows "n / total" for the task page at this pager index (mirrored in Arabic); -1 means the
     * list is shown and hides the number.
     */
    public void displayCurrentTaskIndex(int index) {
        if (index < 0 || index >= tasks.size()) {
            tvTaskIndex.setVisibility(View.GONE);
            return;
        }
        int taskNumber = isArabic ? tasks.size() - index : index + 1;
        tvTaskIndex.setText(taskNumber + " / " + tasks.size());
        tvTaskIndex.setVisibility(View.VISIBLE);
    }

    /**
     * Called once for each task saved for the first time.
     */
    public void updateSavedTasksProgress() {
        savedTasksCount = Math.min(savedTasksCount + 1, tasks.size());
        showProgress();
    }

    private void showProgress() {
        int percentage = tasks.isEmpty() ? 0 : savedTasksCount * 100 / tasks.size();
        pbTasksProgress.setMax(100);
        pbTasksProgress.setProgress(percentage);
        tvTasksProgress.setText(percentage + "% " + getString(R.string.done));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == listPageIndex) {
            displayCurrentTaskIndex(-1);
            // Back on the list, it is reloaded so the answered marks, the submit button and the
            // progress follow the answers saved on the task pages.
            if (tasksListFragment.getView() != null && TasksController.getMissionStartDetails() != null) {
                tasksListFragment.displayTasksFromTasksController();
            }
        } else {
            displayCurrentTaskIndex(tasksFragment.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // endregion

    // region timer

    /**
     * Counts down, every second, the mission time (minutes) left since the mission's start date
     * saved for this user mission. Without a mission time or start date nothing is shown.
     */
    public void startTasksTimer() {
        stopTasksTimer();
        Mission mission = missionDetails != null ? missionDetails.getMission() : null;
        String startDate = null;
        if (mission != null && mission.getMissionTime() != null && userMissionId != null) {
            startDate = DatabaseController.getInstance(this).getMissionStartDate(mission.getId(), userMissionId);
        }
        if (startDate == null || startDate.isEmpty()) {
            tvRemainingTime.setVisibility(View.GONE);
            return;
        }
        try {
            long elapsedSeconds = new DateTime(startDate).numSecondsFrom(DateTime.now(TimeZone.getDefault()));
            missionEndMillis = System.currentTimeMillis()
                    + (Long.parseLong(mission.getMissionTime()) * 60 - elapsedSeconds) * 1000;
        } catch (RuntimeException e) {
            // A start date or mission time that does not parse.
            tvRemainingTime.setVisibility(View.GONE);
            return;
        }
        tvRemainingTime.setVisibility(View.VISIBLE);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                long secondsLeft = Math.max(0, (missionEndMillis - System.currentTimeMillis()) / 1000);
                showRemainingTime(secondsLeft);
                if (secondsLeft > 0) {
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };
        timerHandler.post(timerRunnable);
    }

    public void stopTasksTimer() {
        if (timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    /**
     * Leading units that are zero are left out, e.g. "1 h : 5 m : 9 s left".
     */
    private void showRemainingTime(long secondsLeft) {
        long days = secondsLeft / 86400;
        long hours = secondsLeft / 3600 % 24;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append(' ').append(getString(R.string.d)).append(" : ");
        }
        if (days > 0 || hours > 0) {
            text.append(hours).append(' ').append(getString(R.string.h)).append(" : ");
        }
        text.append(secondsLeft / 60 % 60).append(' ').append(getString(R.string.m)).append(" : ")
                .append(secondsLeft % 60).append(' ').append(getString(R.string.s)).append(' ')
                .append(getString(R.string.left));
        tvRemainingTime.setText(text);
    }

    // endregion

    // region social networks

    /**
     * A login made for sharing goes to the page on screen: the result dialog of the list, or the
     * current task page.
     */
    @Override
    protected void onSocialLogin(User user) {
        if (vpTasksPages.getCurrentItem() == tasksPageIndex) {
            tasksFragment.onLogin(user);
        } else {
            tasksListFragment.onLogin(user);
        }
    }

    @Override
    public void onFail(String reason) {
        super.onFail(reason);
        onSocialFail(reason);
    }

    @Override
    public void onException(Throwable throwable) {
        super.onException(throwable);
        onSocialException(throwable);
    }

    /**
     * The network controllers may report from a worker thread, so the task page on screen is told
     * on the main thread.
     */
    @Override
    protected void onSocialFail(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vpTasksPages.getCurrentItem() == tasksPageIndex && !tasks.isEmpty()) {
                    tasksFragment.onFail(reason);
                }
            }
        });
    }

    @Override
    protected void onSocialException(final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vpTasksPages.getCurrentItem() == tasksPageIndex && !tasks.isEmpty()) {
                    tasksFragment.onException(throwable);
                }
            }
        });
    }

    /**
     * Required by SocialNetworkInterface; the social controllers report through onLogin, onFail and
     * onException here, and nothing delivers data through this call.
     */
    @Override
    public void onSuccess(Object... data) {
    }

    // endregion
}
