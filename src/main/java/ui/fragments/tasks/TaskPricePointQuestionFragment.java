package ui.fragments.tasks;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskPricePointQuestionFragment extends TasksBaseFragment
        implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, View.OnTouchListener {

    private TextView            tvAED;
    private TextView            tvValue;
    private EditText            etPrice;
    private boolean             incrementProgress;
    private Integer             max;

    private boolean             isUserChangesText = true;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout must be in place before any step below looks up views.
        // initPriceFormat runs before showSavedAnswer, so a stored answer replaces the zero
        // template.
        rootView = inflater.inflate(R.layout.fragment_task_price_point_question, container, false);
        initLayout();
        displayTaskDetails();
        initPriceFormat();
        showSavedAnswer();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();

        // Only the price field and its unit label get the thin face; the other views keep the base
        // fonts.
        Typeface tf = UIUtils.getTypeface(getActivity(), TSTypeface.THIN);
        etPrice.setTypeface(tf);
        tvAED.setTypeface(tf);
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvAED = (TextView) rootView.findViewById(R.id.tvAED);
        tvValue = (TextView) rootView.findViewById(R.id.tvValue);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        etPrice = (EditText) rootView.findViewById(R.id.etPrice);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        // The cursor stays hidden until the first touch on the field (see onTouch).
        etPrice.clearFocus();

        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        etPrice.setCursorVisible(false);
        etPrice.setOnTouchListener(this);

        etPrice.setTextColor(getResources().getColor(R.color.dark_gray));
        tvAED.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        tvAED.setText(selectedTask.getDetails().getUnit());

        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    private void initPriceFormat() {
        // Clearing this flag keeps onTextChanged from reshaping text that this method sets itself.
        isUserChangesText = false;
        if (selectedTask.getDetails() == null){
            // With no details there is no digit limit, so the field gets a fixed placeholder and
            // no text watcher is attached.
            etPrice.setText(getContext().getResources().getString(R.string.price_place));
        } else {
            String maxString = selectedTask.getDetails().getMax();
            // max is the count of whole-number digits. With max = 3 the template is "000.00". A
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            max = Integer.valueOf(maxString);

            String s = "";
            for (int i = 0; i < max; i++) {
                s = s + "0";
            }

            s = s + ".00";
            etPrice.setText(s);
            etPrice.setSelection(etPrice.length());
            etPrice.addTextChangedListener(this);
        }
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity())
                .getUserAnswers(selectedTask.getId(), userMissionId);

        // A stored value of "-1" counts as no answer, so the template is shown instead.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

            etPrice.setText(userAnswers.get(0).getOptionsIdOrValue());
        } else {
            // Progress is counted only when this task had no earlier answer.
            incrementProgress = true;
            initPriceFormat();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        //hide the keyboard
        UIUtils.hideKeyboard(getActivity(), etPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                onSaveClick();
                break;

            case R.id.tvSkip:
                // The field returns to the zero template before the task is skipped.
                initPriceFormat();
                onSkipTaskClick(selectedTask, userMissionId);
                break;
        }
    }

    private void onSaveClick() {
        saveAndMoveForward(selectedTask, etPrice.getText().toString(), userMissionId, incrementProgress);
        // Cleared so a later save of the same task does not count progress again.
        incrementProgress = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isUserChangesText = true;
    }

    /**
     * This is a cash-register style mask: each typed digit enters at the right and the point stays
     * two places from the end. With max = 3, typing 5 into "000.00" gives "000.005". The point
     * moves to give "0000.05", and the extra leading digit is dropped to give "000.05".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isUserChangesText) {
            try {
                // The watcher is detached so the setText below does not call back into this
                // method.
                etPrice.removeTextChangedListener(this);

                String text = etPrice.getText().toString();
                if (text.length() > 0) {

                    text.replace(text.charAt(text.length() - 1), s.charAt(0));
                    StringBuilder sb = new StringBuilder(text);

                    if (sb.lastIndexOf(".") != -1) {
                        char decimalPoint = sb.charAt(sb.lastIndexOf("."));

                        // shift the decimal point one place to the right
                        sb.setCharAt(sb.lastIndexOf("."), sb.charAt(sb.lastIndexOf(".") + 1));
                        sb.setCharAt(sb.length() - 3,decimalPoint);

                        // The text grows one character past max + 3 (digits, point and two
                        // decimals) only when a digit was added. Trimming the front keeps the
                        // width fixed.
                        if (sb.length()>max+3){
                            text = sb.substring(1);
                        }else {
                            text = sb.toString();
                        }

                        etPrice.setText(text);

                        // Save is enabled only once a digit reaches the leftmost place.
                        if (text.length() > 0 && text.charAt(0) != '0') {
                            btnSave.setEnabled(true);
                            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                        }

                        etPrice.setSelection(etPrice.length());
                        etPrice.addTextChangedListener(this);
                    }
                }
            }catch (StringIndexOutOfBoundsException ex){
                ex.printStackTrace();
                initPriceFormat();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (btnSave.isEnabled()) {
            onSaveClick();
        }

        // Returning false lets the default editor handling run as well.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        etPrice.setCursorVisible(true);
        // Returning false passes the touch on to the EditText so it can still take focus.
        return false;
    }
}
