/*
 * Runs a yes/no task screen: the first two options in the task details supply the option ids that
 * tag the Yes and No buttons. Tapping either button stores its tag as the answer, enables save and
 * swaps the highlight colours and, outside Arabic, the fonts between the two buttons. A stored
 * answer is restored by replaying a tap on the button whose tag matches it. onCreateView runs
 * initLayout before displayTaskDetails and setFonts because both use the views it finds.
 */
package ui.fragments.tasks;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.Option;
import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.TasksBaseFragment;

public class TaskYesNoFragment extends TasksBaseFragment implements View.OnClickListener {
    private Button btnYes, btnNo;
    private LinearLayout llYesNo;
    /**
     * True when no usable stored answer exists; passed to the first save and cleared afterwards.
     */
    private boolean incrementProgress;
    /**
     * Holds the tag of the last tapped button; it stays "" until Yes or No is chosen.
     */
    private String selectedValue = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_task_yes_no, container, false);

        initLayout();
        displayTaskDetails();
        setFonts();

        return rootView;
    }

    @Override
    protected void setFonts() {
        super.setFontBase();

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnYes.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            btnNo.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
        } else {
            btnYes.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            btnNo.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);

        btnYes = (Button) rootView.findViewById(R.id.btnYes);
        btnNo = (Button) rootView.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save stays disabled and grey until a button is tapped or a stored answer is found.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        llYesNo = (LinearLayout) rootView.findViewById(R.id.llYesNo);

        // Size the yes/no area relative to the screen width
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llYesNo.getLayoutParams();
        // Height is half the screen width minus Utils.dbToPx(20); for example, on a 1080 px wide
        // screen where that call returns 60, it is 540 - 60 = 480 px.
        lp.height = outMetrics.widthPixels / 2 - (int) Utils.dbToPx(getActivity(), 20);
        llYesNo.setLayoutParams(lp);

        btnYes.setTextColor(getResources().getColor(R.color.dark_gray));
        btnNo.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    @Override
    protected void displayTaskDetails() {
        // When no task is selected or the layout was not inflated, the method does nothing, and
        // the stored answer is not loaded either.
        if (selectedTask != null && tvTaskQuestion != null) {
            tvTaskType.setText(selectedTask.getType());

            if (selectedTask.getDetails() != null && selectedTask.getDetails().getOptions() != null) {
                ArrayList<Option> taskOptionsList = selectedTask.getDetails().getOptions();

                // Tags are set only when the list holds at least two options; options after the
                // second are ignored.
                if(taskOptionsList != null && taskOptionsList.size() > 1) {
                    // tag = option_id
                    btnYes.setTag(taskOptionsList.get(0).getId());
                    btnNo.setTag(taskOptionsList.get(1).getId());
                }

                // The skip link is checked only inside the non-null details and options branch,
                // and it shows only for skippable "1".
                if (selectedTask.getSkippable().equals("1")) {
                    tvSkip.setVisibility(View.VISIBLE);
                }
            }

            UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
            showBonusPoints();
            showSavedAnswer();
        }
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // The first stored answer is used, and "-1" counts as unanswered, as in the website task.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            // Calling onClick on the matching button sets selectedValue and the highlight just as
            // a tap would; if neither tag matches, save is still enabled but selectedValue stays
            // "".
            if (btnYes.getTag().equals(optionsIdOrValue)) {
                onClick(btnYes);
            } else if (btnNo.getTag().equals(optionsIdOrValue)) {
                onClick(btnNo);
            }
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            // Yes gets a cyan background and white text while No turns white with dark grey text;
            // fonts change only outside Arabic, where Arabic keeps the ARABIC_MEDIUM set in
            // setFonts.
            case R.id.btnYes:
                selectedValue = (String) v.getTag();

                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

                toggleYesNoBackground(R.color.cyan, R.color.white);
                toggleYesNoTextColor(R.color.white, R.color.dark_gray);

                if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    toggleYesNoFonts(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS), UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
                }
                break;
            // This is the mirror of the Yes case, so the highlight and the NEWS font move to No.
            case R.id.btnNo:
                selectedValue = (String) v.getTag();

                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

                toggleYesNoBackground(R.color.white, R.color.cyan);
                toggleYesNoTextColor(R.color.dark_gray, R.color.white);

                if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    toggleYesNoFonts(UIUtils.getTypeface(getActivity(), TSTypeface.THIN), UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
                }

                break;
        }
    }

    private void toggleYesNoFonts(Typeface yesTypeface, Typeface noTypeface) {
        btnYes.setTypeface(yesTypeface);
        btnNo.setTypeface(noTypeface);
    }

    private void toggleYesNoTextColor(int yesColor, int noColor) {
        btnYes.setTextColor(getResources().getColor(yesColor));
        btnNo.setTextColor(getResources().getColor(noColor));
    }

    /**
     * Color resource ids are passed to setBackgroundResource, which gives each button a solid
     * colour background.
     */
    private void toggleYesNoBackground(int yesBackground, int noBackground) {
        btnYes.setBackgroundResource(yesBackground);
        btnNo.setBackgroundResource(noBackground);
    }
}
