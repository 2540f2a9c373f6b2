/*
 * Shows a date task in which the user picks a date in a calendar dialog, and keeps the choice in
 * two forms. selectedValue holds the stored form "YYYY-MM-DD", formatted with Locale.US, while
 * btnSelectedDate shows a long date formatted in the device locale. A restored answer is parsed
 * back to preset both the dialog and the label. isDateShowed stops a second dialog from opening
 * and is cleared by the set, dismiss and cancel callbacks. Save calls saveAndMoveForward with
 * incrementProgress, which is true only when nothing was stored before.
 */
package ui.fragments.tasks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.solnovel.R;

import database.DatabaseController;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Locale;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.TasksBaseFragment;

public class TaskDateFragment extends TasksBaseFragment implements View.OnClickListener, CalendarDatePickerDialog.OnDateSetListener, CalendarDatePickerDialog.OnDismissListener, DialogInterface.OnCancelListener {


    private Button btnSelectedDate;
    /**
     * Stays empty until a date is picked or restored, and Save stays disabled during that time.
     */
    private String selectedValue = "";
    private ImageView ivPickDate;
    private boolean isDateShowed;
    /**
     * Created once per view so that showSavedAnswer can initialize it with the stored date before
     * it is ever shown.
     */
    private CalendarDatePickerDialog calendarDatePickerDialog;
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_date, container, false);
        calendarDatePickerDialog = new CalendarDatePickerDialog(getActivity());
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // An Arabic locale gets the Arabic medium font; every other language gets the NEWS font.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnSelectedDate.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            btnSelectedDate.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        // The skip string is passed through Html.fromHtml so that any markup it contains is
        // rendered.
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray, and only a restored answer or a picked date enables it.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        ivPickDate = (ImageView) rootView.findViewById(R.id.ivPickDate);
        ivPickDate.setOnClickListener(this);
        btnSelectedDate = (Button) rootView.findViewById(R.id.btnSelectedDate);
        btnSelectedDate.setTextColor(getResources().getColor(R.color.cyan));
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        showSavedAnswer();
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // A stored value of "-1" counts as no answer, and only the first stored answer is read.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
            // This shows the raw stored text for now; a few lines below it is replaced by the
            // locale-formatted label.
            btnSelectedDate.setText(selectedValue);
            UserTaskAnswer userTaskAnswer = userAnswers.get(0);
            // The stored text is the YYYY-MM-DD form written by onDateSet, so year, month and day
            // can be read from it directly.
            DateTime dateTime = new DateTime(userTaskAnswer.getOptionsIdOrValue());
            Integer year = dateTime.getYear();
            Integer month = dateTime.getMonth();
            Integer day = dateTime.getDay();
            // the picker expects a zero-based month
            calendarDatePickerDialog.initialize(TaskDateFragment.this, year, month - 1, day);
            DateTime dateTime1 = DateTime.forDateOnly(year, month, day);
            // The pattern gives the full month name, a two-digit day and a four-digit year, using
            // the device locale for the month name.
            String dateToDispaly = dateTime1.format("MMMM DD, YYYY", getResources().getConfiguration().locale);
            btnSelectedDate.setText(dateToDispaly);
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
            case R.id.ivPickDate:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        // The flag blocks repeated taps from showing the dialog again while it is already open.
        if (!isDateShowed) {
            isDateShowed = true;
            calendarDatePickerDialog.setOnDateSetListener(this);
            calendarDatePickerDialog.setOnDismissListener(this);
            calendarDatePickerDialog.show(getChildFragmentManager(), "");
            if (calendarDatePickerDialog.getDialog() != null) {
                // The cancel listener is attached only if getDialog() already returns a dialog
                // right after show().
                calendarDatePickerDialog.getDialog().setOnCancelListener(this);
            }
        }
    }


    @Override
    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so it is shifted by one. For example, the picker's 0
        // becomes month 1.
        DateTime dateTime = DateTime.forDateOnly(year, monthOfYear + 1, dayOfMonth);
        String dateToDispaly = dateTime.format("MMMM DD, YYYY", getResources().getConfiguration().locale);
        // Locale.US keeps the stored text in the same form whatever the device language is. For
        // example, month 1 is stored zero-padded as "01".
        selectedValue = DateTime.forDateOnly(year, monthOfYear + 1, dayOfMonth).format("YYYY-MM-DD", Locale.US);
        btnSelectedDate.setText(dateToDispaly);
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        // Resets the guard so the picker can be opened again to change the date.
        isDateShowed = false;
    }

    @Override
    public void onDismiss() {
        isDateShowed = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isDateShowed = false;
    }
}
