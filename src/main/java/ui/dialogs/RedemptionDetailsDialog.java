/*
 * Shows redemption details in a full-screen dialog, loading the given string into a WebView and
 * styling three text labels. Fonts are chosen for each label from its current text after the
 * layout is inflated, so initLayout must run before setFonts. Closing the dialog also schedules a
 * delayed check on the dialog's own Handler, which may set the flag for showing the rate-app
 * prompt.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RedemptionDetailsDialog extends Dialog implements View.OnClickListener {
    private TextView tvClaimRewardTitle, tvClaimRewardMessage, tvClaimRewardHint;
    private Context context;
    private String redemptionDetails;
    private ImageView ivCloseClaimSuccessDialog;
    private WebView wvRedemptionDetails;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog.
     */
    private Handler handler = new Handler();

    public RedemptionDetailsDialog(Context context, String redemptionDetails) {
        super(context);
        this.context = context;
        this.redemptionDetails = redemptionDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before any content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_redemption_details);
        // Stretches the window to the full screen, so the translucent black background covers
        // everything behind the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        initLayout();
        setFonts();
    }

    /**
     * Sets the fonts correctly depending on the language.
     */
    private void setFonts() {
        // Each label is checked against its own text. When Utils.isAscii returns true the label
        // gets the NEWS face, otherwise ARABIC_LIGHT, so labels in different scripts can end up
        // with different fonts.
        if (Utils.isAscii(tvClaimRewardTitle.getText().toString())) {
            tvClaimRewardTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvClaimRewardTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvClaimRewardMessage.getText().toString())) {
            tvClaimRewardMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvClaimRewardMessage.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvClaimRewardHint.getText().toString())) {
            tvClaimRewardHint.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvClaimRewardHint.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout() {
        tvClaimRewardTitle = (TextView) findViewById(R.id.tvClaimRewardTitle);
        tvClaimRewardTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        tvClaimRewardMessage = (TextView) findViewById(R.id.tvClaimRewardMessage);
        tvClaimRewardMessage.setTextColor(getContext().getResources().getColor(R.color.heavy_dark_gray));
        tvClaimRewardHint = (TextView) findViewById(R.id.tvClaimRewardHint);
        tvClaimRewardHint.setTextColor(getContext().getResources().getColor(R.color.gray_99999));
        ivCloseClaimSuccessDialog = (ImageView) findViewById(R.id.ivCloseClaimSuccessDialog);
        wvRedemptionDetails = (WebView) findViewById(R.id.wvRedemptionDetails);
        ivCloseClaimSuccessDialog.setOnClickListener(this);
        // This is the only place the redemptionDetails string from the constructor is used.
        UIUtils.showWebViewContent(getContext(), wvRedemptionDetails, redemptionDetails);
    }

    /**
     * Only the close icon registers this listener, so any click dismisses the dialog. Then, 300 ms
     * later and only if Utils.getShowRateNoThanks returns false, the show-rate-app flag is set to
     * true. The delayed task runs after dismissal and uses the context captured at construction.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!Utils.getShowRateNoThanks(context)) {
                    Utils.saveShowRateApp(context, true);
                }
            }
        }, 300);

    }
}
