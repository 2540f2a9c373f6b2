/*
 * Shows a task's options in a list. The user picks one option for the multiple-choice type or
 * toggles several for the product-availability type, then saves the chosen ids. displayTaskDetails
 * builds the adapter from the task's Option objects and restores a stored answer from the
 * database. Item clicks change each Option's checked flag and the Save button. onSaveClick turns
 * the checked flags into a bracketed id string for saveAndMoveForward. The Option objects in
 * taskOptionsList are the state shared by the adapter, the click handler and the save step.
 */
package ui.fragments.tasks;

import adapters.MultiChoiceTaskAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.Option;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

import utils.Constants;
import utils.CoreUtils;

public class TaskMultiChoicesFragment extends TasksBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private ListView lvTaskQuestionChoices;
    private StringBuilder selectedValue = new StringBuilder();
    private ArrayList<Option> taskOptionsList;
    /**
     * Set to true only when no real answer was stored; it is passed with the next save and then
     * cleared, so only that first save carries true.
     */
    private boolean incrementProgress;
    private MultiChoiceTaskAdapter multiChoiceTaskAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_multiple_choice, container, false);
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
        lvTaskQuestionChoices = (ListView) rootView.findViewById(R.id.lvTaskQuestionChoices);
        lvTaskQuestionChoices.setOnItemClickListener(this);
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray until a stored answer or a click enables it.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
    }

    @Override
    protected void displayTaskDetails() {
        // When the task has no details or no options, taskOptionsList stays null and no list
        // adapter is set up.
        if (selectedTask.getDetails() != null)
            taskOptionsList = selectedTask.getDetails().getOptions();

        if (taskOptionsList != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lvTaskQuestionChoices.getLayoutParams();
            // Seven or more options anchor the list to the top, and six or fewer center it; for
            // example 7 options give TOP and 6 give CENTER.
            if (taskOptionsList.size() > 6) {
                lp.gravity = Gravity.TOP;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            lvTaskQuestionChoices.setLayoutParams(lp);

            // The adapter is built with true for the multiple-choice type and false for product
            // availability; any other type id leaves it unset.
            if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES)) {
                multiChoiceTaskAdapter = new MultiChoiceTaskAdapter(this, taskOptionsList, true);
            } else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY)) {
                multiChoiceTaskAdapter = new MultiChoiceTaskAdapter(this, taskOptionsList, false);
            }
            lvTaskQuestionChoices.setAdapter(multiChoiceTaskAdapter);
        }

        tvTaskType.setText(selectedTask.getType());
        // The skip link is shown only when skippable is exactly the string "1".
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Only the first stored answer row is consulted.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            //reset options
            for (int i = 0; i < taskOptionsList.size(); i++) {
                taskOptionsList.get(i).setIsChecked(false);
            }
            multiChoiceTaskAdapter.notifyDataSetChanged();
            //select the user saved answer
            enableSaveButton(true);
            // A stored value such as "[3,7]" splits into "[3" and "7]"; stripping the brackets
            // gives "3" and "7", which are compared as strings with each option id.
            String[] ids = userAnswers.get(0).getOptionsIdOrValue().split(",");
            List<String> idsArray = Arrays.asList(ids);
            List<String> idsArrayTemp = new ArrayList<String>();
            for (String s : idsArray) {
                idsArrayTemp.add(s.replace("[", "").replace("]", ""));
            }
            for (int i = 0; i < taskOptionsList.size(); i++) {
                if (idsArrayTemp.contains(taskOptionsList.get(i).getId())) {
                    taskOptionsList.get(i).setIsChecked(true);
                    // For multiple choice, only the first matching option is checked and the loop
                    // stops there.
                    if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES))
                        break;
                }
            }
        } else {//if answer is not found or skipped
            incrementProgress = true;
            for (int i = 0; i < taskOptionsList.size(); i++) {
                taskOptionsList.get(i).setIsChecked(false);
            }
            multiChoiceTaskAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
        }
    }


    private void onSaveClick() {
        // Trace: for product availability with options 3 and 7 checked, the loop builds "[3,7,"
        // and the comma trim then gives "[3,7]"; for multiple choice with option 5 checked the
        // result is "[5]"; with nothing checked it is "[]".
        selectedValue = new StringBuilder();
        selectedValue.append("[");
        for (int i = 0; i < taskOptionsList.size(); i++) {
            if (taskOptionsList.get(i).getIsChecked()) {
                selectedValue.append(taskOptionsList.get(i).getId());
                if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY))
                    selectedValue.append(",");
                else if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES))
                    break;
            }
        }
        // Deletes from the last comma to the end, which only ever removes the trailing comma left
        // by the product-availability loop.
        if (selectedValue.lastIndexOf(",") != -1) //Needs to remove last comma
            selectedValue.replace(selectedValue.lastIndexOf(","), selectedValue.length(), "");
        selectedValue.append("]");

        if (!selectedValue.toString().isEmpty()) {
            Log.v("SolnoVel", "MutliChoices " + selectedValue.toString());
            saveAndMoveForward(selectedTask, selectedValue.toString(), userMissionId, incrementProgress);
            // Later saves of the same task pass false.
            incrementProgress = false;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CoreUtils.printLog("check", buttonView.isPressed() + "" + isChecked);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //reset old selected
        if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY)) {
            CompoundButton button = (CompoundButton) view.findViewById(R.id.cbQuestionChoice);
        } else {
            // Single choice: the radio buttons on the rows currently on screen are cleared
            // (getChildCount counts only visible rows), and every option flag is cleared too, so
            // only the tapped option ends up checked.
            for (int i = 0; i < lvTaskQuestionChoices.getChildCount(); i++) {
                final View child = lvTaskQuestionChoices.getChildAt(i);
                CompoundButton choiceButton = (CompoundButton) child.findViewById(R.id.rbQuestionChoice);
                choiceButton.setChecked(false);
            }
            for (int i = 0; i < taskOptionsList.size(); i++) {
                taskOptionsList.get(i).setIsChecked(false);
            }
        }


        if (selectedTask.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY)) {
            CompoundButton choiceButton = (CompoundButton) view.findViewById(R.id.cbQuestionChoice);
            // The model flag is flipped first and the row's checkbox is then synced to it; if the
            // row has no checkbox, only the model changes.
            taskOptionsList.get(position).setIsChecked(!taskOptionsList.get(position).getIsChecked());
            if (choiceButton != null) {
                choiceButton.setChecked(taskOptionsList.get(position).getIsChecked());
            }

            boolean isSaveEnabled = false;
            // Save stays enabled while any option is checked.
            for (int i = 0; i < taskOptionsList.size(); i++) {
                if (taskOptionsList.get(i).getIsChecked()) {
                    isSaveEnabled = true;
                    break;
                }
            }
            // Unchecking the last checked option disables Save again.
            enableSaveButton(isSaveEnabled);
        } else {

            CompoundButton choiceButton = (CompoundButton) view.findViewById(R.id.rbQuestionChoice);
            // A single-choice tap always leaves exactly one option selected, so Save is always
            // enabled here.
            taskOptionsList.get(position).setIsChecked(true);
            choiceButton.setChecked(true);
            enableSaveButton(true);
        }
    }

    /**
     * Only the enabled state and background change; the white text color set in initLayout stays.
     */
    private void enableSaveButton(boolean enable) {
        if (enable) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            btnSave.setEnabled(false);
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }
    }
}
