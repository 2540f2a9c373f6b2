/*
 * Shows a screener question with a list of answer choices, built as radio buttons or checkboxes
 * depending on the question type, and sends the chosen option ids to MissionDetailsActivity.
 * setNotificationResponse must be called before the dialog is first shown, because initLayout
 * reads the question and icon from it. If setScreenerData is also set, it supplies the options.
 * onCreate finds the views, adds one button per option to the RadioGroup, then sets fonts. Every
 * check change enables or greys out the submit image, and submitting joins the checked tags into
 * an answer string for the hosting activity, which must be a MissionDetailsActivity.
 */
package ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;
import java.util.Collections;

import manager.PicassoManager;

import models.MissionStartDetails;
import models.Option;
import models.Screener;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MissionDetailsActivity;

/**
 * This class is used to display Screener Multi Choice Question
 */

public class ScreenerMultiChoiceQuestionDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView ivIcon;
    private TextView tvQuestion;
    private ImageView ivClose;
    /**
     * Source of the question, message and icon, and of the options unless screenerData is set;
     * initLayout needs it to be non-null.
     */
    private MissionStartDetails notificationResponse;
    private TextView tvTitle;
    private TextView tvQuestionMessage;
    private ImageView ivSubmit;
    private Context context;
    private RadioGroup rgQuestionChoices;
    /**
     * Optional; when set, its options replace those of notificationResponse, and its question type
     * is checked as well.
     */
    private Screener screenerData;

    /**
     * Constructor which allow to initialise the context
     */
    public ScreenerMultiChoiceQuestionDialog(Context context) {
        // Theme_Black_NoTitleBar makes the dialog cover the screen; onCreate then replaces the
        // window background with translucent black.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        setContentView(R.layout.dialog_screener_multi_choice_question);
        // Order matters: initLayout finds rgQuestionChoices and sets the question text,
        // displayQuestionOptions fills the group, and setFonts reads the question text set
        // earlier.
        initLayout();
        displayQuestionOptions();
        setFonts();

    }

    /**
     * Set fonts for each component
     */
    private void setFonts() {
        // Every font choice here depends on the question text alone: if tvQuestion is all ASCII,
        // the question, title and message all get NEWS, otherwise all three get ARABIC_LIGHT,
        // whatever their own text.
        if (Utils.isAscii(tvQuestion.getText().toString()))
            tvQuestion.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvQuestion.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(tvQuestion.getText().toString()))
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        else
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(tvQuestion.getText().toString()))
            tvQuestionMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvQuestionMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
    }

    /**
     * Display question along with options
     */
    private void displayQuestionOptions() {
        if (notificationResponse != null && notificationResponse.getNotification().getMessage() != null) {
            tvQuestionMessage.setText(notificationResponse.getNotification().getMessage());
        }

        ArrayList<Option> options = null;
        // If screenerData is set, its options replace those of notificationResponse. If neither is
        // set, options stays null and copying it below throws.
        if (notificationResponse != null) {
            options = notificationResponse.getNotification().getOptions().getOptions();
        }
        if (screenerData != null) {
            options = screenerData.getOptions().getOptions();
        }

        // The copy keeps the reversal from changing the list held by the model; choices are added
        // in reverse, so options A, B, C appear top to bottom as C, B, A.
        options = new ArrayList<>(options);
        Collections.reverse(options);
        for (Option option : options) {
            // && binds tighter than ||, so each source's type is tested only when that source is
            // set; if either set source says "radio", radio buttons win. A type that is neither
            // "radio" nor "checkbox" adds no buttons, which leaves submit disabled.
            if (notificationResponse != null && notificationResponse.getNotification().getQuestionType().equals("radio") || screenerData != null && screenerData.getQuestionType().equals("radio")) {
                RadioButton rbQuestionChoice = new RadioButton(context);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rbQuestionChoice.setLayoutParams(lp);
                // The option id stored in the tag is what onSubmitClick later puts into the
                // answer.
                rbQuestionChoice.setTag(option.getId());
                // Adds 10 to the left padding and 3 to the top and bottom padding, each passed
                // through Utils.dbToPx, on top of the button's own padding.
                rbQuestionChoice.setPadding((rbQuestionChoice.getPaddingLeft() + (int) Utils.dbToPx(context, 10)),
                        (rbQuestionChoice.getPaddingTop() + (int) Utils.dbToPx(context, 3)),
                        rbQuestionChoice.getPaddingRight(),
                        (rbQuestionChoice.getPaddingBottom() + (int) Utils.dbToPx(context, 3)));
                rbQuestionChoice.setText(option.getValue());
                if (Utils.isAscii(option.getValue())) {
                    rbQuestionChoice.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                } else {
                    rbQuestionChoice.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                }
                rbQuestionChoice.setOnCheckedChangeListener(this);
                rbQuestionChoice.setCompoundDrawablePadding((int) Utils.dbToPx(context, 5));

                Drawable buttonDrawable = context.getResources().getDrawable(R.drawable.multi_choice_radio_state_selector);
                rbQuestionChoice.setButtonDrawable(buttonDrawable);
                // Within the RadioGroup, checking one RadioButton unchecks the others, so only one
                // choice can be submitted.
                rgQuestionChoices.addView(rbQuestionChoice);
            } else if (notificationResponse != null && notificationResponse.getNotification().getQuestionType().equals("checkbox") || screenerData != null && screenerData.getQuestionType().equals("checkbox")) {

                // CheckBox is not a RadioButton, so the RadioGroup does not make these exclusive
                // and any number of them can be checked.
                CheckBox cbQuestionChoice = new CheckBox(context);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cbQuestionChoice.setLayoutParams(lp);
                cbQuestionChoice.setTag(option.getId());
                cbQuestionChoice.setText(option.getValue());
                cbQuestionChoice.setPadding((cbQuestionChoice.getPaddingLeft() + (int) Utils.dbToPx(context, 10)),
                        (cbQuestionChoice.getPaddingTop() + (int) Utils.dbToPx(context, 3)),
                        cbQuestionChoice.getPaddingRight(),
                        (cbQuestionChoice.getPaddingBottom() + (int) Utils.dbToPx(context, 3)));
                cbQuestionChoice.setOnCheckedChangeListener(this);
                if (Utils.isAscii(option.getValue())) {
                    cbQuestionChoice.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                } else {
                    cbQuestionChoice.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                }
                cbQuestionChoice.setButtonDrawable(R.drawable.product_availability_checkbox_state_selector);

                rgQuestionChoices.addView(cbQuestionChoice);

            }
        }

    }

    /**
     * Initialize Components
     */
    private void initLayout() {
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvQuestionMessage = (TextView) findViewById(R.id.tvQuestionMessage);
        tvQuestion.setText(notificationResponse.getNotification().getQuestion());
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivClose.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        // Submit starts grey and disabled until onCheckedChanged finds a checked choice.
        ivSubmit.setImageResource(R.drawable.start_gray);
        ivSubmit.setEnabled(false);
        PicassoManager.getInstance().load(notificationResponse.getNotification().getIcon()).fit().into(ivIcon);
        rgQuestionChoices = (RadioGroup) findViewById(R.id.rgQuestionChoices);
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        tvQuestionMessage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvQuestion.setTextColor(getContext().getResources().getColor(R.color.black_222222));
    }

    /**
     * Handle click events of submit button and close image; the dialog is dismissed on any click
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSubmit:
                //construct answer string
                onSubmitClick();

                break;
        }
        // Runs after any click, so both close and submit dismiss the dialog.
        dismiss();
    }


    /**
     * Create Answer string and pass on to MissionDetailActivity
     */
    private void onSubmitClick() {
        // Checked choices are read in view order, so the ids follow the reversed option order.
        StringBuilder answer = new StringBuilder();
        answer.append("answer=[");
        for (int i = 0; i < rgQuestionChoices.getChildCount(); i++) {
            if (rgQuestionChoices.getChildAt(i) instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) rgQuestionChoices.getChildAt(i);
                if (compoundButton.isChecked()) {
                    answer.append(compoundButton.getTag().toString());
                    answer.append(",");
                }
            }
        }
        // The trailing comma is cut off and "]" is added: checked tags 5 and 7 give "answer=[5,7,"
        // and then "answer=[5,7]". When nothing is checked there is no comma, so getMissionTasks
        // is not called; the cast needs context to be a MissionDetailsActivity.
        if (answer.lastIndexOf(",") != -1) {
            String s = answer.substring(0, answer.lastIndexOf(",")).concat("]");
            Log.v("SolnoVel", "Answer " + s);
            Log.v("SolnoVel", "s " + s);
            ((MissionDetailsActivity) context).getMissionTasks(s);
        }
    }


    public void setNotificationResponse(MissionStartDetails notificationResponse) {
        this.notificationResponse = notificationResponse;
    }

    /**
     * Check If atlest one options selected or not
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Scans every child on each toggle and stops at the first checked one, so unchecking the
        // last checked box greys out submit again.
        boolean isAtleastOneSelected = false;
        for (int i = 0; i < rgQuestionChoices.getChildCount(); i++) {
            if (rgQuestionChoices.getChildAt(i) instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) rgQuestionChoices.getChildAt(i);
                if (compoundButton.isChecked()) {
                    isAtleastOneSelected = true;
                    break;
                }

            }
        }
        if (isAtleastOneSelected) {
            ivSubmit.setImageResource(R.drawable.start);
        } else {
            ivSubmit.setImageResource(R.drawable.start_gray);
        }
        ivSubmit.setEnabled(isAtleastOneSelected);
    }

    /**
     * Only takes effect if set before the dialog is first shown, because the options are built
     * once in onCreate.
     */
    public void setScreenerData(Screener screenerData) {
        this.screenerData = screenerData;
    }
}
