/*
 * Shows a swipeable pager of videos for one task, with a page indicator and a close button, and
 * reports back which pages were seen and whether a video counted as completed. onCreate reads the
 * launch extras into fields, initLayout builds the adapter from them, and scroll events fill the
 * viewed-index list. onVideoCompletion sets the completion flag and stores a viewed answer. The
 * close button and Back both go through finishActivity, which packs the list, the flag and the
 * mission id into the result.
 */
package ui.activity;

import adapters.ViewVideoPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solnovel.R;
import com.viewpagerindicator.CirclePageIndicator;

import database.DatabaseController;

import java.util.ArrayList;

import models.Task;
import models.TaskData;
import models.TaskDetails;
import models.UserTaskAnswer;

public class ViewVideoActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager vpViewVideos;
    private ViewVideoPagerAdapter viewVideoPagerAdapter;
    private TaskDetails taskDetails;
    private TaskData taskData;
    private ImageView ivClose;
    private int selectedVideoIndex;
    private String videoUrl;
    private String youtubeLink;
    /**
     * Static, so one list is shared by every instance; onCreate replaces it with a new empty list
     * on each launch.
     */
    private static ArrayList<Integer> viewedVideosIndices;
    private Task selectedTask;
    private String userMissionId;
    private boolean isVideoCompleted = false;
    private String missionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransitionAnim(R.anim.slide_up_in, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_video);
        viewedVideosIndices = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Index, task and user mission id are read only when TaskDataArray is present; without it
        // selectedVideoIndex stays 0 and selectedTask stays null. Only the first TaskData entry
        // goes to the pager.
        if (bundle != null && bundle.containsKey("TaskDataArray")) {
            taskDetails = (TaskDetails) bundle.getSerializable("TaskDataArray");
            if (taskDetails != null && !taskDetails.getData().isEmpty()) {
                taskData = taskDetails.getData().get(0);
            }
            selectedVideoIndex = bundle.getInt("SelectedVideoIndex");
            selectedTask = (Task) bundle.get("SelectedTask");
            userMissionId = bundle.getString("UserMissionId");
        }
        if (bundle != null && bundle.containsKey("Link")) {
            youtubeLink = bundle.getString("Link");
        }
        // missionID is set only when VideoUrl and MissionId come together, otherwise the result
        // carries a null MissionId.
        if (bundle != null && bundle.containsKey("VideoUrl") && bundle.containsKey("MissionId")) {
            videoUrl = bundle.getString("VideoUrl");
            missionID = bundle.getString("MissionId");
        }
        if (bundle != null && bundle.containsKey("VideoUrl")) {
            videoUrl = bundle.getString("VideoUrl");
        }
        initLayout();
    }

    private void initLayout() {
        vpViewVideos = (ViewPager) findViewById(R.id.vpViewImages);
        boolean is360 = false;
        if (selectedTask != null && selectedTask.getDetails() != null) {
            is360 = selectedTask.getDetails().getIs360();
        }
        // taskData is null here if no task list was passed; is360 stays false when the task or its
        // details are missing.
        viewVideoPagerAdapter = new ViewVideoPagerAdapter(getSupportFragmentManager(), taskData, is360);
        viewVideoPagerAdapter.setYouTubeLink(youtubeLink);
        viewVideoPagerAdapter.setVideoUrl(videoUrl);
        vpViewVideos.setAdapter(viewVideoPagerAdapter);
        // The start page is set after the adapter is attached, since the pager can only move to a
        // page its adapter has.
        vpViewVideos.setCurrentItem(selectedVideoIndex);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(vpViewVideos);

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        // setViewPager makes the indicator the pager's listener, and it forwards the events, so
        // this activity listens through the indicator.
        circlePageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // record the current position as viewed
        if (viewedVideosIndices != null && !viewedVideosIndices.contains(position)) {
            // position is the first page being displayed, so a page shown partly during a swipe is
            // already counted; contains keeps each index once.
            viewedVideosIndices.add(position);
        }

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finishActivity();
                break;
        }
    }

    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("ViewedVideosIndices", viewedVideosIndices);
        intent.putExtra("IsVideoCompleted", isVideoCompleted);
        intent.putExtra("MissionId", missionID);
        setResult(Activity.RESULT_OK, intent);
        getIntent().putExtra("OpenedFromVideoView", true);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void onVideoCompletion() {
        // The body runs once and only with a user mission id; selectedTask comes from the same
        // extras, so it is set here. The start index is added if no scroll recorded it.
        if (!isVideoCompleted && userMissionId != null) {
            isVideoCompleted = true;
            UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
            userTaskAnswer.setUserMissionId(userMissionId);
            userTaskAnswer.setTaskId(selectedTask.getId());
            userTaskAnswer.setIsViewed(1);
            DatabaseController.getInstance(this).insertTaskAnswer(userTaskAnswer);
            if (viewedVideosIndices != null && !viewedVideosIndices.contains(selectedVideoIndex))
                viewedVideosIndices.add(selectedVideoIndex);

        }
        // With a direct video URL the flag is set even without a mission id, so the result reports
        // completion though no answer was stored.
        if (videoUrl != null)
            isVideoCompleted = true;
    }

    public void slideDownPlayerControls() {
        // Moves the close button up by its own height, e.g. 48 px gives -48, sliding it out above
        // its place; slideUpPlayerControls returns it to 0.
        ivClose.animate().translationY(-ivClose.getHeight());
    }

    public void slideUpPlayerControls() {
        ivClose.animate().translationY(0);
    }
}
