/*
 * Shows a numeric slider task and saves the chosen value through the base task fragment.
 * displayTaskDetails maps the task's min, max and step onto SeekBar positions. onProgressChanged
 * turns a position back into selectedValue and its label, and btnSave passes that value to
 * saveAndMoveForward. A saved answer restores the slider position; without one, incrementProgress
 * stays true until the first save.
 */
package ui.fragments.tasks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.TasksBaseFragment;

public class TaskSliderFragment extends TasksBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView tvSliderValue, tvLabelEnd, tvLabelStart;
    /**
     * Value distance between two adjacent slider positions, and also the divisor when converting
     * values to positions.
     */
    private int incrementStep;
    private Integer min = 0;
    private int selectedValue;

    /**
     * True only when no saved answer existed; it is sent with the first save and then cleared.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_slider, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // Picks Latin or Arabic typefaces depending on whether the end label is plain ASCII text.
        if(Utils.isAscii(tvLabelEnd.getText().toString())) {
            tvSliderValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            tvLabelEnd.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvLabelStart.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvSliderValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvLabelEnd.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvLabelStart.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(this);

        tvSliderValue = (TextView) rootView.findViewById(R.id.tvSliderValue);
        tvLabelEnd = (TextView) rootView.findViewById(R.id.tvLabelEnd);
        tvLabelStart = (TextView) rootView.findViewById(R.id.tvLabelStart);

        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        tvSliderValue.setTextColor(getResources().getColor(R.color.cyan));
        tvLabelEnd.setTextColor(getResources().getColor(R.color.dark_gray));
        tvLabelStart.setTextColor(getResources().getColor(R.color.dark_gray));

    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        tvLabelStart.setText(selectedTask.getDetails().getLabelStart());
        tvLabelEnd.setText(selectedTask.getDetails().getLabelEnd());

        // The step must be set before setMax and setProgress below, because the division and
        // onProgressChanged both use it; a step of 0 throws ArithmeticException.
        incrementStep = Integer.valueOf(selectedTask.getDetails().getStep());

        // Positions count steps, not values: a max of 100 with a step of 10 gives positions 0 to
        // 10.
        seekBar.setMax((Integer.valueOf(selectedTask.getDetails().getMax()))/incrementStep);

        // min is read before the progress calls so that the label they trigger already includes
        // it.
        min = Integer.valueOf(selectedTask.getDetails().getMin());

        // Moving to 1 and back to 0 makes the change listener fire even if the bar already sits at
        // 0, so tvSliderValue shows the minimum value from the start.
        seekBar.setProgress(1);
        seekBar.setProgress(0);
        if(selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();

        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // A stored value of "-1" is handled the same as having no answer.
        if(userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            selectedValue = Integer.valueOf(userAnswers.get(0).getOptionsIdOrValue());
            // Inverse of onProgressChanged: with min 0 and step 5, a saved 25 restores position 5.
            // That in turn fires onProgressChanged, which recomputes selectedValue as 25.
            seekBar.setProgress((selectedValue - min) / incrementStep);
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveAndMoveForward(selectedTask, String.valueOf(selectedValue), userMissionId, incrementProgress);
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                // Resetting to 0 fires onProgressChanged, so selectedValue and the label fall back
                // to min before the skip is recorded.
                seekBar.setProgress(0);
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: with step 10 and min 5, position 3 gives 35.
        selectedValue = incrementStep * progress + min;
        // Caps the value at the position count times the step: with step 10, min 5 and 10
        // positions, position 10 gives 105, which is capped to 100.
        if(selectedValue > seekBar.getMax() * incrementStep) {
            selectedValue = seekBar.getMax() * incrementStep;
        }
        tvSliderValue.setText(String.valueOf(selectedValue));
        // Every change, including the ones made during setup, paints the save button cyan.
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
