/*
 * Shows a task answered with a star rating plus a comment, and saves both together as one JSON
 * string. The rating listener and the text watcher both call validateUserAnswer, which enables
 * btnSave only when there is a rating and the comment is long enough. The text watcher also
 * updates the character counter and the thumb icon. onSaveClick builds the JSON and passes it to
 * saveAndMoveForward, and showSavedAnswer reverses this by parsing a stored answer back into the
 * widgets.
 */
package ui.fragments.tasks;

import Controllers.LoggingController;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import org.json.JSONException;
import org.json.JSONObject;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskStarsRatingFragment extends TasksBaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, TextWatcher {

    private EditText etTaskText;
    private RatingBar ratingBar;
    private ImageView ivThumbUp;
    private String selectedValue;
    private TextView tvCharsCount;

    /**
     * True only when no saved answer existed; it is sent with the first save and then cleared.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_stars_rating_text, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();

        // Font choice follows the device locale's language rather than the text content.
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvCharsCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            etTaskText.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvCharsCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etTaskText.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvCharsCount = (TextView) rootView.findViewById(R.id.tvCharsCount);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        ivThumbUp = (ImageView) rootView.findViewById(R.id.ivThumbUp);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled; only validateUserAnswer or a restored answer turns it on.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        etTaskText = (EditText) rootView.findViewById(R.id.etTaskText);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(this);

        etTaskText.addTextChangedListener(this);

        tvTaskQuestion.setMovementMethod(ScrollingMovementMethod.getInstance());
        etTaskText.setMovementMethod(ScrollingMovementMethod.getInstance());
        etTaskText.setTextColor(getResources().getColor(R.color.black_222222));
        etTaskText.setHintTextColor(getResources().getColor(R.color.gray_hint));
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if(selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        etTaskText.setHint(selectedTask.getDetails().getPlaceholder());

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Any stored answer counts here, unlike the slider task, which checks for "-1".
        if(userAnswers.size() > 0) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();

            try {
                JSONObject jsonObject = new JSONObject(optionsIdOrValue);
                // Text is restored before the rating, so the text watcher first validates against
                // rating 0 and disables save. setRating then fires onRatingChanged, which sets the
                // final button state.
                etTaskText.setText(jsonObject.getString("comment"));
                // The value is stored as a string such as "3.5", and getDouble converts it back to
                // a number.
                ratingBar.setRating((float) jsonObject.getDouble("value"));

            } catch (JSONException e) {
                // On malformed or incomplete JSON the exception is printed, and any field not yet
                // set is left as it is.
                e.printStackTrace();
            }
        } else {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.tvSkip:
                // Clearing both fields fires the listeners, so save is disabled and the counter
                // reset before the skip is recorded.
                ratingBar.setRating(0);
                etTaskText.setText("");
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            default:
                break;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Runs when the page becomes visible or hidden. The hide below runs at once in both
            // cases, and when the page is visible the 50 ms delay lets the show happen after that
            // hide.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may detach, or its view may not exist yet, within the delay;
                    // hence the checks.
                    if(getActivity() != null && etTaskText != null) {
                        UIUtils.showKeyboard(getActivity(), etTaskText);
                    }
                }
            }, 50);
        }
        if(getActivity() != null) {
            UIUtils.hideKeyboard(getActivity(), etTaskText);
        }
    }

    private void onSaveClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment", etTaskText.getText().toString());
            // The rating is written as a string: rating 3.5 with comment "ok" gives
            // {"comment":"ok","value":"3.5"}.
            jsonObject.put("value", String.valueOf(ratingBar.getRating()));
            selectedValue = jsonObject.toString();
            Log.v("SolnoVel", "Ratting " + selectedValue.toString());

            saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
            incrementProgress = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        validateUserAnswer(rating);
    }

    private void validateUserAnswer(float rating) {
        // Needs a rating above 0 and strictly more characters than min. With min 10, ten
        // characters leave save disabled, while onTextChanged already shows the thumb icon at ten.
        if (rating > 0 && etTaskText.getText().length() > Integer.valueOf(selectedTask.getDetails().getMin())) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            btnSave.setEnabled(false);
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_hint));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        validateUserAnswer(ratingBar.getRating());
            // The counter shows the current character count; it is hidden and replaced by the
            // thumb icon once the minimum is reached.
            tvCharsCount.setText(String.valueOf(etTaskText.getText().length()));
        try {
            // Parsing min can throw NumberFormatException; the catch below logs it and leaves the
            // counter and icon unchanged.
            int min = Integer.valueOf(selectedTask.getDetails().getMin());

            if (etTaskText.getText().length() >= min) {
                ivThumbUp.setVisibility(View.VISIBLE);
                tvCharsCount.setVisibility(View.GONE);
                tvCharsCount.setTextColor(getResources().getColor(R.color.cyan));
            } else {
                ivThumbUp.setVisibility(View.GONE);
                tvCharsCount.setVisibility(View.VISIBLE);
                tvCharsCount.setTextColor(getResources().getColor(R.color.gray_bbb));
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // The log entry is written only when the exception carries a message.
            if(ex.getMessage() != null)
            LoggingController.appendLog("TaskStarsRatingOnTextChangedException",ex.getMessage());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        //Do nothing
    }
}
