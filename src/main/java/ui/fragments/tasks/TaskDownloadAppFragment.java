/*
 * Shows a task that asks the user to open an app's page, using the app icon and name from the task
 * details. Tapping either the icon or the name sets the answer to "1", saves it through
 * TasksController immediately, enables Save and opens the app URL with ACTION_VIEW. A previously
 * stored answer is restored into selectedValue and enables Save. Save passes the current value and
 * incrementProgress to saveAndMoveForward.
 */
package ui.fragments.tasks;

import Controllers.TasksController;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import manager.PicassoManager;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskDownloadAppFragment extends TasksBaseFragment implements View.OnClickListener {


    private ImageView ivAppDownload;
    private TextView tvAppName;
    /**
     * Holds "0" until the icon or name is tapped or a stored answer is restored.
     */
    private String selectedValue = String.valueOf("0");
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_app_download, container, false);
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
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray until the user taps the app or a stored answer is found.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        ivAppDownload = (ImageView) rootView.findViewById(R.id.ivAppDownload);
        ivAppDownload.setOnClickListener(this);
        tvAppName = (TextView) rootView.findViewById(R.id.tvAppName);
        tvAppName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        tvAppName.setClickable(true);
        tvAppName.setOnClickListener(this);


    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        // Picasso loads the icon from the task details and scales it to fit the image view.
        PicassoManager.getInstance().load(selectedTask.getDetails().getAppIcon()).fit().into(ivAppDownload);
        tvAppName.setText(selectedTask.getDetails().getAppName());
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // A stored "-1" is treated as no answer; otherwise the first stored value is reused as the
        // answer.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
        } else {
            // Progress is counted only for a task that had no usable stored answer.
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                Log.v("SolnoVel", "Download App" + selectedValue);
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                // Cleared so that repeated saves in this fragment do not add progress again.
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.ivAppDownload:
            // The icon and the app name share one handler, so tapping either of them counts as
            // opening the app.
            case R.id.tvAppName:
                downloadApp();
                break;
        }
    }

    private void downloadApp() {
        btnSave.setEnabled(true);
        selectedValue = "1";
        // The answer is written before startActivity hands control to another app, so it is stored
        // even if Save is never pressed afterwards.
        TasksController.saveTask(getActivity(), selectedTask.getId(), selectedValue, userMissionId, null);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String appUrl = selectedTask.getDetails().getAppUrl();
        // The URL comes straight from the task details, and whichever app handles ACTION_VIEW for
        // it is opened.
        intent.setData(Uri.parse(appUrl));
        startActivity(intent);
    }
}
