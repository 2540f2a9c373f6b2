/*
 * A task screen where the user picks one of nine product boxes. The picked box's tag, 1 to 9,
 * becomes the answer string handed to the base class's save routine. On creation it binds the
 * views, fills in the question and type, and restores a stored answer by reselecting its box. Save
 * stays disabled and gray until a box is chosen. The progress flag is set only when no usable
 * stored answer exists, and it is cleared after a save.
 */
package ui.fragments.tasks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskProductPlacementFragment extends TasksBaseFragment implements View.OnClickListener {

    /**
     * Array index i holds the box tagged i+1, so a stored answer "5" maps back to productBoxes[4].
     */
    private ImageView[] productBoxes;
    /**
     * Stays empty until a box is picked; Save is disabled in that state, so the button cannot
     * submit it.
     */
    private String selectedValue = "";
    /**
     * True only when showSavedAnswer finds no stored answer, or only "-1". It is passed once to
     * saveAndMoveForward and then reset, so later saves pass false.
     */
    private boolean incrementProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_product_placement, container, false);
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

        // Selecting a box re-enables this and turns it cyan.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        // The tags run 1 to 9, not 0 to 8, and they are the saved answer values.
        productBoxes = new ImageView[9];

        productBoxes[0] = (ImageView) rootView.findViewById(R.id.ivBox0);
        productBoxes[0].setTag(1);
        productBoxes[0].setOnClickListener(this);
        productBoxes[1] = (ImageView) rootView.findViewById(R.id.ivBox1);
        productBoxes[1].setTag(2);
        productBoxes[1].setOnClickListener(this);
        productBoxes[2] = (ImageView) rootView.findViewById(R.id.ivBox2);
        productBoxes[2].setTag(3);
        productBoxes[2].setOnClickListener(this);
        productBoxes[3] = (ImageView) rootView.findViewById(R.id.ivBox3);
        productBoxes[3].setTag(4);
        productBoxes[3].setOnClickListener(this);
        productBoxes[4] = (ImageView) rootView.findViewById(R.id.ivBox4);
        productBoxes[4].setTag(5);
        productBoxes[4].setOnClickListener(this);
        productBoxes[5] = (ImageView) rootView.findViewById(R.id.ivBox5);
        productBoxes[5].setTag(6);
        productBoxes[5].setOnClickListener(this);
        productBoxes[6] = (ImageView) rootView.findViewById(R.id.ivBox6);
        productBoxes[6].setTag(7);
        productBoxes[6].setOnClickListener(this);
        productBoxes[7] = (ImageView) rootView.findViewById(R.id.ivBox7);
        productBoxes[7].setTag(8);
        productBoxes[7].setOnClickListener(this);
        productBoxes[8] = (ImageView) rootView.findViewById(R.id.ivBox8);
        productBoxes[8].setTag(9);
        productBoxes[8].setOnClickListener(this);
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // The skip link is made visible only when the flag equals "1"; otherwise it keeps the
        // visibility set by the layout.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        // Runs after the question text is set and is given the same question string.
        UIUtils.initDescriptionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity())
                .getUserAnswers(selectedTask.getId(), userMissionId);

        // Only the first stored answer is read. A stored "-1" counts as unanswered and goes to the
        // else branch. For example, a stored "3" selects productBoxes[2].
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            // The stored value must parse as a number from 1 to 9. Text that is not a number
            // throws here, and a number outside that range fails on the array index below.
            int index = Integer.valueOf(optionsIdOrValue);
            if (index != -1) {
                selectProductPlacement(productBoxes[index-1]);
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            }
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSave:
                // The flag is cleared right after the call, so a second save from this screen does
                // not count progress again.
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                incrementProgress = false;
                break;

            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            // All nine boxes share one handler; the tag, not the view id, carries the answer.
            case R.id.ivBox0:
            case R.id.ivBox1:
            case R.id.ivBox2:
            case R.id.ivBox3:
            case R.id.ivBox4:
            case R.id.ivBox5:
            case R.id.ivBox6:
            case R.id.ivBox7:
            case R.id.ivBox8:
                selectProductPlacement(v);
                break;
        }
    }

    private void selectProductPlacement(View v) {
        // Resetting every box first keeps exactly one box shown as selected.
        deselectAllProductBoxes();

        // The Integer tag becomes text, for example tag 4 gives "4".
        selectedValue = String.valueOf(v.getTag());

        ((ImageView) v).setImageResource(R.drawable.product_box_selected);

        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
    }

    private void deselectAllProductBoxes() {
        // Covers all nine entries, so every slot must have been filled by initLayout before this
        // runs.
        for (ImageView view : productBoxes) {
            view.setImageResource(R.drawable.product_box_normal);
        }
    }
}
