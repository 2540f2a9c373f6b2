/*
 * Asks the user to confirm deactivating the account, with an optional password field. The caller
 * sets the message, the password option and the parent activity before the dialog is shown, since
 * initLayout and onResult read them. Confirm dismisses the dialog and sends a "deactivate"
 * request. On success it logs out of Twitter, clears the stored user, opens LoginActivity and
 * finishes the parent activity. On failure it shows the server's toast text.
 */
package ui.dialogs;

import Controllers.DeviceController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.DeactivateAccountAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.BaseActivity;
import ui.activity.LoginActivity;

public class DeactivateAccountDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, TextWatcher {

    private TextView tvDeactivateAccTitle, tvDeactivateMsg;
    private EditText etPassword;
    private Button bCancel, bConfirm;
    private String message;
    /**
     * Controls whether the password field is visible, whether its text is sent as the request
     * value, and whether typing enables Confirm.
     */
    private boolean showPassword;
    /**
     * Finished after a successful deactivation, so it must be set before Confirm is pressed.
     */
    private Activity parentActivity;
    private Context context;
    /**
     * Created in onCreate, which runs before onShow posts the delayed keyboard call on it.
     */
    private Handler handler;

    public DeactivateAccountDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_deactivate_account);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        initLayout();
        setFonts();
        handler = new Handler();
    }

    private void setFonts() {
        tvDeactivateAccTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvDeactivateMsg.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            etPassword.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            bCancel.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            bConfirm.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            tvDeactivateMsg.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            etPassword.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            bCancel.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            bConfirm.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

    }

    public void setParentActivity(BaseActivity activity) {
        this.parentActivity = activity;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
    }

    private void initLayout() {
        tvDeactivateAccTitle = (TextView) findViewById(R.id.tvDeactivateAccTitle);
        tvDeactivateMsg = (TextView) findViewById(R.id.tvDeactivateMsg);
        // The message must be set before the first show, because it is copied into the view here.
        tvDeactivateMsg.setText(message);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(this);

        // When the password is not required, the field is hidden, its validation is skipped and no
        // value is sent.
        if (!showPassword) {
            etPassword.setVisibility(View.GONE);
        }

        bCancel = (Button) findViewById(R.id.bCancel);
        bCancel.setOnClickListener(this);
        // Registered here rather than in the constructor, so onShow sees the views already looked
        // up.
        setOnShowListener(this);

        bConfirm = (Button) findViewById(R.id.bConfirm);
        bConfirm.setOnClickListener(this);

        tvDeactivateAccTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        bCancel.setTextColor(getContext().getResources().getColor(R.color.cyan));
        bConfirm.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bCancel:

                dismiss();

                break;

            case R.id.bConfirm:
                // The dialog is dismissed first, but its views still exist, so deactivateAccount
                // can read the password text afterwards.
                dismiss();
                deactivateAccount();
                break;

            default:

                break;
        }
    }

    private void deactivateAccount() {

        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(context);
        // Without stored device registration nothing is sent, and the dialog has already been
        // dismissed.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            // The request goes to the "deactivate" endpoint with start 0, the device's API key and
            // the current user's access token. The password is added as the value only when the
            // field is shown.
            updateSettingsParams.setEndPoint("deactivate");
            if (showPassword) {
                updateSettingsParams.setValue(etPassword.getText().toString());
            }
            updateSettingsParams.setAccessToken(UserController.getUser(context).getAccessToken());

            final ProgressDialog pd = UIUtils.showProgressDialog(context);
            new DeactivateAccountAsyncTask(context, pd) {
                @Override
                public void onResult(HttpResponse<ErrorResponse> response) {
                    // On "success" the steps run in order: Twitter logout, clearing the user,
                    // starting LoginActivity, then finishing the parent. On any other result the
                    // keyboard is hidden and the toast text from the response's error params is
                    // shown.
                    if (response.getResult().equals("success")) {
                        TwitterController.getInstance(DeactivateAccountDialog.this.getContext()).logout();// logout from twitter
                        UserController.removeUser(context); // clear user data

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        parentActivity.finish();
                    } else {
                        UIUtils.hideKeyboard(DeactivateAccountDialog.this.getContext(), etPassword);

                        UIUtils.showToast(context, response.getData().getErrorParams().getToast());
                    }

                }
            }.execute(updateSettingsParams);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Waits 400 ms after the dialog appears, then focuses the password field and opens the
        // keyboard, but only if the field is visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (etPassword.getVisibility() == View.VISIBLE) {

                    // Show keyboard and focus to password input
                    etPassword.requestFocus();
                    UIUtils.showKeyboard(context, etPassword);
                }
            }
        }, 400);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit re-checks the password with Utils.isValidPassword. A valid one enables Confirm
        // in cyan, and an invalid one disables it in light gray. Without a password field Confirm
        // is never changed here.
        if (showPassword) {
            if (Utils.isValidPassword(etPassword.getText().toString())) {
                bConfirm.setEnabled(true);
                bConfirm.setTextColor(getContext().getResources().getColor(R.color.cyan));
            } else {
                bConfirm.setEnabled(false);
                bConfirm.setTextColor(getContext().getResources().getColor(R.color.gray_bbbbbb));
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
