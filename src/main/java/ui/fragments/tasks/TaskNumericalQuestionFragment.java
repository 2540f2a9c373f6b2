/*
 * A counter task: the user sets a non-negative integer with plus, minus and reset buttons, or by
 * holding plus or minus to repeat, and saves it as a string. onCreateView wires the layout, shows
 * the task, restores a stored value from the database and creates the Handler that the repeat
 * timer posts to. Touch events record whether a plus or minus button is held. A long click starts
 * a Timer whose ticks post to that Handler and step the value every 150 ms while the button is
 * held; release, cancel or onDestroyView stops it. displayValue clamps the value at zero and
 * enables Save.
 */
package ui.fragments.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.TasksBaseFragment;

public class TaskNumericalQuestionFragment extends TasksBaseFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Can go to -1 briefly on a decrement at 0 before displayValue resets it.
     */
    private int value = 0; //Containing value for the numerical task 
    private TextView tvValue;
    private Button btnReset;
    private Button btnDecrement;
    private Button btnIncrement;
    /**
     * True only when no real answer was stored; the first save passes it and then clears it.
     */
    private boolean incrementProgress;
    /**
     * Written by touch events and read by the posted timer ticks, both on the main thread.
     */
    private boolean isButtonDown;
    private boolean isIncrement;
    private LinearLayout llPlusMinus;
    private Timer timer;
    Handler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_numerical_question, container, false);
        initLayout();
        displayTaskDetails();
        showSavedAnswer();
        setFonts();
        handler = new Handler();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // The "ar" locale gets the Arabic and book faces; every other language gets the medium and
        // thin faces.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnReset.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            btnIncrement.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            btnDecrement.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            tvValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
        } else {
            btnReset.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            btnIncrement.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOOK));
            btnDecrement.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOOK));
            tvValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }

    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskQuestion.setMovementMethod(new ScrollingMovementMethod());
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvValue = (TextView) rootView.findViewById(R.id.tvValue);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        btnIncrement = (Button) rootView.findViewById(R.id.btnIncrement);
        btnDecrement = (Button) rootView.findViewById(R.id.btnDecrement);
        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);
        btnIncrement.setOnLongClickListener(this);
        btnDecrement.setOnLongClickListener(this);
        btnIncrement.setOnTouchListener(this);
        btnDecrement.setOnTouchListener(this);
        btnReset.setOnClickListener(this);
        //Setup minus plus layout
        llPlusMinus = (LinearLayout) rootView.findViewById(R.id.llPlusMinus);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llPlusMinus.getLayoutParams();
        // Height is half the screen width minus 20 dp in pixels; for example, a 1080 px wide
        // screen at 3x density gives 540 - 60 = 480 px.
        lp.height = outMetrics.widthPixels / 2 - (int) Utils.dbToPx(getActivity(), 20.0f);
        llPlusMinus.setLayoutParams(lp);

        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        tvSkip.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        tvValue.setTextColor(getResources().getColor(R.color.cyan));
        btnReset.setTextColor(getResources().getColor(R.color.dark_gray));
        btnDecrement.setTextColor(getResources().getColor(R.color.dark_gray));
        btnIncrement.setTextColor(getResources().getColor(R.color.dark_gray));
    }


    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            // The stored value must parse as an int, or Integer.valueOf throws
            // NumberFormatException.
            value = Integer.valueOf(optionsIdOrValue);
            displayValue();
        } else {//if answer is not found or skipped
            incrementProgress = true;

        }

    }

    @Override
    protected void displayTaskDetails() {
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
            // Both branches set bottomMargin explicitly: 20 dp when the skip link is visible and 0
            // otherwise.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llPlusMinus.getLayoutParams();
            lp.bottomMargin = (int) Utils.dbToPx(getActivity(), 20f);
            llPlusMinus.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llPlusMinus.getLayoutParams();
            lp.bottomMargin = 0;
            llPlusMinus.setLayoutParams(lp);
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The value is saved as its decimal string, so 12 is saved as "12".
                saveAndMoveForward(selectedTask, String.valueOf(value), userMissionId, incrementProgress);
                //Minus incremental progress flag
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.btnReset:
                value = 0;
                displayValue();
                break;
            case R.id.btnDecrement:
                // At 0 this gives -1, which displayValue turns back into 0.
                value--;
                displayValue();
                break;
            case R.id.btnIncrement:
                value++;
                displayValue();
                break;
        }
    }


    private void displayValue() {
        // While the activity is finishing nothing is updated, and that includes the clamp to zero.
        if (!getActivity().isFinishing()) {
            if (value < 0) {
                value = 0;
            }
            tvValue.setText(String.valueOf(value));
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        }
    }


    @Override
    public boolean onLongClick(View v) {
        isIncrement = v.getId() == R.id.btnIncrement;

        // Starts at once and repeats every 150 ms; the timer thread only posts to the handler, so
        // views are touched only on the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isButtonDown) {
                            if (isIncrement) {
                                value++;
                            } else {
                                value--;
                            }
                        }
                        displayValue();
                    }
                });
            }
        }, 0, 150);
        // Returning false leaves the long click unconsumed, so on release the framework also
        // delivers onClick, which adds one more step.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isButtonDown = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isButtonDown = false;
            // Cancel and purge stop future ticks; runnables already posted to the handler are
            // removed only in onDestroyView.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
        // Returning false lets the normal click and long-click handling still run for this touch.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Stops the repeat and drops any posted ticks before the views go away, so no tick updates
        // tvValue after destruction.
        isButtonDown = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }


}
