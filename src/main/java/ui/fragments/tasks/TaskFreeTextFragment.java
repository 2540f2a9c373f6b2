/*
 * Shows a free-text task: the question, the task type, an optional skip link and an input box
 * whose text is the answer. onCreateView binds the views, fills in the task details, restores any
 * stored answer from DatabaseController, and then applies fonts. A TextWatcher keeps Save enabled
 * only while the box holds text. Save passes the text and the incrementProgress flag to
 * saveAndMoveForward, and Skip clears the box before calling onSkipTaskClick.
 */
package ui.fragments.tasks;

import android.os.Bundle;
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
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskFreeTextFragment extends TasksBaseFragment implements View.OnClickListener, TextWatcher
{
    private EditText etTaskText;
    /**
     * True only when no usable stored answer was found on load. It is cleared after the first
     * save, so later saves from the same view pass false.
     */
    private boolean incrementProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_free_text, container, false);
        setRetainInstance(false);
        // Order matters here: initLayout must bind the views before displayTaskDetails and
        // setFonts use them.
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts()
    {
        setFontBase();
        // Arabic UI locales get the Arabic light face for the input box, and every other language
        // gets the news face.
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar"))
        {
            etTaskText.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        }
        else
        {
            etTaskText.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    protected void initLayout()
    {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray, and only the text watcher or a restored answer turns it
        // on.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        etTaskText = (EditText) rootView.findViewById(R.id.etTaskText);
        etTaskText.addTextChangedListener(this);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        tvTaskQuestion.setMovementMethod(ScrollingMovementMethod.getInstance());
        etTaskText.setTextColor(getResources().getColor(R.color.black_222222));
        etTaskText.setHintTextColor(getResources().getColor(R.color.gray_hint));
    }

    @Override
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);
    }

    @Override
    protected void displayTaskDetails()
    {
        tvTaskType.setText(selectedTask.getType());
        // The skip link is shown only when the task's skippable flag is exactly the string "1";
        // otherwise it keeps its layout visibility.
        if(selectedTask.getSkippable().equals("1")) tvSkip.setVisibility(View.VISIBLE);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer()
    {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(
                selectedTask.getId(), userMissionId);
        // Only the first stored answer is used. A stored value of "-1" is handled like no answer
        // at all, which marks this visit as one that asks for a progress increment on save.
        if(userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1"))
        {
            Log.v("SolnoVel", userAnswers.get(0).getOptionsIdOrValue());
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            // Setting the text also fires onTextChanged, which applies the same enabled cyan state
            // again.
            etTaskText.setText(userAnswers.get(0).getOptionsIdOrValue());
        }
        else
        {
            incrementProgress = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnSave: //Save
                onSaveClick();
                break;

            case R.id.tvSkip: //Skip this task
                // Clearing the box first makes the watcher disable Save before the skip is
                // handled.
                etTaskText.setText("");
                onSkipTaskClick(selectedTask, userMissionId);
                break;
        }
    }

    private void onSaveClick()
    {
        String userAnswer = etTaskText.getText().toString();
        saveAndMoveForward(selectedTask, userAnswer, userMissionId, incrementProgress);
        incrementProgress = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Text can change after the fragment is detached, and getResources would throw with no
        // attached activity, so such changes are ignored.
        if(getActivity()  == null || !isAdded()) return;
        // Any non-empty text, even a single space, enables Save; an empty box disables it.
        if(!etTaskText.getText().toString().isEmpty())
        {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        }
        else
        {
            btnSave.setEnabled(false);
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
