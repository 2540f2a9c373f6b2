/*
 * Resets a password from a deep link. onCreate passes the intent URI to
 * verifyPasswordCodeOrRegisterDevice, which posts the link's code and user id for checking,
 * registering the device first when needed. After a successful check, the keyboard opens on the
 * new-password field. The submit button becomes usable once both fields match and pass
 * Utils.isValidPassword. Submitting sends the new password with the stored code and user id, saves
 * the returned access token on the user and opens MainActivity. Device registration reports back
 * through the RegisterDeviceInterface callbacks, where isVerifyCode decides whether verification
 * or the password update resumes.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.UpdatePasswordAsyncTask;
import asynctasks.VerifyPasswordCodeAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Screen opened from a "solnovel" link whose "code" and "user_id" query parameters identify
 * the reset. It verifies the code, then lets the user set a new password. If the device is not
 * registered yet, it registers it first.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, RegisterDeviceInterface, TextView.OnEditorActionListener,TextWatcher {

    private EditText etNewPassword;
    private EditText etReNewPassword;
    private TextView tvPassword;
    private TextView tvRePassword;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivSubmit;
    /**
     * Taken from the link's "code" query parameter during verification and sent again with the new
     * password in updatePassword.
     */
    private String passwordCode;
    private String userId;
    private ProgressDialog progressDialog;
    private TextView tvTitle;
    /**
     * Set only when registration was started for code verification, so onRegisterDeviceSuccess
     * resumes verification instead of the password update.
     */
    private boolean isVerifyCode = false;
    private Handler handler;
    /**
     * Kept so verification can be retried with the same link after asynchronous device
     * registration finishes.
     */
    private Uri data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        handler = new Handler();

        initLayout();
        setFonts();

        Intent intent = getIntent();
        data = intent.getData();
        verifyPasswordCodeOrRegisterDevice(data);
    }

    /**
     * Acts only on a non-null URI with the "solnovel" scheme. Otherwise nothing is sent, and
     * passwordCode and userId stay null for a later update.
     */
    private void verifyPasswordCodeOrRegisterDevice(Uri data) {
        // The scheme is checked before any network call, so a launch without a matching URI leaves
        // the screen idle.
        if(data != null && data.getScheme().equals("solnovel")) {
            if (ConnectionController.isInternetConnected(this)) {

                if (DeviceController.isDeviceRegistered(this)) {
                    verifyPasswordCode(data);
                } else {
                    // Must be set before registerDevice, because the success callback reads it to
                    // choose verification over updatePassword.
                    isVerifyCode = true;
                    progressDialog = UIUtils.showProgressDialog(this);
                    AuthenticationManager.registerDevice(this, this);
                }
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    private void verifyPasswordCode(Uri data) {
        // Without stored registration data there is no API key, so nothing is sent and no dialog
        // is shown.
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if(registerDeviceResponse != null) {
            RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(),
                    "verify_password_code", 0, HttpMethod.POST, "0");

            User user = new User();

            // Stored in fields rather than locals because updatePassword later sends the same code
            // and user id.
            passwordCode = data.getQueryParameter("code");
            userId = data.getQueryParameter("user_id");
            user.setPasswordCode(passwordCode);
            user.setUserId(userId);


            progressDialog = UIUtils.showProgressDialog(this);
            // The anonymous task dismisses the field dialog itself, since the field may have been
            // replaced by a later dialog.
            new VerifyPasswordCodeAsyncTask(this, progressDialog) {
                @Override
                public void onResult(HttpResponse<LoginResponse> verifyPasswordCodeResponseHttpResponse) {
                    if (ResetPasswordActivity.this.progressDialog != null) {
                        ResetPasswordActivity.this.progressDialog.dismiss();
                    }

                    // Only the literal result "success" counts as verified; any other result shows
                    // the server's error message.
                    if (verifyPasswordCodeResponseHttpResponse.getResult().equals("success")) {
                        showKeyboard();
                    } else {
                        handleErrorDialog(verifyPasswordCodeResponseHttpResponse);
                    }
                }
            }.execute(requestParams, user);
        }
    }

    private void handleErrorDialog(HttpResponse<LoginResponse>  verifyPasswordCodeResponseHttpResponse) {
        // The empty title leaves only the server's error text. Confirming sends the user to
        // EmailLoginSignupActivity with the forgot-password flag set, so a new reset can be
        // requested.
        UIUtils.showOkAlertDialog(this, "", verifyPasswordCodeResponseHttpResponse.getData().getErrorMessage(),
                new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(ResetPasswordActivity.this, EmailLoginSignupActivity.class);
                        intent.putExtra("ShowForgotPassowrd", true);
                        startActivity(intent);
                    }
                });
    }

    private void showKeyboard() {
        // Posted 100 ms later on the activity's handler, so focus and keyboard run after the
        // current message has been handled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                etNewPassword.requestFocus();
                UIUtils.showKeyboard(ResetPasswordActivity.this, etNewPassword);
            }
        }, 100);
    }

    private void initLayout() {
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etReNewPassword = (EditText) findViewById(R.id.etReNewPassword);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        tvRePassword = (TextView) findViewById(R.id.tvRePassword);
        ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
        ivSubmit.setOnClickListener(this);
        // Submit starts disabled and is enabled only by onTextChanged.
        setSubmitEnabled(false);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        etReNewPassword.setOnEditorActionListener(this);
        // Only the confirm field is watched, so the button state is re-evaluated on edits there,
        // not in the first field.
        etReNewPassword.addTextChangedListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvPassword.setTextColor(getResources().getColor(R.color.cyan));
        tvRePassword.setTextColor(getResources().getColor(R.color.cyan));
        etNewPassword.setTextColor(getResources().getColor(R.color.gray_signup));
        etNewPassword.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etReNewPassword.setTextColor(getResources().getColor(R.color.gray_signup));
        etReNewPassword.setHintTextColor(getResources().getColor(R.color.gray_hint));

    }

    private void setFonts() {
        // Arabic locales get the Arabic typeface family; every other language uses the NEWS and
        // MEDIUM faces.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            etNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            etReNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        }
        else{
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvRePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            etNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            etReNewPassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

    }

    /**
     * The drawable and the enabled state change together, so the gray image always marks a button
     * that ignores clicks.
     */
    private void setSubmitEnabled(boolean isEnabled) {
        if (isEnabled) {
            ivSubmit.setImageResource(R.drawable.start);
        } else {
            ivSubmit.setImageResource(R.drawable.start_gray);
        }
        ivSubmit.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivSubmit:
                onSubmitClick();
                break;
        }
    }

    private void onSubmitClick() {
        // Checks run in order: match, then password rules, then connectivity, then registration;
        // the first failure shows its own message and stops.
        if (etNewPassword.getText().toString().equals(etReNewPassword.getText().toString())) {
            if (Utils.isValidPassword(etNewPassword.getText().toString())) {

                if (ConnectionController.isInternetConnected(this)) {

                    if (DeviceController.isDeviceRegistered(this)) {
                        updatePassword();
                    } else {
                        // isVerifyCode is false here unless a verification registration is still
                        // pending, so success normally continues with updatePassword.
                        progressDialog = UIUtils.showProgressDialog(this);
                        AuthenticationManager.registerDevice(this, this);
                    }
                } else {
                    UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
                }
            } else {
                UIUtils.showAlertDialog(this, "",
                        getString(R.string.password_validation_rules));
            }
        } else {
            UIUtils.showAlertDialog(this, "",
                    getString(R.string.password_match_message));
        }
    }

    private void updatePassword() {
        // Called before reading the registration data, as updateRewardAccounts does.
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(),
                    "update_password", 0, HttpMethod.POST, "0");
            final User user = new User();

            user.setPassword(etNewPassword.getText().toString());
            // passwordCode and userId are null if the screen was not opened from a solnovel link.
            user.setPasswordCode(passwordCode);
            user.setUserId(userId);

            // This local dialog shadows the field, so the registration callbacks never dismiss it;
            // the task's onResult does.
            final ProgressDialog progressDialog = UIUtils.showProgressDialog(this);
            new UpdatePasswordAsyncTask(this, progressDialog) {
                @Override
                public void onResult(HttpResponse<LoginResponse> updatePasswordResponseHttpResponse) {
                    progressDialog.dismiss();
                    if (updatePasswordResponseHttpResponse.getResult().equals("success")) {
                        String accessToken = updatePasswordResponseHttpResponse.getData().getAccessToken();
                        // The saved user carries the new password, the code and user id, the
                        // returned token and the EMAIL type.
                        user.setAccessToken(accessToken);
                        user.setUserType(User.UserType.EMAIL);
                        UserController.saveUser(ResetPasswordActivity.this, user);
                        NavigationManager.openActivity(ResetPasswordActivity.this, MainActivity.class);
                    } else {
                        UIUtils.showAlertDialog(ResetPasswordActivity.this,
                                getString(R.string.update_password),
                                updatePasswordResponseHttpResponse.getData().getErrorMessage());
                    }
                }
            }.execute(requestParams, user);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The flag is cleared only after verification resumes; the failure callbacks leave it set.
        if(isVerifyCode) {
            verifyPasswordCode(data);
            isVerifyCode = false;
        }else {
            updatePassword();
        }
    }


    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the field's default editor-action handling still run after the
        // submit attempt.
        onSubmitClick();
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the fields differ, the button keeps whatever state it had. For example, "abc1" and
        // "abc1" enable it only if isValidPassword accepts "abc1".
        if (etNewPassword.getText().toString().equals(etReNewPassword.getText().toString())) {
            if (Utils.isValidPassword(etNewPassword.getText().toString())) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
