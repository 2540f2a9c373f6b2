/*
 * Lets the user ask for a password reset by e-mail address. Each edit re-checks the trimmed
 * address against Android's e-mail pattern and enables or disables the reset controls to match. A
 * tap or an editor action runs onResetPasswordClick, which checks the address and connectivity and
 * registers the device first if needed; in that case onRegisterDeviceSuccess resumes the request.
 * forgotPassword posts the reset request through ForgotPasswordAsyncTask and shows the server's
 * message, or offers a social sign-in for error code 408. The progressDialog field is shared by
 * the registration and reset steps, and whichever callback ends each step dismisses it.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.GooglePlusController;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.ForgotPasswordAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import models.ErrorResponse;
import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.TwitterAuthDialog;

/**
 * The fragment is itself the listener for its views' clicks, text changes and editor actions, and
 * the callback target for AuthenticationManager.registerDevice, so all flows come back into this
 * class.
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, RegisterDeviceInterface, TextWatcher, TextView.OnEditorActionListener {

    private View rootView;
    private EditText etEmail;
    private ImageView ivResetPassword;
    private Button btnResetPassword;
    private TextView tvForgotPasswordMessage;
    private TextView tvEmail;

    /**
     * Holds whichever spinner is current, from device registration or from the reset request; each
     * show reassigns it, so only the latest dialog can be dismissed through this field.
     */
    private ProgressDialog progressDialog;

    private CoordinatorLayout coordinatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_forgot_password, null, false);
        initLayout();
        return rootView;
    }

    private void initLayout(){
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etEmail.addTextChangedListener(this);
        ivResetPassword = (ImageView) rootView.findViewById(R.id.ivResetPassword);
        btnResetPassword = (Button) rootView.findViewById(R.id.btnResetPassword);
        ivResetPassword.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);
        tvForgotPasswordMessage = (TextView) rootView.findViewById(R.id.tvForgotPasswordMessage);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        // Both controls start disabled; onTextChanged enables them once the field holds a valid
        // address.
        setEnabledResetPassword(false);
        etEmail.setOnEditorActionListener(this);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        setFonts();

        tvEmail.setTextColor(getResources().getColor(R.color.cyan));
        etEmail.setTextColor(getResources().getColor(R.color.dark_gray));
        tvForgotPasswordMessage.setTextColor(getResources().getColor(R.color.gray_login_facebook_connect));
        btnResetPassword.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Chooses typefaces and which reset control is visible by locale language: for "ar" the text
     * button with Arabic fonts is shown and the icon hidden, for any other language the icon is
     * shown and the button hidden. Both stay wired to onClick, so only their visibility differs.
     */
    private void setFonts(){
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")){
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvForgotPasswordMessage.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            ivResetPassword.setVisibility(View.VISIBLE);
            btnResetPassword.setVisibility(View.GONE);
        }else{
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvForgotPasswordMessage.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            btnResetPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            ivResetPassword.setVisibility(View.GONE);
            btnResetPassword.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Updates image, background and enabled state of both controls together, so whichever one
     * setFonts left visible shows the same state.
     */
    private void setEnabledResetPassword(boolean isEnabled){
        if(isEnabled){
            ivResetPassword.setImageResource(R.drawable.start);
            btnResetPassword.setBackgroundResource(R.color.cyan);
        }else{
            ivResetPassword.setImageResource(R.drawable.start_gray);
            btnResetPassword.setBackgroundResource(R.color.dark_gray);
        }
        ivResetPassword.setEnabled(isEnabled);
        btnResetPassword.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View view) {
        // The icon and the button lead to the same handler; clicks from other views are ignored.
        switch (view.getId()){
            case R.id.btnResetPassword:
            case R.id.ivResetPassword:
                onResetPasswordClick();
                break;
        }
    }

    /**
     * Checks run in order: address format, then connectivity, then device registration. Only a
     * registered device goes straight to forgotPassword; otherwise registration runs first and
     * onRegisterDeviceSuccess continues. An invalid address shows an alert, a missing connection
     * shows a snackbar, and nothing is sent in either case.
     */
    private void onResetPasswordClick(){
        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
            if(ConnectionController.isInternetConnected(getActivity())){
                if (DeviceController.isDeviceRegistered(getActivity())) {
                    forgotPassword();
                } else {
                    // Shown for the registration call and dismissed in whichever registration
                    // callback fires.
                    progressDialog = UIUtils.showProgressDialog(getActivity());
                    AuthenticationManager.registerDevice(getActivity(), this);
                }
            }else {
                UIUtils.showSnackBar(getActivity(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            UIUtils.showAlertDialog(getActivity(), "", getString(R.string.please_enter_valid_email));
        }
    }

    /**
     * Offers to sign in with the social network that owns the address. On confirm, account type
     * "1" starts Facebook login, "2" opens the Twitter dialog and "3" connects the Google controller
 * for the entered address.
     * Any other value does nothing.
     */
    private void emailSocialAccountError (final ErrorResponse errorResponse){
        UIUtils.showOkCancelAlertDialog(getActivity(), getString(R.string.solnovel), errorResponse.getErrorMessage(), new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                if(errorResponse.getErrorParams().getAccountType().equals("1")){
                    FacebookControllerNew.getInstance(getActivity()).setActivity(getActivity()).login();
                } else if(errorResponse.getErrorParams().getAccountType().equals("2")){
                    TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
                    twitterAuthDialog.show();
                } else if(errorResponse.getErrorParams().getAccountType().equals("3")) {
                    GooglePlusController googlePlusController = new GooglePlusController(getActivity());
                    googlePlusController.connect(etEmail.getText().toString().trim());
                }
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {

            }
        });
    }

    /**
     * Uses the API key from the stored registration data, so it must run after registration; if no
     * registration data is stored, the method returns without sending anything or showing a
     * message.
     */
    private void forgotPassword(){
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if(registerDeviceResponse!=null) {
            RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), "restore_password", 0, HttpMethod.POST, "0");
            User user = new User();
            // Only the trimmed e-mail is set on the User sent with the request.
            user.setEmail(etEmail.getText().toString().trim());
            // Connectivity is checked again because this method is also reached from
            // onRegisterDeviceSuccess, some time after the check in onResetPasswordClick.
            if(ConnectionController.isInternetConnected(getActivity())){
                // The same dialog goes to the task and into the field, so onResult can dismiss it
                // through the field.
                progressDialog = UIUtils.showProgressDialog(getActivity());
                new ForgotPasswordAsyncTask(getActivity(), progressDialog){
                    @Override
                    public void onResult(HttpResponse<LoginResponse> forgotPasswordResponseHttpResponse) {
                        // Dismissed before any result dialog, so the spinner and the message are
                        // never on screen together.
                        if(ForgotPasswordFragment.this.progressDialog!=null){
                            ForgotPasswordFragment.this.progressDialog.dismiss();
                        }
                        // Any result other than "success" is treated as an error, and its error
                        // code and message are read from the same LoginResponse data.
                        if(forgotPasswordResponseHttpResponse.getResult().equals("success")){
                            showOkDialog(getString(R.string.reset_password),forgotPasswordResponseHttpResponse.getData().getAlertMessage());
                        }else{
                            // 408: the e-mail belongs to a social network account
                            if(forgotPasswordResponseHttpResponse.getData().getErrorCode() == 408){
                                emailSocialAccountError(forgotPasswordResponseHttpResponse.getData());
                            } else {
                                showOkDialog(getString(R.string.reset_password),forgotPasswordResponseHttpResponse.getData().getErrorMessage());
                            }
                        }
                    }
                }.execute(requestParams,user);
            }else{
                UIUtils.showSnackBar(getActivity(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * A single-button dialog whose positive action only closes it.
     */
    private void showOkDialog(String title, String message){
        UIUtils.showOkAlertDialog(getActivity(), title, message, new MaterialDialog.SimpleCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Registration finished: closes the registration spinner and sends the reset request that
     * onResetPasswordClick deferred.
     */
    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        forgotPassword();
    }

    /**
     * On registration failure only the spinner is closed; no reset request is sent and this
     * fragment shows no further message.
     */
    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * Handled like the failure case: only the spinner is closed.
     */
    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Re-validates the whole trimmed field on every edit rather than the changed range, so pasting
     * or deleting text gives the same result as typing.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()){
            setEnabledResetPassword(true);
        }else{
            setEnabledResetPassword(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Any editor action runs the full reset flow, which validates the address itself even while
     * the controls are disabled; returning false leaves the default handling of the action in
     * place.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        onResetPasswordClick();
        return false;
    }
}
