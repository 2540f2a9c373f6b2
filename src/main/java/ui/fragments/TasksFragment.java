/*
 * Shows the tasks of one mission as swipeable pages in a ViewPager backed by
 * TasksListSwipeAdapter, hosted by a TasksListActivity. The task list can arrive through setTasks
 * before or after the view exists. initLayout hands the stored list, the user mission id and the
 * start page from the "SelectedTaskIndex" argument to the adapter. A page change reports its index
 * to the activity and passes TasksController's forward visible question to the new page. Activity
 * results, logins, failures and exceptions are forwarded to the page at the current position
 * through the adapter's instantiateItem.
 */
package ui.fragments;

import Controllers.LoggingController;
import Controllers.TasksController;

import adapters.TasksListSwipeAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.Task;
import models.User;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;
import ui.fragments.tasks.TaskTakeInstagramPhotoFragment;
import ui.fragments.tasks.TaskTakePhotoFragment;
import ui.fragments.tasks.TaskViewShareSocialFragment;

public class TasksFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View rootView;
    private ViewPager vpTasks;
    private TasksListSwipeAdapter tasksListSwipeAdapter;
    /**
     * Starts empty so the adapter gets a non-null list even if setTasks is never called.
     */
    private ArrayList<Task> tasks = new ArrayList<>();
    /**
     * Stays 0 when the argument is absent.
     */
    private int selectedTaskIndex;
    private TasksListActivity tasksListActivity;
    private String userMissionId;
    /**
     * Updated by onPageSelected; onActivityResult forwards only while this is not -1.
     */
    private int currentItemIndex = 0;

    public TasksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tasks, container, false);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("SelectedTaskIndex")) {
            selectedTaskIndex = bundle.getInt("SelectedTaskIndex");
        }
        // The cast throws ClassCastException under any other host activity; initLayout and
        // onPageSelected both call into it.
        tasksListActivity = (TasksListActivity) getActivity();
        initLayout();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentItemIndex != -1) {
            ((Fragment) tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initLayout() {
        vpTasks = (ViewPager) rootView.findViewById(R.id.vpTasks);
        tasksListSwipeAdapter = new TasksListSwipeAdapter(getActivity(), getChildFragmentManager());
        // Uses the in-memory mission start details and falls back to the id kept in shared
        // preferences when those are null.
        if (TasksController.getMissionStartDetails() != null) {
            userMissionId = TasksController.getMissionStartDetails().getUserMissionId();
        } else {
            userMissionId = TasksController.getUserMissionIdFromSharedPrefs(getActivity());
        }
        tasksListSwipeAdapter.setUserMissionId(userMissionId);
        tasksListSwipeAdapter.setTasks(tasks);
        vpTasks.setAdapter(tasksListSwipeAdapter);
        // Jumps without animation to the requested page; the adapter is set just before, so the
        // pager has pages to select.
        vpTasks.setCurrentItem(selectedTaskIndex, false);
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tasksListActivity.showTasksList();
        }
        // The listener is registered after the initial jump, so that jump does not trigger
        // onPageSelected.
        vpTasks.setOnPageChangeListener(this);
    }

    public void setTasks(ArrayList<Task> tasks) {
        // Keeps the list for initLayout when the view does not exist yet; otherwise it is passed
        // to the adapter at once.
        this.tasks = tasks;
        if (tasksListSwipeAdapter != null) {
            tasksListSwipeAdapter.setTasks(tasks);
        }
    }

    public void setCurrentItem(int selectedTaskIndex, boolean smoothScroll) {
        if (vpTasks != null) {
            vpTasks.setCurrentItem(selectedTaskIndex, smoothScroll);
        }
    }

    public int getCurrentItem() {
        // Returns 0 before the view is created.
        return vpTasks != null ? vpTasks.getCurrentItem() : 0;
    }

    public void notifyDataSetChanged() {
        // Any exception from the refresh is caught: a general error toast appears on the current
        // activity if it is not finishing, and the message is logged when it is present.
        try {
            if (tasksListSwipeAdapter != null) {
                tasksListSwipeAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            if (Utils.getCurrentActivity() != null && !Utils.getCurrentActivity().isFinishing()) {
                UIUtils.showToast(Utils.getCurrentActivity(), R.string.general_error_msg);
            }
            if (ex.getMessage() != null) {
                LoggingController.appendLog("TasksFragment notifyDataSetChanged", ex.getMessage());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentItemIndex = position;
        tasksListActivity.displayCurrentTaskIndex(position);

        // The cast requires every page to be a TasksBaseFragment; the question is set only when
        // TasksController has a forward visible task.
        TasksBaseFragment taskFragment = (TasksBaseFragment) tasksListSwipeAdapter.instantiateItem(vpTasks, position);
        if (TasksController.getForwardVisibleTask() != null) {
            taskFragment.setQuestion(TasksController.getForwardVisibleTask().getQuestion());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onFail(String errorMsg) {
        // Only share-social and take-photo pages receive the failure; other page types ignore it.
        if (tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem()) instanceof TaskViewShareSocialFragment) {
            TaskViewShareSocialFragment taskViewShareSocialFragment = (TaskViewShareSocialFragment) tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem());
            if (taskViewShareSocialFragment != null) {
                taskViewShareSocialFragment.onFail(errorMsg);
            }
        } else if (tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem()) instanceof TaskTakePhotoFragment) {
            TaskTakePhotoFragment taskTakePhotoFragment = (TaskTakePhotoFragment) tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem());
            if (taskTakePhotoFragment != null) {
                taskTakePhotoFragment.onFail(errorMsg);
            }
        }
    }

    public void onException(Throwable exception) {
        // Only a share-social page receives the exception.
        if (tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem()) instanceof TaskViewShareSocialFragment) {
            TaskViewShareSocialFragment taskViewShareSocialFragment = (TaskViewShareSocialFragment) tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem());
            if (taskViewShareSocialFragment != null) {
                taskViewShareSocialFragment.onException(exception);
            }
        }
    }

    public boolean onBackPressed() {
        // Always false, so this fragment never reports the back press as handled.
        return false;
    }

    public void onLogin(User user) {
        // the page on screen (getItem would build a new, unattached page)
        Fragment fragment = (Fragment) tasksListSwipeAdapter.instantiateItem(vpTasks, getCurrentItem());
        if (fragment instanceof TaskViewShareSocialFragment) {
            TaskViewShareSocialFragment taskViewShareSocialFragment = (TaskViewShareSocialFragment) fragment;
            if (taskViewShareSocialFragment != null) {
                taskViewShareSocialFragment.onLogin(user);
            }
        } else if (fragment instanceof TaskTakeInstagramPhotoFragment) {
            TaskTakeInstagramPhotoFragment taskTakeInstagramPhotoFragment = (TaskTakeInstagramPhotoFragment) fragment;
            if (taskTakeInstagramPhotoFragment != null) {
                taskTakeInstagramPhotoFragment.onLogin(user);
            }
        }
    }
}
