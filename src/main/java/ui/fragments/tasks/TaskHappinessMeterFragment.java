/*
 * Shows a happiness-meter task whose answer is one of three tappable images, stored as the string
 * "1", "2" or "3". onCreateView binds the views, fills in the task details, restores any stored
 * answer by highlighting the matching image, and then applies the base fonts. Tapping an image
 * resets all three to their plain drawables, highlights the tapped one and records its number in
 * selectedValue. Save passes selectedValue and the incrementProgress flag to saveAndMoveForward,
 * and Skip calls onSkipTaskClick.
 */
package ui.fragments.tasks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskHappinessMeterFragment extends TasksBaseFragment implements View.OnClickListener
{
    private EditText etTaskText;
    private ImageView ivHappinessMeter1;
    private ImageView ivHappinessMeter2;
    private ImageView ivHappinessMeter3;
    /**
     * Answer to be saved; it stays empty until a stored answer is restored or an image is tapped.
     */
    private String selectedValue = "";
    /**
     * True only when no usable stored answer was found on load, so that only the first save from
     * this view asks for a progress increment.
     */
    private boolean incrementProgress;
    /**
     * Highlighted drawables indexed by image tag minus one, so tag 1 maps to index 0 and tag 3 to
     * index 2.
     */
    private int[] happinessMeterSelectedImagesIds =
            {R.drawable.happy_meter_1_selected, R.drawable.happy_meter_2_selected,
                    R.drawable.happy_meter_3_selected};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_happiness_meter, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts()
    {
        setFontBase();
    }

    @Override
    protected void initLayout()
    {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save stays disabled and gray until a stored answer is restored or an image is tapped.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        etTaskText = (EditText) rootView.findViewById(R.id.etTaskText);
        ivHappinessMeter1 = (ImageView) rootView.findViewById(R.id.ivHappinessMeter1);
        ivHappinessMeter2 = (ImageView) rootView.findViewById(R.id.ivHappinessMeter2);
        ivHappinessMeter3 = (ImageView) rootView.findViewById(R.id.ivHappinessMeter3);
        ivHappinessMeter1.setOnClickListener(this);
        ivHappinessMeter2.setOnClickListener(this);
        ivHappinessMeter3.setOnClickListener(this);
        // Tags 1 to 3 serve both as the saved answer value and, minus one, as the index into
        // happinessMeterSelectedImagesIds.
        ivHappinessMeter1.setTag(1);
        ivHappinessMeter2.setTag(2);
        ivHappinessMeter3.setTag(3);
    }

    @Override
    protected void displayTaskDetails()
    {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        // The skip link appears only when the skippable flag is exactly "1".
        if(selectedTask.getSkippable().equals("1")) tvSkip.setVisibility(View.VISIBLE);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer()
    {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(
                selectedTask.getId(), userMissionId);
        // Only the first stored answer counts, and "-1" is treated the same as no answer, which
        // sets incrementProgress instead.
        if(userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1"))
        {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            selectedValue = optionsIdOrValue;
            // The stored string is read as a number. Only 1, 2 or 3 highlight an image; any other
            // number leaves all three plain while Save stays enabled.
            int value = Integer.valueOf(optionsIdOrValue);
            if(value == 1) ivHappinessMeter1.setImageResource(R.drawable.happy_meter_1_selected);
            else if(value == 2) ivHappinessMeter2.setImageResource(R.drawable.happy_meter_2_selected);
            else if(value == 3) ivHappinessMeter3.setImageResource(R.drawable.happy_meter_3_selected);
        }
        else
        {
            incrementProgress = true;
        }
    }

    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnSave: //Save
                // selectedValue holds the saved answer until an image is tapped in this view.
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                // Cleared so that only the first save from this view asks for a progress
                // increment.
                incrementProgress = false;
                break;

            case R.id.tvSkip: //Skip this task
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.ivHappinessMeter1:
            case R.id.ivHappinessMeter2:
            case R.id.ivHappinessMeter3:
                changeHappinessMeterButtonState(v);
                break;
        }
    }

    private void changeHappinessMeterButtonState(View v)
    {
        // Any tap enables Save, since a selection now exists.
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        // All three images are reset first, so exactly one shows as selected after the tap.
        ivHappinessMeter1.setImageResource(R.drawable.happy_meter_1);
        ivHappinessMeter2.setImageResource(R.drawable.happy_meter_2);
        ivHappinessMeter3.setImageResource(R.drawable.happy_meter_3);
        // Example: tapping the second image gives tag 2, index 1, the happy_meter_2_selected
        // drawable and selectedValue "2".
        int selectedButtonIndex = (int) v.getTag();
        ((ImageView) v).setImageResource(happinessMeterSelectedImagesIds[selectedButtonIndex - 1]);
        selectedValue = String.valueOf(selectedButtonIndex);
    }
}
