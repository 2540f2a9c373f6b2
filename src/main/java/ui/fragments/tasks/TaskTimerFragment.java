/*
 * Runs a stopwatch for a timing task and saves the elapsed time as the answer. A java.util.Timer
 * ticks every 10 ms on its own thread, advancing min, sec and hundredths under a lock on the
 * fragment, then posts displayTime to a main-thread Handler that renders mm:ss.hh. Start toggles
 * between running and paused, reset zeroes the counters, and save encodes the time as total
 * seconds, a dot and hundredths for saveAndMoveForward. showSavedAnswer decodes a stored value
 * back into the same fields. Save stays disabled and grey until the timer starts or a saved answer
 * is loaded.
 */
package ui.fragments.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.TasksBaseFragment;

public class TaskTimerFragment extends TasksBaseFragment implements View.OnClickListener {

    private TextView tvValue;
    private Button btnReset;
    private Button btnStart;
    private LinearLayout llStartReset;
    private Timer timer;
    /**
     * True only when no saved answer exists; passed on the first save, then set false so later
     * saves from this fragment pass false.
     */
    private boolean incrementProgress;
    private int min = 0;
    /**
     * sec runs 0–59 and milliSByTen 0–99, one step per 10 ms tick, so milliSByTen counts
     * hundredths of a second.
     */
    private short sec = 0, milliSByTen = 0;
    private String formattedTimer = "";
    /**
     * Read by the tick thread inside the fragment's monitor; pauseTimer and stopTimer change it in
     * synchronized methods on the same monitor.
     */
    private boolean isTimerRunning = false;
    private StringBuilder selectedValue = new StringBuilder();
    /**
     * Created on the main thread in onCreateView, before any Start click can schedule ticks, so
     * posted runnables update views on that thread.
     */
    private Handler handler;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_timer, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        handler = new Handler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels further ticks and drops queued displayTime runnables so none touch views after
        // they are destroyed.
        pauseTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    protected void setFonts() {
        setFontBase();
        // Only the button typefaces depend on an Arabic locale; tvValue stays THIN either way.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            btnReset.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            btnStart.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        }else{
            tvValue.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.THIN));
            btnReset.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            btnStart.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));

        }
    }


    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvValue = (TextView) rootView.findViewById(R.id.tvValue);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnStart = (Button) rootView.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        llStartReset = (LinearLayout) rootView.findViewById(R.id.llStartReset);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llStartReset.getLayoutParams();
        // Height is half the screen width minus what Utils.dbToPx returns for 20; on a 1080 px
        // wide screen that is 540 less that value.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20);
        llStartReset.setLayoutParams(lp);


        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        tvValue.setTextColor(getResources().getColor(R.color.cyan));
        btnStart.setTextColor(getResources().getColor(R.color.dark_gray));
        btnReset.setTextColor(getResources().getColor(R.color.dark_gray));

    }

    private void startTimer() {
        // A fresh Timer is needed on every start because a cancelled java.util.Timer cannot
        // schedule new tasks.
        timer = new Timer();
        isTimerRunning = true;
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

        // First tick runs immediately, then every 10 ms at fixed rate, so late ticks are run in
        // quick succession to keep the count near wall time.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (TaskTimerFragment.this) {
                    if (!isTimerRunning) {
                        return;
                    }
                    milliSByTen++;
                    // Carries 100 hundredths into a second and 60 seconds into a minute, so
                    // 00:59.99 plus one tick becomes 01:00.00.
                    if (milliSByTen >= 100) {
                        milliSByTen = 0;
                        sec++;
                    }
                    if (sec >= 60) {
                        min++;
                        sec = 0;
                    }
                }

                // Posted after the lock is released; the TextView may only be changed on the main
                // thread.
                handler.post(new Runnable() {
                    public void run() {
                        displayTime();
                    }
                });
            }
        }, 0, 10);
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // Skippable is a string flag; only "1" shows the skip link.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        // Only the first stored answer is used, and a value of "-1" counts as no answer.
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            // Stored as total seconds, a dot and unpadded hundredths: "75.3" gives min 1, sec 15,
            // milliSByTen 3, shown as 01:15.03.
            String[] secondsAndHundredths = userAnswers.get(0).getOptionsIdOrValue().split("\\.");
            if (secondsAndHundredths.length > 0) {
                min = Integer.valueOf(secondsAndHundredths[0]) / 60;
                sec = (short) (Integer.valueOf(secondsAndHundredths[0]) % 60);
                milliSByTen = Short.valueOf(secondsAndHundredths[1]);
                displayTime();
            }
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                btnStart.setText(R.string.start);
                pauseTimer();
                selectedValue = new StringBuilder();
                // Encodes 01:15.03 as 75 seconds plus "." plus 3, giving "75.3", the same form
                // showSavedAnswer parses.
                selectedValue.append(min * 60 + sec).append(".").append(milliSByTen);
                Log.v("SolnoVel", "Timer " + selectedValue.toString());
                saveAndMoveForward(selectedTask, selectedValue.toString(), userMissionId, incrementProgress);
                incrementProgress = false;
                break;

            case R.id.tvSkip:
                btnStart.setText(R.string.start);
                pauseTimer();
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.btnReset:
                // Zeroes the counters and cancels ticks, so displayTime then shows 00:00.00.
                stopTimer();
                displayTime();
                btnStart.setText(R.string.start);
                btnSave.setEnabled(false);
                btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
                break;

            case R.id.btnStart:
                startStopTimer();
                break;

            default:
                break;
        }
    }

    private void startStopTimer() {
        if (!isTimerRunning) {
            btnStart.setText(R.string.stop);
            startTimer();
        } else {
            btnStart.setText(R.string.start);
            pauseTimer();
        }
    }

    /**
     * Synchronized on the fragment, the same monitor as the tick block, so after the flag turns
     * false any tick still in flight returns without counting; the counters are kept for resuming.
     */
    private synchronized void pauseTimer() {
        if (timer != null) {
            isTimerRunning = false;
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Like pauseTimer, but it also zeroes the counters under the same lock.
     */
    private synchronized void stopTimer() {
        min = 0;
        sec = 0;
        milliSByTen = 0;
        if (timer != null) {
            isTimerRunning = false;
            timer.cancel();
            timer.purge();
        }
    }

    private void displayTime() {
        // "00" pads each part to two digits; minutes past 99 simply print more digits.
        NumberFormat numberFormat = new DecimalFormat("00");
        formattedTimer = numberFormat.format(min) + ":" + numberFormat.format(sec) + "." + numberFormat.format(milliSByTen);
        tvValue.setText(formattedTimer);
    }
}
