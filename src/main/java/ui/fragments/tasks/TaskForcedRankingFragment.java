/*
 * Shows a ranking task in which the user drags options into order, and the order of
 * taskOptionsList is the answer. displayTaskDetails loads the options from the task details and
 * attaches a DragSortController. showSavedAnswer, which onCreateView calls afterwards, reorders
 * that list to match a stored answer. drop moves one option and rebuilds the adapter. Save joins
 * the option ids as "[id,id,...]" and passes the result with incrementProgress to
 * saveAndMoveForward.
 */
package ui.fragments.tasks;

import adapters.ForcedRanksAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.Option;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskForcedRankingFragment extends TasksBaseFragment implements View.OnClickListener, DragSortListView.DropListener {


    private DragSortListView lvRanks;
    private ForcedRanksAdapter forcedRanksAdapter;
    /**
     * Holds whatever list getOptions() returned, and this list is reordered in place by
     * showSavedAnswer and drop.
     */
    private ArrayList<Option> taskOptionsList;
    /**
     * Rebuilt from scratch on every save, so it always reflects the current order of the list.
     */
    private StringBuilder selectedValue = new StringBuilder("");
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_forced_ranking, container, false);
        initLayout();
        displayTaskDetails();
        // Must run after displayTaskDetails, because that method assigns taskOptionsList, which
        // this method reorders.
        showSavedAnswer();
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
        lvRanks = (DragSortListView) rootView.findViewById(R.id.lvRanks);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save is enabled from the start because any order, including the initial one, is a valid
        // answer.
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        lvRanks.setDropListener(this);

    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            // Parses the text written by onSaveClick. For example, "[3,1,2]" becomes the ids "3",
            // "1", "2", and an id with spaces around it would match no option.
            String[] ids = userAnswers.get(0).getOptionsIdOrValue().replace("[", "").replace("]", "").split(",");
            ArrayList<Option> tempTaskOptionsList = new ArrayList<>();
            // The options are copied first, because clearing taskOptionsList would otherwise also
            // empty the list being searched. Options whose ids are not stored are dropped from the
            // rebuilt list.
            tempTaskOptionsList.addAll(taskOptionsList);
            taskOptionsList.clear();
            for (String id : ids) {
                for (Option option : tempTaskOptionsList) {
                    if (id.equals(option.getId())) {
                        taskOptionsList.add(option);
                    }
                }
            }
            forcedRanksAdapter = new ForcedRanksAdapter(getActivity(), taskOptionsList);
            lvRanks.setAdapter(forcedRanksAdapter);
        } else {
            // With no usable stored answer the original order is kept, and the first save counts
            // toward progress.
            forcedRanksAdapter = new ForcedRanksAdapter(getActivity(), taskOptionsList);
            lvRanks.setAdapter(forcedRanksAdapter);
            incrementProgress = true;
        }

    }

    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Dragging starts only from the row view whose id is ivHandler.
        controller.setDragHandleId(R.id.ivHandler);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        return controller;
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        taskOptionsList = selectedTask.getDetails().getOptions();
        forcedRanksAdapter = new ForcedRanksAdapter(getActivity(), taskOptionsList);
        DragSortController dragSortController = buildController(lvRanks);
        // The same controller serves as both the float view manager and the touch listener, so
        // touches on the handle drive the drag.
        lvRanks.setFloatViewManager(dragSortController);
        lvRanks.setOnTouchListener(dragSortController);
        lvRanks.setAdapter(forcedRanksAdapter);
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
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
        // get data to put it in db
        selectedValue = new StringBuilder();
        selectedValue.append("[");
        for (int i = 0; i < taskOptionsList.size(); i++) {
            // Ids are appended in the current list order, so the first id is the top rank. For
            // example, this builds "[3,1,2," before the trailing comma is trimmed.
            String id = taskOptionsList.get(i).getId();
            selectedValue.append(id).append(",");
        }
        // Removes the final comma. This assumes at least one option, because with an empty list
        // lastIndexOf returns -1.
        selectedValue.replace(selectedValue.lastIndexOf(","), selectedValue.length(), "");
        selectedValue.append("]");
        Log.v("SolnoVel", "Forced Ranking " + selectedValue.toString());

        saveAndMoveForward(selectedTask, selectedValue.toString(), userMissionId, incrementProgress);
        incrementProgress = false;
    }

    @Override
    public void drop(int from, int to) {
        // A drop back onto the same position leaves both the list and the adapter unchanged.
        if (from != to) {
            //move the dragged item to its new position in list
            Option moved = taskOptionsList.remove(from);
            taskOptionsList.add(to, moved);
            // A fresh adapter over the same list is set after every move so the rows show the new
            // order.
            forcedRanksAdapter = new ForcedRanksAdapter(getActivity(), taskOptionsList);
            lvRanks.setAdapter(forcedRanksAdapter);
        }
    }
}
