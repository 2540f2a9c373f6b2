/*
 * Handles the address editing and the send. Typing only recolours the Confirm button, and the
 * button stays enabled for any text. On confirm or an editor action, a valid address with a
 * connection starts a confirm_email POST through ConfirmEmailAsyncTask and closes the dialog. A
 * successful response records in the settings that the dialog has been shown. Every dismiss clears
 * the login-requested flag.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.SettingsController;
import Controllers.UserController;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asynctasks.ConfirmEmailAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import java.util.regex.Pattern;

import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.Settings;
import models.User;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Asks the user to confirm an email address before it is sent to the confirm_email endpoint. The
 * dialog cannot be cancelled, so it ends only through confirm or an editor action, and both
 * dismiss it once the address is valid and a connection is available.
 */
public class ConfirmEmailDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Prefilled from the constructor's email, and read again on each check and when the request is
     * built.
     */
    private EditText etEmail;
    private Button btnConfirm;
    private String email;
    private TextView tvTitle;
    private TextView tvMessage;

    public ConfirmEmailDialog(Context context, String email) {
        super(context);
        this.email = email;
        // The request below needs the activity: the dialog's own context only wraps it.
        setOwnerActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_confirm_email);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The dismiss listener clears the login-requested flag, so any path that closes the dialog
        // resets it.
        setOnDismissListener(this);

        initLayout();
        setFonts();
    }

    private void setFonts() {
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            etEmail.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnConfirm.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            etEmail.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnConfirm.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        }

    }

    private void initLayout() {
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        etEmail = (EditText) findViewById(R.id.etEmail);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        tvTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        btnConfirm.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnConfirm.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        if (email != null) {
            etEmail.setText(email);
        }

        etEmail.requestFocus();
        // The keyboard opens 50 ms later, after the view has been laid out and focused.
        etEmail.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showKeyboard(getContext(), etEmail);
            }

        }, 50L);
        etEmail.setOnEditorActionListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:

                UIUtils.hideKeyboard(getContext(), etEmail);
                // canSend is checked before the request starts and repeats its connectivity and
                // address checks. An invalid address keeps the dialog open with a toast. With no
                // connection the dialog stays open and nothing is shown.
                boolean canSend = canSendEmail();
                onConfirmEmailClick();
                // When sendable, the dialog closes at once while the request keeps running. Its
                // callback only touches the progress dialog, settings and toasts.
                if (canSend) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void onConfirmEmailClick() {

        // With no connection the method returns without any message. With an invalid address it
        // shows a toast. With no stored device registration nothing is sent.
        if (ConnectionController.isInternetConnected(getContext())) {

            Pattern pattern = Patterns.EMAIL_ADDRESS;
            if (pattern.matcher(etEmail.getText().toString()).matches()) {

                RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
                if (registerDeviceResponse != null) {
                    User currentUser = UserController.getUser(getContext());
                    // The request goes to the "confirm_email" endpoint with start 0, POST, the
                    // device's API key and the current user's access token. The body is a new User
                    // that holds only the typed email.
                    RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), "confirm_email", 0, HttpMethod.POST, currentUser.getAccessToken());

                    User user = new User();
                    user.setEmail(etEmail.getText().toString());

                    final ProgressDialog progressDialog = UIUtils.showProgressDialog(getContext());
                    new ConfirmEmailAsyncTask(getOwnerActivity(), progressDialog) {
                        @Override
                        public void onResult(HttpResponse<LoginResponse> confirmEmailResponse) {
                            // The flag is cleared again because the dialog has already been
                            // dismissed by the time the result arrives.
                            Utils.setIsLoginRequested(false);
                            if (progressDialog != null) {
                                // Here context is the async task's field, which holds the owner
                                // activity. The progress dialog is dismissed only while that
                                // activity is not finishing.
                                if (context != null && !((Activity) context).isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // Only "success" sets the confirm-email-shown setting. Any other
                            // result shows the server's error message when the response carries
                            // one.
                            if (confirmEmailResponse.getResult().equals("success")) {
                                Settings settings = SettingsController.getSettings(context);
                                settings.setIsConfirmEmailDialogShowed(true);
                                SettingsController.saveSettings(context, settings);
                            } else {
                                if (confirmEmailResponse.getData() != null && confirmEmailResponse.getData().getErrorMessage() != null) {
                                    UIUtils.showToast(ConfirmEmailDialog.this.getContext(), confirmEmailResponse.getData().getErrorMessage());
                                }
                            }
                        }
                    }.execute(requestParams, user);
                }
            } else {
                UIUtils.showToast(getContext(), R.string.please_enter_valid_email);
            }
        }
    }

    private boolean canSendEmail() {
        return ConnectionController.isInternetConnected(getContext())
                && Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Utils.setIsLoginRequested(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both branches enable the button. Only the colour shows validity, cyan for a valid
        // address and gray otherwise, and the real check happens on confirm.
        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
            btnConfirm.setEnabled(true);
            btnConfirm.setTextColor(getContext().getResources().getColor(R.color.cyan));
        } else {
            btnConfirm.setEnabled(true);
            btnConfirm.setTextColor(getContext().getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, not only Done, confirms, and dismisses when the email can be sent.
        // Returning false lets the default handling run too.
        boolean canSend = canSendEmail();
        onConfirmEmailClick();
        if (canSend) {
            dismiss();
        }
        return false;
    }
}
