/*
 * Shows a full-screen reward confirmation with a given title, message and hint, and picks each
 * text's typeface by its content. Closing it dismisses at once. After a short delay it marks the
 * rate-app prompt for showing, unless the user turned that prompt down before.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class ClaimRewardSuccessDialog extends Dialog implements View.OnClickListener {

    private TextView tvClaimRewardTitle, tvClaimRewardMessage, tvClaimRewardHint;
    private ImageView ivCloseClaimSuccessDialog;
    private Context context;
    /**
     * Created with the dialog, so it posts to the looper of the thread that built it.
     */
    private Handler handler = new Handler();
    private String title, message, hint;

    public ClaimRewardSuccessDialog(Context context, String title, String message, String hint) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_claim_reward_success);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);

        // initLayout must run first, because setFonts reads the texts that initLayout sets.
        initLayout();
        setFonts();
    }

    private void setFonts() {
        // Each text gets the default typeface when Utils.isAscii accepts it, and the Arabic light
        // typeface otherwise. The three views are checked on their own, so they can differ.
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
        tvClaimRewardTitle.setText(title);
        tvClaimRewardTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));

        tvClaimRewardMessage = (TextView) findViewById(R.id.tvClaimRewardMessage);
        tvClaimRewardMessage.setText(message);
        tvClaimRewardMessage.setTextColor(getContext().getResources().getColor(R.color.heavy_dark_gray));

        tvClaimRewardHint = (TextView) findViewById(R.id.tvClaimRewardHint);
        tvClaimRewardHint.setText(hint);
        tvClaimRewardHint.setTextColor(getContext().getResources().getColor(R.color.gray_99999));

        ivCloseClaimSuccessDialog = (ImageView) findViewById(R.id.ivCloseClaimSuccessDialog);
        ivCloseClaimSuccessDialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Runs 300 ms after the dismiss. It writes only when getShowRateNoThanks is false, so an
        // earlier "no thanks" keeps the rate prompt off.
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
