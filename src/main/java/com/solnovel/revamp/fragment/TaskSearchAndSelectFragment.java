/*
 * Task screen where the user picks a single option from an auto-complete search list. The picked
 * option's value is shown in tvSelected, and its id is stored as that view's tag. Save wraps the
 * id in brackets and hands it to saveAndMoveForward. An answer saved earlier for this task and
 * user mission is read from the database and restored, both on display and on every resume. The
 * Save button is disabled and grey until an option is picked or restored.
 */
package com.solnovel.revamp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.solnovel.R;
import com.solnovel.revamp.adapter.tasks.SearchAutoCompleteAdapter;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import java.util.ArrayList;

import models.Option;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskSearchAndSelectFragment extends TasksBaseFragment implements View.OnClickListener{

    AutoCompleteTextView txtSearch;
    protected TextViewExpandableAnimation tvTaskQuestion;
    /**
     * Holds the option id in its bracketed or unbracketed form, depending on the step: unbracketed
     * when restored, bracketed just before saving.
     */
    private String selectedValue = "0";
    ArrayList<models.Option> options;
    SearchAutoCompleteAdapter searchAutoCompleteAdapter;
    /**
     * True only when no earlier answer exists, so that only the first save of this task asks to
     * advance progress.
     */
    private boolean incrementProgress;
    TextView tvSelected;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_search_select, container, false);
        // The options must be loaded before initLayout, because the search adapter is built from
        // them.
        options = selectedTask.getDetails().getOptions();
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
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSelected =(TextView) rootView.findViewById(R.id.tvSelected);

        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save stays disabled until an option is chosen or a saved answer is restored, so the tag
        // that onClick reads has been set by then.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        txtSearch =(AutoCompleteTextView) rootView.findViewById(R.id.txt_search);
        txtSearch.setHint(selectedTask.getDetails().getInterstitialHint());
        searchAutoCompleteAdapter = new SearchAutoCompleteAdapter(getActivity(), R.layout.fragment_task_search_select, R.id.lbl_name, options);
        txtSearch.setAdapter(searchAutoCompleteAdapter);
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent's adapter, so the position refers to the list
                // as currently filtered by the search text.
                Option selected = (Option)parent.getAdapter().getItem(position);
                tvSelected.setText(selected.getValue());
                tvSelected.setTag(selected.getId());
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                btnSave.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }
    @Override
    protected void displayTaskDetails() {

            if (selectedTask != null) {
                tvTaskQuestion.setText(selectedTask.getQuestion());
                tvTaskType.setText(selectedTask.getType());
                // The skip link is shown only when the skippable field is exactly "1"; otherwise
                // it keeps its layout visibility.
                if (selectedTask.getSkippable().equals("1")) {
                    tvSkip.setVisibility(View.VISIBLE);

                }
                UIUtils.initQuestionUrlSpan(getChildFragmentManager(),tvTaskQuestion,selectedTask.getQuestion());
                showBonusPoints();
                showSavedAnswer();
            }

    }
    private void showSavedAnswer() {
        // Answers are looked up by task id and user mission id, and only the first answer is used.
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(),userMissionId);

        // A null value or "-1" counts as no answer, and progress is then marked to increase on
        // save.
        if (userAnswers != null && userAnswers.size() > 0 && userAnswers.get(0).getOptionsIdOrValue() != null && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            incrementProgress = false;
            ArrayList<String> selectedOptions = new ArrayList<String>();
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
            // A stored value such as "[17]" becomes "17", which is then compared with each option
            // id.
            selectedValue = selectedValue.replace("[","");
            selectedValue = selectedValue.replace("]","");
            // If no option id matches, nothing is restored and Save stays disabled.
            for (Option option: options) {
                if(option.getId().equals(selectedValue)){
                    txtSearch.setHint(selectedTask.getDetails().getInterstitialHint());
                    tvSelected.setText(option.getValue());
                    tvSelected.setTag(option.getId());
                    btnSave.setEnabled(true);
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    break;
                }

            }



        } else {
            incrementProgress = true;
        }
    }

    /**
     * Re-reads the saved answer on each resume, so the selection and the incrementProgress flag
     * reflect the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedTask != null) {
            showSavedAnswer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:

                Log.v("SolnoVel", "View Photos or rate " + selectedValue);
                // The tag holds the chosen option's id, set either by the item click or by a
                // restored answer.
                selectedValue = tvSelected.getTag().toString();
                // Wrapped in brackets, the same form that showSavedAnswer strips when restoring,
                // for example "17" becomes "[17]".
                selectedValue = "[" + selectedValue + "]";
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                // Later saves from this screen no longer ask to advance progress.
                incrementProgress = false;

                break;

            case R.id.tvSkip:
                // Skipping passes the task and user mission to the base class's skip handling.
                onSkipTaskClick(selectedTask, userMissionId);
                break;

        }
    }

}
