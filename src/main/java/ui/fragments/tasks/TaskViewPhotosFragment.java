/*
 * Shows a photo or video task in a single-column grid, records when its content has been viewed,
 * and for the rate variant lets the user pick thumbs up or down before saving. displayTaskDetails
 * fills the views from selectedTask, marks content viewed through
 * setAndDisplayViewedImagesIndices, and restores any stored answer through showSavedAnswer, which
 * runs again on every resume. Viewed state is written to the local database by insertIsTaskViewed.
 * The chosen value stays in selectedValue until the save button hands it, with incrementProgress,
 * to saveAndMoveForward. Results coming back from another screen are parked in fields by
 * onActivityResult and applied only in onResume.
 */
package ui.fragments.tasks;

import Controllers.TasksController;

import adapters.ViewPhotosVideosAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import java.util.ArrayList;

import models.Task;
import models.TaskData;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.ViewPhotosDialog;
import ui.fragments.TasksBaseFragment;

public class TaskViewPhotosFragment extends TasksBaseFragment implements View.OnClickListener {

    protected TextViewExpandableAnimation tvTaskQuestion;
    private GridView gvPhotos;
    private ImageView ivRateUp, ivRateDown;
    private LinearLayout llRateButtons;
    /**
     * True only when no usable stored answer was found, so that the first save counts toward
     * progress; it is cleared after each save.
     */
    private boolean incrementProgress;
    private ArrayList<TaskData> taskData;
    /**
     * Pending indices from onActivityResult; they stay non-null until
     * setAndDisplayViewedImagesIndices consumes them while an adapter exists.
     */
    private ArrayList<Integer> viewedVideosIndices;
    private ViewPhotosVideosAdapter viewPhotosVideosAdapter;
    /**
     * Value sent on save: "0" by default, "up" or "down" after rating, "1" once content of type
     * "23" is viewed, or the stored answer when one is restored.
     */
    private String selectedValue = "0";
    private static final int VIEW_PHOTOS_ACTIVITY_REQUEST_CODE = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_task_view_photos, container, false);

        initLayout();
        displayTaskDetails();
        setFonts();

        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        gvPhotos = (GridView) rootView.findViewById(R.id.gvPhotos);
        ivRateUp = (ImageView) rootView.findViewById(R.id.ivRateUp);
        ivRateDown = (ImageView) rootView.findViewById(R.id.ivRateDown);
        llRateButtons = (LinearLayout) rootView.findViewById(R.id.llRateButtons);

        ivRateDown.setOnClickListener(this);
        ivRateUp.setOnClickListener(this);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save stays disabled and gray until a rating is chosen, content of type "23" is viewed,
        // or a stored answer is restored; each of those turns it cyan and enables it.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        //rate buttons height: half the screen width minus 20dp
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llRateButtons.getLayoutParams();
        // Example: on a screen 1080 px wide where the conversion gives 60 px for 20 dp, the height
        // is 540 - 60 = 480 px.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20);
        llRateButtons.setLayoutParams(lp);
    }

    @Override
    protected void displayTaskDetails() {
        if (selectedTask != null) {
            tvTaskQuestion.setText(selectedTask.getQuestion());
            tvTaskType.setText(selectedTask.getType());

            // Skip is only ever made visible here; when the flag is not "1", the layout's own
            // visibility stands.
            if (selectedTask.getSkippable().equals("1")) {
                tvSkip.setVisibility(View.VISIBLE);
            }

            taskData = selectedTask.getDetails().getData();

            if (taskData != null && !taskData.isEmpty()) {
                // Only the first TaskData entry goes to the adapter. When the list is null or
                // empty, viewPhotosVideosAdapter stays null, so later viewed-index updates do
                // nothing.
                viewPhotosVideosAdapter = new ViewPhotosVideosAdapter(this, taskData.get(0));
                gvPhotos.setNumColumns(1);
                gvPhotos.setAdapter(viewPhotosVideosAdapter);
            }

            if (selectedTask.getTypeId().equals("24")) { //Type ID 24 is View and Rate
                Utils.savePreference(getActivity(), "isViewAndRate", true);
                // The viewed flag is kept per task and user mission. A task already viewed gets
                // index 0 marked and rating unlocked at once, which also covers video content that
                // setAndDisplayViewedImagesIndices alone would leave locked.
                boolean isTaskViewed = DatabaseController.getInstance(getActivity()).isTaskViewed(selectedTask.getId(), userMissionId);
                llRateButtons.setVisibility(View.VISIBLE);

                if (isTaskViewed) {
                    ArrayList<Integer> viewedImagesIndices = new ArrayList<>();
                    viewedImagesIndices.add(0);
                    setAndDisplayViewedImagesIndices(viewedImagesIndices);

                    setRateButtonsEnabled(true);
                } else {
                    setRateButtonsEnabled(false);
                }
            }

            UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());

            showBonusPoints();
            showSavedAnswer();
        }
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);

        // A stored answer counts only when its first row holds a value other than "-1"; in every
        // other case the next save should increment progress.
        if (userAnswers != null && userAnswers.size() > 0 && userAnswers.get(0).getOptionsIdOrValue() != null && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            incrementProgress = false;
            ArrayList<Integer> viewedImagesIndices = new ArrayList<>();
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();

            // The list is still empty here, so the non-empty branch of
            // setAndDisplayViewedImagesIndices, with its save and database write, does not run.
            setAndDisplayViewedImagesIndices(viewedImagesIndices);

            // The rate buttons are enabled first because that resets both icons to outlines; the
            // click handler then fills the chosen icon and sets the value.
            if (optionsIdOrValue.equals("up")) {
                setRateButtonsEnabled(true);
                onRateUpClick();
            } else if (optionsIdOrValue.equals("down")) {
                setRateButtonsEnabled(true);
                onRateDownClick();
            }

            viewedImagesIndices.add(0);
            // Replaces the value set by the click handlers with the stored one, so a stored value
            // other than "up" or "down" is also kept.
            selectedValue = optionsIdOrValue;

            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            incrementProgress = true;
        }
    }

    private void onRateUpClick() {
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan_fill);
        ivRateDown.setImageResource(R.drawable.thumb_down_cyan);

        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

        selectedValue = "up";
    }

    private void onRateDownClick() {
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan);
        ivRateDown.setImageResource(R.drawable.thumb_down_cyan_fill);

        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

        selectedValue = "down";
    }

    /**
     * Disabled buttons show gray icons and ignore taps. Enabling resets both icons to cyan
     * outlines, which clears any filled choice.
     */
    private void setRateButtonsEnabled(boolean isEnabled) {
        ivRateDown.setEnabled(isEnabled);
        ivRateUp.setEnabled(isEnabled);

        if (isEnabled) {
            ivRateUp.setImageResource(R.drawable.thumb_up_cyan);
            ivRateDown.setImageResource(R.drawable.thumb_down_cyan);
        } else {
            ivRateUp.setImageResource(R.drawable.thumb_up_gray);
            ivRateDown.setImageResource(R.drawable.thumb_down_gray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies indices delivered by onActivityResult once, since
        // setAndDisplayViewedImagesIndices clears the field afterwards when an adapter exists.
        if (viewedVideosIndices != null) {
            setAndDisplayViewedImagesIndices(viewedVideosIndices);
        }

        if (selectedTask != null) {
            showSavedAnswer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                Log.v("SolnoVel", "View Photos or rate " + selectedValue);
                // Progress can be incremented at most on the first save; later saves from this
                // fragment pass false.
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                incrementProgress = false;
                break;

            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.ivRateUp:
                onRateUpClick();
                break;

            case R.id.ivRateDown:
                onRateDownClick();
                break;

            // Both the play view and the thumbnail open the same fullscreen viewer.
            case R.id.ivVideoPlay:
            case R.id.ivPhotoThumbnail:
                openPhotosVideoDialogs(v);
                break;
        }
    }

    private void openPhotosVideoDialogs(View v) {
        ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();
        Bundle args = new Bundle();
        args.putSerializable("TaskDataArray", taskData);
        args.putBoolean(ViewPhotosDialog.IS_FULLSCREEN, true);
        // The clicked view's tag is unboxed to int, so it must hold an Integer index into
        // taskData, which the dialog receives in full.
        args.putInt("SelectedImageIndex", (int) v.getTag());
        viewPhotosDialog.setArguments(args);
        viewPhotosDialog.setParentFragment(this);
        viewPhotosDialog.show(getChildFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for this request code are handled; extras without the
        // viewed-indices key leave every field unchanged.
        if (requestCode == VIEW_PHOTOS_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("ViewedVideosIndices")) {
                viewedVideosIndices = extras.getIntegerArrayList("ViewedVideosIndices");
                taskData = (ArrayList<TaskData>) extras.getSerializable("TaskDataArray");
                selectedTask = (Task) extras.getSerializable("SelectedTask");

                //the viewed indices are applied in onResume()
            }
        }
    }

    /**
     * With at least one viewed index, this records the task as viewed. It then unlocks rating for
     * non-video content of type "24", or saves "1" at once for type "23". Without an adapter
     * nothing happens, and the pending field keeps its value.
     */
    public void setAndDisplayViewedImagesIndices(ArrayList<Integer> viewedImagesIndices) {
        if (viewPhotosVideosAdapter != null) {
            viewPhotosVideosAdapter.setViewedImagesIndices(viewedImagesIndices);
            viewPhotosVideosAdapter.notifyDataSetChanged();

            // Any viewed item marks the task as viewed.
            if (viewedImagesIndices.size() >= 1) { //at least one image/video viewed
                insertIsTaskViewed();

                if (selectedTask.getTypeId().equals("24")) { //Type ID 24 is View and Rate task type
                    if (!selectedTask.getDetails().getType().equals("video")) { //non-video content enables rating right away
                        setRateButtonsEnabled(true);
                    }
                } else if (selectedTask.getTypeId().equals("23")) {
                    selectedValue = "1";

                    btnSave.setEnabled(true);
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    // Type "23" is stored as soon as something is viewed, without waiting for the
                    // save button.
                    TasksController.saveTask(getActivity(), selectedTask.getId(), selectedValue, userMissionId, null);
                }
            }

            viewedVideosIndices = null;
        }
    }

    /**
     * Writes a viewed marker for this task and mission and carries over the first stored option
     * value from selectedTask when one exists. It inserts a row if none matches and updates the
     * existing row otherwise.
     */
    private void insertIsTaskViewed() {
        UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
        userTaskAnswer.setTaskId(selectedTask.getId());
        userTaskAnswer.setUserMissionId(userMissionId);

        if (selectedTask.getUserTaskAnswer() != null && selectedTask.getUserTaskAnswer().size() > 0 && selectedTask.getUserTaskAnswer().get(0).getOptionsIdOrValue() != null) {
            userTaskAnswer.setOptionIdOrValue(selectedTask.getUserTaskAnswer().get(0).getOptionsIdOrValue());
        }
        userTaskAnswer.setIsViewed(1);

        if (!DatabaseController.getInstance(getActivity()).isTaskAnswerExists(userTaskAnswer)) {
            DatabaseController.getInstance(getActivity()).insertTaskAnswer(userTaskAnswer);
        } else {
            DatabaseController.getInstance(getActivity()).updateTaskAnswer(userTaskAnswer);
        }
    }
}
