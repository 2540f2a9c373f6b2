/*
 * Collects an e-mail and password and logs the user in by e-mail. Edits in either field enable the
 * login icon and button only when the trimmed e-mail matches Android's address pattern and
 * Utils.isValidPassword accepts the password. A tap, or the keyboard action on the password field,
 * calls onLoginClick. If the device is not yet registered, it registers first, and the
 * registration callbacks either log in with the saved loginUser or open a country screen. The
 * forgot-password link switches the host activity's pager to another page.
 */
package ui.fragments;

import Controllers.DeviceController;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.solnovel.R;

import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import java.util.regex.Pattern;

import models.RegisterDeviceResponse;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.EmailLoginSignupActivity;

public class LoginFragment extends BaseFragment implements View.OnClickListener, RegisterDeviceInterface, TextWatcher, TextView.OnEditorActionListener {

    private View rootView;
    private TextView tvForgotPassword;
    private EditText etEmail;
    private EditText etPassword;
    private ImageView ivLogin;
    private Button btnLogin;

    private TextView tvEmail;
    private TextView tvPassword;

    private Dialog parentDialog;

    private ProgressDialog progressDialog;

    /**
     * Rebuilt on each login attempt and kept in a field so onRegisterDeviceSuccess can log in with
     * the same credentials once registration finishes.
     */
    private User loginUser;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initLayout();
        return rootView;
    }

    private void initLayout(){
        tvForgotPassword = (TextView) rootView.findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        ivLogin = (ImageView) rootView.findViewById(R.id.ivLogin);
        btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
        ivLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvPassword = (TextView) rootView.findViewById(R.id.tvPassword);

        setFonts();

        // Both fields share one watcher, so a change in either one re-checks both values.
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        // Only the password field gets the editor listener, so only its keyboard action can
        // submit.
        etPassword.setOnEditorActionListener(this);

        tvEmail.setTextColor(getResources().getColor(R.color.cyan));
        tvForgotPassword.setTextColor(getResources().getColor(R.color.gray_signup));

        tvPassword.setTextColor(getResources().getColor(R.color.cyan));
        etEmail.setTextColor(getResources().getColor(R.color.gray_signup));
        etEmail.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etPassword.setTextColor(getResources().getColor(R.color.gray_signup));
        etPassword.setHintTextColor(getResources().getColor(R.color.gray_hint));
        btnLogin.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * For locale "ar" the text button with Arabic typefaces is shown and the icon hidden; for any
     * other language the icon is shown and the button hidden.
     */
    private void setFonts(){
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")){
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvForgotPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            etPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));

            ivLogin.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
        }else{
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvForgotPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            btnLogin.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));

            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));

            ivLogin.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForgotPassword:
                openForgotPasswordScreen();
                break;
            case R.id.ivLogin:
            case R.id.btnLogin:
                onLoginClick();
                break;
        }
    }

    /**
     * The password is stored untrimmed and is not checked here, while the e-mail is trimmed and
     * must match the pattern. An invalid e-mail shows an alert, and loginUser then holds only the
     * type and password. A registered device logs in at once; otherwise a spinner is shown and
     * registration runs first.
     */
    private void onLoginClick(){
        loginUser = new User();
        loginUser.setUserType(User.UserType.EMAIL);
        loginUser.setPassword(etPassword.getText().toString());
        // Pattern.matches with the pattern text requires the whole trimmed string to match, the
        // same test as the matcher's matches().
        if (Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), etEmail.getText().toString().trim())) {
            loginUser.setEmail(etEmail.getText().toString().trim());
            if(DeviceController.isDeviceRegistered(getActivity())){
                AuthenticationManager.loginToServer(getActivity(), loginUser);
            }else{
                progressDialog = UIUtils.showProgressDialog(getActivity());
                AuthenticationManager.registerDevice(getActivity(), this);
            }
        } else {
            UIUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.please_enter_valid_email));
        }
    }

    /**
     * Assumes the host activity is an EmailLoginSignupActivity, since any other host makes the
     * cast throw ClassCastException; it switches that activity's pager to item 1.
     */
    private void openForgotPasswordScreen(){
        ((EmailLoginSignupActivity)getActivity()).setCurrentItem(1);
    }

    /**
     * Resumes the login that onLoginClick deferred, using the saved loginUser.
     */
    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) progressDialog.dismiss();
        AuthenticationManager.loginToServer(getActivity(), loginUser);
    }

    /**
     * Registration failed: instead of logging in, the user is sent to the country check screen.
     */
    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) progressDialog.dismiss();
        NavigationManager.openCountryCheckActivity(getActivity(), false);
    }

    /**
     * Registration reports the service as unavailable, so the country-not-available screen opens.
     */
    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) progressDialog.dismiss();
        NavigationManager.openCountryNotAvailableActivity(getActivity());
    }

    public Dialog getParentDialog() {
        return parentDialog;
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Recomputes validity from both fields whichever one fired, so clearing either field disables
     * login again; for example, a valid e-mail with a password that Utils.isValidPassword rejects
     * stays disabled.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        boolean isValid = false;

        if (Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), etEmail.getText().toString().trim()) && Utils.isValidPassword(etPassword.getText().toString())){
            isValid = true;
        }
        setLoginEnabled(isValid);
    }

    /**
     * Enabled state, icon and button background change together, so both controls always match.
     */
    private void setLoginEnabled(boolean isValid){
        ivLogin.setEnabled(isValid);
        btnLogin.setEnabled(isValid);
        if(isValid){
            ivLogin.setImageResource(R.drawable.start);
            btnLogin.setBackgroundResource(R.color.cyan);
        }else{
            ivLogin.setImageResource(R.drawable.start_gray);
            btnLogin.setBackgroundResource(R.color.dark_gray);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Unlike a tap, the keyboard action submits only while btnLogin is enabled, meaning both
     * fields passed onTextChanged's checks; returning false keeps the default handling of the
     * action.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (btnLogin.isEnabled()) {
            onLoginClick();
        }
        return false;
    }
}
