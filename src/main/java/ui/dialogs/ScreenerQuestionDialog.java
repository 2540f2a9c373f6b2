/*
 * Shows a yes/no screener question with its icon and passes the answer to the hosting
 * MissionDetailsActivity as "1" or "0". setScreenerData must be called before the dialog is first
 * shown, because initLayout reads the question text and icon from it during onCreate. Fonts are
 * chosen only after the views are filled, since some of the choices depend on the text shown.
 */
package ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Screener;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MissionDetailsActivity;

/**
 * This class is used to display Screener Question
 */
public class ScreenerQuestionDialog extends BaseDialog implements View.OnClickListener {

    private ImageView ivIcon;
    private TextView tvQuestion;
    private ImageView ivClose;
    private Button btnNo;
    private TextView tvSreenerMessage;
    private Button btnYes;
    private TextView tvTitle;
    private Context context;
    private Screener screenerData;

    public ScreenerQuestionDialog(Context context) {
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
        setContentView(R.layout.dialog_screener_question);
        // setFonts must follow initLayout, because it reads the question text that initLayout
        // sets.
        initLayout();
        setFonts();

    }

    /**
     * Initialize Components
     */
    private void initLayout() {
        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvSreenerMessage = (TextView) findViewById(R.id.tvSreenerMessage);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion.setText(screenerData.getQuestion());
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        PicassoManager.getInstance().load(screenerData.getIcon()).fit().into(ivIcon);
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnYes.setTextColor(getContext().getResources().getColor(R.color.white));
        btnNo.setTextColor(getContext().getResources().getColor(R.color.white));
        tvSreenerMessage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvQuestion.setTextColor(getContext().getResources().getColor(R.color.black_222222));

    }

    /**
     * Set fonts for every components
     */
    private void setFonts() {
        // The buttons follow the device locale ("ar" gives ARABIC_LIGHT), the question and message
        // follow whether the question text is all ASCII, and the title follows its own text.
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnNo.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnYes.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            btnNo.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnYes.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvQuestion.getText().toString())) {
            tvQuestion.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvSreenerMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvQuestion.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvSreenerMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvTitle.getText().toString())) {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }

    }

    /**
     * Handle click events of  button and close image
     */
    @Override
    public void onClick(View v) {
        // Yes sends "1" and No sends "0" to getMissionTasks, which needs context to be a
        // MissionDetailsActivity; the close image sends nothing. Every click, close included, ends
        // at the dismiss below.
        switch (v.getId()) {
            case R.id.btnYes:
                ((MissionDetailsActivity) context).getMissionTasks("1");
                dismiss();
                break;
            case R.id.btnNo:
                ((MissionDetailsActivity) context).getMissionTasks("0");
                break;
        }
        dismiss();
    }

    /**
     * Must be set before the dialog is first shown, because initLayout reads the question and icon
     * from it without a null check.
     */
    public void setScreenerData(Screener screenerData) {
        this.screenerData = screenerData;
    }
}
