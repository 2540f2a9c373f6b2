/*
 * Asks the user for a location name in a non-cancelable dialog and keeps the entered text for the
 * caller to read through getLocationName. initLayout binds the views, sets fonts and colours,
 * focuses the text field and opens the keyboard shortly afterwards. Either the confirm button or
 * any editor action on the field copies the text into locationName and dismisses the dialog.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class LocationNameDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Stays null until the user confirms or setLocationName is called. An empty field stores an
     * empty string, not null.
     */
    private String locationName;
    private TextView tvTitle;
    private TextView tvMessage;
    private EditText etLocationName;
    private Button btnConfirm;

    public LocationNameDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_location_name);
        setCanceledOnTouchOutside(false);
        // With both flags off, the back key and outside taps do nothing, so confirming is the only
        // way to close the dialog.
        setCancelable(false);
        initLayout();
    }

    private void initLayout() {
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        etLocationName = (EditText) findViewById(R.id.etLocationName);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        etLocationName.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        btnConfirm.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        btnConfirm.setOnClickListener(this);
        etLocationName.requestFocus();
        // The keyboard request is posted 50 ms later through the field's message queue instead of
        // being made immediately, so it runs after onCreate has returned.
        etLocationName.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showKeyboard(LocationNameDialog.this.getContext(), etLocationName);
            }
        }, 50);
        etLocationName.setOnEditorActionListener(this);

        etLocationName.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        btnConfirm.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // The keyboard is hidden before dismissing, while the editor-action path below
                // dismisses without this call.
                UIUtils.hideKeyboard(getContext(), etLocationName);
                onConfirmEmailClick();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void onConfirmEmailClick() {
        locationName = etLocationName.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs for every action id and key event, so any editor action confirms. Returning false
        // leaves further handling of the action to the platform.
        onConfirmEmailClick();
        this.dismiss();
        return false;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
