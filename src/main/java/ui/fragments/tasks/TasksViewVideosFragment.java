/*
 * Takes a video task from display to a saved answer. displayTaskDetails picks the video source and
 * thumbnail, prepares the rate buttons and restores any stored answer. openVideo launches a player
 * for a result, and onActivityResult records whether the video was completed. onResume, which runs
 * after that result, turns the completion or the database's viewed mark into an enabled Save.
 * selectedValue and incrementProgress are shared by these steps, and the Save click passes both to
 * saveAndMoveForward.
 */
package ui.fragments.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import java.util.ArrayList;

import manager.PicassoManager;

import models.TaskData;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.activity.VRVideoActivity;
import ui.activity.ViewVideoActivity;
import ui.fragments.TasksBaseFragment;

/**
 * Screen for a task whose content is a video (view, view and rate, or a share_video link that is
 * not YouTube). The video plays in ViewVideoActivity, or in VRVideoActivity when the task asks for
 * VR. Save stays disabled until the video has been watched: then type "24" unlocks the rating
 * buttons, and any other type sets the answer to "1".
 */
public class TasksViewVideosFragment extends TasksBaseFragment implements View.OnClickListener {

    /**
     * Tags the player launch so that onActivityResult can tell its result apart from others.
     */
    private static final int VIEW_VIDEO_ACTIVITY_REQUEST_CODE = 3000;

    protected TextViewExpandableAnimation tvTaskQuestion;
    private ImageView ivVideoThumbnail, ivVideoPlay, ivViewVideoCheck, ivRateUp, ivRateDown;
    private LinearLayout llRateButtons;
    /**
     * Link played for share_video tasks, which carry their video in details.url instead of data.
     */
    private String videoUrl;
    /**
     * Set from the player's result; the database "viewed" mark counts as well (see onResume).
     */
    private boolean isVideoCompleted;
    /**
     * True only when no answer was stored yet, so the first save counts in the mission progress.
     */
    private boolean incrementProgress;
    /**
     * The answer sent on Save: "0" until set, "1" for a watched video, "up" or "down" for a
     * rating, or a restored stored value.
     */
    private String selectedValue = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must be inflated before initLayout looks up views in rootView, and
        // displayTaskDetails needs those views.
        rootView = inflater.inflate(R.layout.fragment_task_view_videos, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        ivVideoThumbnail = (ImageView) rootView.findViewById(R.id.ivVideoThumbnail);
        ivVideoPlay = (ImageView) rootView.findViewById(R.id.ivVideoPlay);
        ivViewVideoCheck = (ImageView) rootView.findViewById(R.id.ivViewVideoCheck);
        ivRateUp = (ImageView) rootView.findViewById(R.id.ivRateUp);
        ivRateDown = (ImageView) rootView.findViewById(R.id.ivRateDown);
        llRateButtons = (LinearLayout) rootView.findViewById(R.id.llRateButtons);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        ivVideoPlay.setOnClickListener(this);
        ivVideoThumbnail.setOnClickListener(this);
        ivRateUp.setOnClickListener(this);
        ivRateDown.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save starts disabled, and showSavedAnswer or onResume enables it.
        setSaveEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void setFonts() {
        setFontBase();
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        // Only a skippable value of "1" makes Skip visible here.
        if ("1".equals(selectedTask.getSkippable())) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        ArrayList<TaskData> taskData = selectedTask.getDetails().getData();
        // A share_video task, or one with no data entries, plays details.url and shows
        // details.thumbnail. Otherwise the first data entry's thumb is used and videoUrl stays
        // null, which makes openVideo pass the whole details instead.
        if ("share_video".equals(selectedTask.getDetails().getType()) || taskData == null || taskData.isEmpty()) {
            videoUrl = selectedTask.getDetails().getUrl();
            PicassoManager.getInstance().load(selectedTask.getDetails().getThumbnail()).fit().into(ivVideoThumbnail);
        } else {
            PicassoManager.getInstance().load(taskData.get(0).getThumb()).fit().into(ivVideoThumbnail);
        }

        if (selectedTask.getTypeId().equals("24")) { //Type ID 24 is View and Rate
            llRateButtons.setVisibility(View.VISIBLE);
            // The buttons stay greyed out until the video counts as watched, unless a saved rating
            // re-enables them just below.
            setRateButtonsEnabled(false);
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        // Runs after the rate buttons are set up, because restoring a rating enables them and
        // fills the chosen thumb.
        showSavedAnswer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either source counts: the result flag covers this visit, and the database mark covers a
        // video watched earlier.
        if (isVideoCompleted || DatabaseController.getInstance(getActivity()).isTaskViewed(selectedTask.getId(), userMissionId)) {
            ivViewVideoCheck.setVisibility(View.VISIBLE);
            if (selectedTask.getTypeId().equals("24")) {
                setRateButtonsEnabled(true);
                // Reloading the saved answer repaints the chosen thumb, because
                // setRateButtonsEnabled has just reset both icons to outlines.
                showSavedAnswer();
                // A rating picked in this session but not yet saved survives showSavedAnswer,
                // which changes selectedValue only when a stored answer exists, so that rating is
                // painted again as well.
                if (selectedValue.equals("up") || selectedValue.equals("down")) {
                    onRateClick(selectedValue.equals("up"));
                }
            } else {
                // A plain viewing task needs no choice, so the watched video itself is the answer.
                selectedValue = "1";
                setSaveEnabled(true);
            }
        }
    }

    /**
     * A stored answer other than a skip ("-1") is restored, a stored rating included.
     */
    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // For example, a stored "down" restores the thumb and enables Save without counting
        // progress again, while a stored "-1" or no answer leaves incrementProgress true.
        if (userAnswers != null && userAnswers.size() > 0 && userAnswers.get(0).getOptionsIdOrValue() != null
                && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            incrementProgress = false;
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
            ivViewVideoCheck.setVisibility(View.VISIBLE);
            if (selectedValue.equals("up") || selectedValue.equals("down")) {
                // Enable first: enabling resets both icons to outlines.
                setRateButtonsEnabled(true);
                onRateClick(selectedValue.equals("up"));
            }
            setSaveEnabled(true);
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // incrementProgress is cleared after the first save, so later saves from this
                // screen do not count the task again.
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.ivRateUp:
                onRateClick(true);
                break;
            case R.id.ivRateDown:
                onRateClick(false);
                break;
            case R.id.ivVideoPlay:
            case R.id.ivVideoThumbnail:
                openVideo();
                break;
        }
    }

    /**
     * The players record the task as viewed once the video is (nearly) over and report it back in
     * the result. A share_video link is played by its address.
     */
    private void openVideo() {
        Intent intent;
        // videoUrl is set only for share_video tasks or tasks without data, so this branch uses
        // the plain player even for a VR task.
        if (videoUrl != null) {
            intent = new Intent(getActivity(), ViewVideoActivity.class);
            intent.putExtra("VideoUrl", videoUrl);
        } else {
            // Index 0 points the player at the first entry of the details' data.
            intent = new Intent(getActivity(), selectedTask.getDetails().getIsVR() ? VRVideoActivity.class : ViewVideoActivity.class);
            intent.putExtra("TaskDataArray", selectedTask.getDetails());
            intent.putExtra("SelectedVideoIndex", 0);
            intent.putExtra("SelectedTask", selectedTask);
            intent.putExtra("UserMissionId", userMissionId);
        }
        startActivityForResult(intent, VIEW_VIDEO_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Only stores the flag: the views are updated in onResume, which follows the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or incomplete playback leaves the flag as it was, so an earlier completion
        // is not undone.
        if (requestCode == VIEW_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("IsVideoCompleted", false)) {
            isVideoCompleted = true;
        }
    }

    private void onRateClick(boolean isUp) {
        // The chosen thumb is filled and the other is drawn as an outline, e.g. isUp false fills
        // the down icon.
        ivRateUp.setImageResource(isUp ? R.drawable.thumb_up_cyan_fill : R.drawable.thumb_up_cyan);
        ivRateDown.setImageResource(isUp ? R.drawable.thumb_down_cyan : R.drawable.thumb_down_cyan_fill);
        selectedValue = isUp ? "up" : "down";
        // Any rating choice is enough to allow saving.
        setSaveEnabled(true);
    }

    private void setRateButtonsEnabled(boolean isEnabled) {
        ivRateUp.setEnabled(isEnabled);
        ivRateDown.setEnabled(isEnabled);
        // Disabled buttons are shown gray, and enabled ones show cyan outlines until a choice
        // fills one of them.
        ivRateUp.setImageResource(isEnabled ? R.drawable.thumb_up_cyan : R.drawable.thumb_up_gray);
        ivRateDown.setImageResource(isEnabled ? R.drawable.thumb_down_cyan : R.drawable.thumb_down_gray);
    }

    private void setSaveEnabled(boolean isEnabled) {
        btnSave.setEnabled(isEnabled);
        // The background also marks the state: cyan when Save can be pressed, gray_bbb when it
        // cannot.
        btnSave.setBackgroundColor(getResources().getColor(isEnabled ? R.color.cyan : R.color.gray_bbb));
    }
}
