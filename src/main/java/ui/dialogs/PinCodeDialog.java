/*
 * Collects a five-digit PIN from an on-screen keypad and hands it to the hosting
 * MissionDetailsActivity. Digit taps append to the pinCode string and the delete icon trims its
 * last character. Every change redraws five single-character slots through displayPinCode. When
 * the PIN reaches five characters, displayPinCode calls getMissionTasks with it and closes the
 * dialog, so the caller never gets a partial code. The context passed to the constructor must be a
 * MissionDetailsActivity, because it is cast to that type when the PIN is submitted.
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

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.activity.MissionDetailsActivity;

public class PinCodeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Slots 1 to 5 show pinCode characters 0 to 4 in order, and only displayPinCode fills or
     * empties them.
     */
    private TextView tvPinCode1, tvPinCode2, tvPinCode3, tvPinCode4, tvPinCode5;
    private Button btnCancel;
    private Button[] btnsNumbers;
    /**
     * Digits entered so far, between 0 and 5 characters. It starts empty and grows by one
     * character per accepted keypad tap.
     */
    private String pinCode = "";
    private final Context context;

    public PinCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        setContentView(R.layout.dialog_pin_code);
        initLayout();
    }

    private void initLayout() {
        // Index i holds the button for digit i, so the array is filled by id rather than in
        // declaration order. The loop below needs all ten entries to be non-null.
        btnsNumbers = new Button[10];
        btnsNumbers[0] = (Button) findViewById(R.id.btn0);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnsNumbers[9] = (Button) findViewById(R.id.btn9);
        btnsNumbers[8] = (Button) findViewById(R.id.btn8);
        btnsNumbers[7] = (Button) findViewById(R.id.btn7);
        btnsNumbers[6] = (Button) findViewById(R.id.btn6);
        btnsNumbers[5] = (Button) findViewById(R.id.btn5);
        btnsNumbers[4] = (Button) findViewById(R.id.btn4);
        btnsNumbers[3] = (Button) findViewById(R.id.btn3);
        btnsNumbers[2] = (Button) findViewById(R.id.btn2);
        btnsNumbers[1] = (Button) findViewById(R.id.btn1);
        tvPinCode5 = (TextView) findViewById(R.id.tvPinCode5);
        tvPinCode4 = (TextView) findViewById(R.id.tvPinCode4);
        tvPinCode3 = (TextView) findViewById(R.id.tvPinCode3);
        tvPinCode2 = (TextView) findViewById(R.id.tvPinCode2);
        tvPinCode1 = (TextView) findViewById(R.id.tvPinCode1);
        ImageView ivDelete = (ImageView) findViewById(R.id.ivDelete);

        for (int i = 0; i < btnsNumbers.length; i++) {
            btnsNumbers[i].setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.BOOK));
            btnsNumbers[i].setOnClickListener(this);
        }
        btnCancel.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        btnCancel.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        tvPinCode1.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        tvPinCode2.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        tvPinCode3.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        tvPinCode4.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        tvPinCode5.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btn0:
                onKeyPadClick(view);
                break;
            case R.id.ivDelete:
                // Delete on an empty PIN does nothing and skips the redraw. Otherwise, for
                // example, "3725" becomes "372" and slot 4 is cleared on redraw.
                if (pinCode.length() > 0) {
                    pinCode = pinCode.substring(0, pinCode.length() - 1);
                    displayPinCode();
                }
                break;

            default:
                break;

        }
    }

    private void onKeyPadClick(View view) {
        if (view instanceof Button) {
            // The digit comes from the button's own label, so the layout text of btn0 to btn9
            // decides which character gets appended.
            String number = (String) ((Button) view).getText();
            // Taps beyond five characters are ignored, but the redraw below still runs for them.
            if (pinCode.length() < 5) {
                pinCode += number;
            }
        }
        displayPinCode();
    }

    /**
     * Redraws from scratch: every slot is first blanked with the empty background, then each slot
     * up to pinCode.length() gets its character and the filled circle. With pinCode "372", slots 1
     * to 3 show 3, 7 and 2, while slots 4 and 5 stay empty.
     */
    private void displayPinCode() {
        tvPinCode1.setText("");
        tvPinCode2.setText("");
        tvPinCode3.setText("");
        tvPinCode4.setText("");
        tvPinCode5.setText("");
        tvPinCode1.setBackgroundResource(R.drawable.pin_code_tv_bg);
        tvPinCode2.setBackgroundResource(R.drawable.pin_code_tv_bg);
        tvPinCode3.setBackgroundResource(R.drawable.pin_code_tv_bg);
        tvPinCode4.setBackgroundResource(R.drawable.pin_code_tv_bg);
        tvPinCode5.setBackgroundResource(R.drawable.pin_code_tv_bg);
        if (pinCode.length() > 0) {
            tvPinCode1.setText(String.valueOf(pinCode.charAt(0)));
            tvPinCode1.setBackgroundResource(R.drawable.white_small_circle);
        }
        if (pinCode.length() > 1) {
            tvPinCode2.setText(String.valueOf(pinCode.charAt(1)));
            tvPinCode2.setBackgroundResource(R.drawable.white_small_circle);
        }
        if (pinCode.length() > 2) {
            tvPinCode3.setText(String.valueOf(pinCode.charAt(2)));
            tvPinCode3.setBackgroundResource(R.drawable.white_small_circle);
        }
        if (pinCode.length() > 3) {
            tvPinCode4.setText(String.valueOf(pinCode.charAt(3)));
            tvPinCode4.setBackgroundResource(R.drawable.white_small_circle);
        }
        if (pinCode.length() > 4) {
            tvPinCode5.setText(String.valueOf(pinCode.charAt(4)));
            tvPinCode5.setBackgroundResource(R.drawable.white_small_circle);
        }
        // Submission happens here, on the redraw that sees the fifth digit, so the keypad needs no
        // separate submit step. The activity receives the PIN before the dialog is dismissed.
        if (pinCode.length() == 5) {
            ((MissionDetailsActivity) context).getMissionTasks(pinCode);
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
