/*
 * Shows a full-screen notice built from a NotificationResponse, whose title, message, toast text,
 * button label and image fill the views. onCreate sets a transparent, slide-animated window,
 * inflates the layout and stretches the window to match its parent. initLayout then binds and
 * fills the views, and setFonts picks typefaces from the filled text. Both the close icon and the
 * button dismiss the dialog, and nothing is reported back.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.NotificationResponse;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class JoinedClubDialog extends Dialog implements View.OnClickListener {


    /**
     * Must be non-null, since initLayout reads every value from it without checks.
     */
    private final NotificationResponse notificationResponse;
    private Context context;
    private ImageView ivAwesome;
    private Button btnOkCool;
    private TextView tvClaimRewardTitle;
    private TextView tvClaimRewardMessage;
    private TextView tvClaimRewardHint;
    private ImageView ivCloseClaimSuccessDialog;


    public JoinedClubDialog(final Context context,
                            final NotificationResponse notificationResponse) {
        super(context);
        this.context = context;
        this.notificationResponse = notificationResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_joined_club);
        // Stretches the window over the full screen, so with the transparent background set above,
        // the layout alone decides what is visible.
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        initLayout();
        // setFonts runs after initLayout, so its ASCII tests see the notification texts instead of
        // the layout defaults.
        setFonts();
    }

    private void setFonts() {

        // All-ASCII text gets a Latin typeface and anything else the Arabic one, so an Arabic
        // title switches to ARABIC_LIGHT.
        if (Utils.isAscii(tvClaimRewardTitle.getText().toString()))
            tvClaimRewardTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvClaimRewardTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(tvClaimRewardMessage.getText().toString()))
            tvClaimRewardMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            tvClaimRewardMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));


        if (Utils.isAscii(tvClaimRewardHint.getText().toString()))
            tvClaimRewardHint.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvClaimRewardHint.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
    }

    /**
     * initialise layout
     */
    private void initLayout() {

        tvClaimRewardTitle = (TextView) findViewById(R.id.tvClaimRewardTitle);
        tvClaimRewardTitle.setText(notificationResponse.getTitle());
        tvClaimRewardTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        tvClaimRewardMessage = (TextView) findViewById(R.id.tvClaimRewardMessage);
        tvClaimRewardMessage.setText(notificationResponse.getMessage());
        tvClaimRewardMessage.setTextColor(getContext().getResources().getColor(R.color.heavy_dark_gray));
        tvClaimRewardHint = (TextView) findViewById(R.id.tvClaimRewardHint);
        // The notification's toast string is reused as the hint line.
        tvClaimRewardHint.setText(notificationResponse.getToast());
        tvClaimRewardHint.setTextColor(getContext().getResources().getColor(R.color.gray_99999));
        ivCloseClaimSuccessDialog = (ImageView) findViewById(R.id.ivCloseClaimSuccessDialog);
        ivCloseClaimSuccessDialog.setOnClickListener(this);
        ivAwesome = (ImageView) findViewById(R.id.ivAwesome);
        btnOkCool = (Button) findViewById(R.id.btnOkCool);
        btnOkCool.setOnClickListener(this);
        btnOkCool.setText(notificationResponse.getButtonLabel());
        // Picasso loads the image asynchronously, and fit() scales it to ivAwesome's measured
        // size, so the image can appear after the dialog is already showing.
        PicassoManager.getInstance().load(notificationResponse.getImage())
                .fit()
                .into(ivAwesome);
    }

    @Override
    public void onClick(View v) {
        // The close icon and the button both route here, and the view id is not checked, so either
        // one simply dismisses.
        dismiss();
    }
}
