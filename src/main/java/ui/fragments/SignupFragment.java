/*
 * Collects a new user's first and last name, email and password, checks them on every keystroke,
 * and submits a sign-up request when the create-account control is pressed. onCreateView inflates
 * the layout, and initLayout wires the views, text watchers, fonts and colours. onTextChanged
 * enables or disables the create control from areFieldsValid. A click goes through
 * onCreateAccountClick, which registers the device first when needed through the
 * RegisterDeviceInterface callbacks; createAccount then builds the user and runs SignUpAsyncTask.
 * On success the returned name, token and id are saved with the user, and the app opens a deep
 * link or MainActivity in a cleared task, with progressDialog shared across these steps.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.SignUpAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import java.util.regex.Pattern;

import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.TermsAndPrivacyURLSpan;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.activity.TermsAndPrivacyActivity;

/**
 * Serves as its own click, text-change, editor-action and device-registration listener, so every
 * callback below works on the same view fields that initLayout fills.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener, RegisterDeviceInterface, TextWatcher, TextView.OnEditorActionListener {

    private EditText etEmail;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPassword;
    private TextView tvEmail;
    private TextView tvPassword;
    private TextView tvFullName;
    private TextView tvTermsAndPrivacy;
    private TextView tvPrivacy;
    private Button btnCreateAccount;
    private ImageView ivCreateAccount;
    /**
     * Set in onCreateView before initLayout runs; every findViewById in initLayout goes through
     * it, so initLayout cannot run before inflation.
     */
    private View rootView;
    /**
     * Shared by the device-registration path and the sign-up request; the device callbacks and the
     * success branch of the sign-up result dismiss it whenever it is not null.
     */
    private ProgressDialog progressDialog;

    public SignupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);
        initLayout();
        return rootView;
    }

    private void initTermsAndPrivacy() {

        CharSequence termsAndPrivacy = Html.fromHtml(getString(R.string.terms_privacy_text));
        // In Arabic the privacy text is appended to the same line, because setFont hides the
        // separate tvPrivacy view in that locale.
        if (getResources().getConfiguration().locale.getLanguage().equals("ar"))
            termsAndPrivacy = Html.fromHtml(getString(R.string.terms_privacy_text) + getString(R.string.privacy_text));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(termsAndPrivacy);
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, termsAndPrivacy.length(), URLSpan.class);

        // Counts the links so the first span returned by getSpans gets a true flag and every later
        // one gets false; a string with two links yields true, then false.
        int i = 0;
        for (URLSpan urlSpan : urlSpans) {
            TermsAndPrivacyURLSpan termsAndPrivacyURLSpan;
            if (i == 0) {
                termsAndPrivacyURLSpan = new TermsAndPrivacyURLSpan(getActivity(), "", true);
            } else {
                termsAndPrivacyURLSpan = new TermsAndPrivacyURLSpan(getActivity(), "", false);
            }
            // Each original URLSpan is replaced over the same range by a TermsAndPrivacyURLSpan
            // and a cyan colour span. The original is removed last, because its start and end can
            // no longer be read once it is gone.
            spannableStringBuilder.setSpan(termsAndPrivacyURLSpan, spannableStringBuilder.getSpanStart(urlSpan),
                    spannableStringBuilder.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.cyan)),
                    spannableStringBuilder.getSpanStart(urlSpan), spannableStringBuilder.getSpanEnd(urlSpan),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.removeSpan(urlSpan);
            i++;
        }
        // Overwrites the plain text that initLayout set just before. The links stay cyan because
        // their ForegroundColorSpan overrides the gray view text colour applied later.
        tvTermsAndPrivacy.setText(spannableStringBuilder);

    }

    private void initLayout() {
        ivCreateAccount = (ImageView) rootView.findViewById(R.id.ivCreateAccount);
        btnCreateAccount = (Button) rootView.findViewById(R.id.btnCreateAccount);
        ivCreateAccount.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etFirstName = (EditText) rootView.findViewById(R.id.etFirstName);
        etLastName = (EditText) rootView.findViewById(R.id.etLastName);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        tvEmail = (TextView) rootView.findViewById(R.id.tvEmail);
        tvPassword = (TextView) rootView.findViewById(R.id.tvPassword);
        tvFullName = (TextView) rootView.findViewById(R.id.tvFullName);
        tvTermsAndPrivacy = (TextView) rootView.findViewById(R.id.tvTermsAndPrivacy);
        tvPrivacy = (TextView) rootView.findViewById(R.id.tvPrivacy);
        // LinkMovementMethod is what makes the clickable spans in these text views respond to
        // taps.
        tvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndPrivacy.setText(Html.fromHtml(getString(R.string.terms_privacy_text)));
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(Html.fromHtml(getString(R.string.privacy_text)));
        tvPrivacy.setOnClickListener(this);
        initTermsAndPrivacy();
        // Starts disabled while the fields are empty; onTextChanged turns it on once
        // areFieldsValid passes.
        setCreateAccountEnabled(false);
        etEmail.addTextChangedListener(this);
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        // Only the password field handles the keyboard action, so submitting from the keyboard
        // works from that field alone.
        etPassword.setOnEditorActionListener(this);
        setFont();

        tvEmail.setTextColor(getResources().getColor(R.color.cyan));
        tvFullName.setTextColor(getResources().getColor(R.color.cyan));
        tvEmail.setTextColor(getResources().getColor(R.color.cyan));
        tvPassword.setTextColor(getResources().getColor(R.color.cyan));

        etEmail.setTextColor(getResources().getColor(R.color.gray_signup));
        etEmail.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etFirstName.setTextColor(getResources().getColor(R.color.gray_signup));
        etFirstName.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etLastName.setTextColor(getResources().getColor(R.color.gray_signup));
        etLastName.setHintTextColor(getResources().getColor(R.color.gray_hint));
        etPassword.setTextColor(getResources().getColor(R.color.gray_signup));
        etPassword.setHintTextColor(getResources().getColor(R.color.gray_hint));
        tvTermsAndPrivacy.setTextColor(getResources().getColor(R.color.gray_signup));
        tvPrivacy.setTextColor(getResources().getColor(R.color.gray_signup));

    }

    private void setFont() {
        // For the "ar" language this picks Arabic typefaces and shows the text button, hiding the
        // image button and the separate privacy link; otherwise it does the reverse. Only one
        // create control is visible at a time, which is why onClick and setCreateAccountEnabled
        // handle both.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            tvPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            tvFullName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            etFirstName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            etLastName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            etPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvTermsAndPrivacy.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            tvPrivacy.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.BOLD));
            tvPrivacy.setVisibility(View.VISIBLE);
            ivCreateAccount.setVisibility(View.VISIBLE);
            btnCreateAccount.setVisibility(View.GONE);
        } else {
            tvEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvFullName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            etEmail.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etFirstName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etLastName.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            etPassword.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvTermsAndPrivacy.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvPrivacy.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            btnCreateAccount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_BOLD));
            tvPrivacy.setVisibility(View.GONE);
            ivCreateAccount.setVisibility(View.GONE);
            btnCreateAccount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates both create controls together, whichever is visible, and swaps the image or
     * background so the disabled state looks gray.
     */
    private void setCreateAccountEnabled(boolean isEnabled) {
        ivCreateAccount.setEnabled(isEnabled);
        btnCreateAccount.setEnabled(isEnabled);
        if (isEnabled) {
            ivCreateAccount.setImageResource(R.drawable.start);
            btnCreateAccount.setBackgroundResource(R.color.cyan);
        } else {
            ivCreateAccount.setImageResource(R.drawable.start_gray);
            btnCreateAccount.setBackgroundResource(R.color.dark_gray);
        }
    }

    @Override
    public void onClick(View v) {
        // Both create controls share one path; tvPrivacy opens TermsAndPrivacyActivity with
        // IsTerms false and BackToLogin true.
        switch (v.getId()) {
            case R.id.ivCreateAccount:
            case R.id.btnCreateAccount:
                onCreateAccountClick();
                break;
            case R.id.tvPrivacy:
                Intent intent = new Intent(getActivity(), TermsAndPrivacyActivity.class);
                intent.putExtra("IsTerms", false);
                intent.putExtra("BackToLogin", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * If the device is not registered yet, registration runs first and onRegisterDeviceSuccess
     * continues with createAccount. The dialog shown here is closed there.
     */
    private void onCreateAccountClick() {
        // Invalid input simply does nothing here; unlike getUserData, no message is shown.
        boolean isValid = areFieldsValid();
        if (isValid) {
            if (DeviceController.isDeviceRegistered(getActivity())) {
                createAccount();
            } else {
                progressDialog = UIUtils.showProgressDialog(getActivity());
                AuthenticationManager.registerDevice(getActivity(), this);
            }
        }
    }

    /**
     * Each check can only set false, so the result is true only when all three pass: both names
     * are non-empty, the trimmed email matches Patterns.EMAIL_ADDRESS, and Utils.isValidPassword
     * accepts the password.
     */
    private boolean areFieldsValid() {
        boolean isValid = true;
        if (etFirstName.getText().toString().isEmpty() ||
                etLastName.getText().toString().isEmpty()) {
            isValid = false;
        }
        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), etEmail.getText().toString().trim()) && isValid) {
            isValid = false;
        }
        if (!Utils.isValidPassword(etPassword.getText().toString()) && isValid) {
            isValid = false;
        }
        return isValid;
    }

    private void createAccount() {
        // Nothing happens and nothing is shown when there is no connection, when no stored device
        // registration exists, or when getUserData returns null; in that last case getUserData has
        // already shown the reason.
        if (ConnectionController.isInternetConnected(getActivity())) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
            if (registerDeviceResponse != null) {
                // The API key comes from the stored device registration, which is why the device
                // must be registered before this method runs.
                RequestParams requestParams = Utils.initRequestParams(
                        registerDeviceResponse.getApiKey(),
                        "sign_up",
                        0,
                        HttpMethod.POST,
                        "0");

                final User user = getUserData();
                if (user != null) {
                    // A new dialog is shown only when no global progress dialog is showing.
                    // Otherwise progressDialog keeps its previous value.
                    if (UIUtils.getGlobalProgressDialog() != null) {
                        if (!UIUtils.getGlobalProgressDialog().isShowing()) {
                            progressDialog = UIUtils.showProgressDialog(getActivity());
                        }
                    } else {
                        progressDialog = UIUtils.showProgressDialog(getActivity());
                    }

                    // The task receives the current progressDialog, and the user is passed to
                    // execute together with the request parameters.
                    new SignUpAsyncTask(getActivity(), progressDialog){
                        @Override
                        public void onResult(HttpResponse<LoginResponse> signupResponseHttpResponse) {
                            // Only the exact result "success" counts; any other value shows the
                            // server's error message in an alert.
                            if (signupResponseHttpResponse.getResult().equals("success")) {
                                if (SignupFragment.this.progressDialog != null) {
                                    SignupFragment.this.progressDialog.dismiss();
                                }

                                // The user built from the form gets the server's name, access
                                // token and id and is marked as an email user before it is saved,
                                // so the stored record combines local input with server data.
                                user.setName(signupResponseHttpResponse.getData().getName());
                                user.setAccessToken(signupResponseHttpResponse.getData().getAccessToken());
                                user.setUserType(User.UserType.EMAIL);
                                user.setUserId(signupResponseHttpResponse.getData().getUserId());
                                UserController.saveUser(context, user);

                                // A non-empty redirect opens its deep link instead of
                                // MainActivity; if NavigationManager returns no intent, no screen
                                // is opened.
                                if (!TextUtils.isEmpty(signupResponseHttpResponse.getData().getRedirect())) {
                                    Intent intent = NavigationManager.getDeepLinkIntent(getActivity(), signupResponseHttpResponse.getData().getRedirect());
                                    if (intent != null) {
                                        // Clears the stored current deep link before navigating so
                                        // it is not used again.
                                        Utils.setCurrentDeepLink(null);
                                        // NEW_TASK together with CLEAR_TASK starts the target as
                                        // the root of a fresh task, so the sign-up screen is gone
                                        // from the back stack.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        getActivity().startActivity(intent);
                                    }
                                }else {
                                    openMainActivity();
                                }

                            } else {
                                UIUtils.showAlertDialog(context, getString(R.string.solnovel), signupResponseHttpResponse.getData().getErrorMessage());
                            }
                        }
                    }.execute(requestParams, user);
                }
            }
        }
    }

    /**
     * Uses the same task-clearing flags as the deep-link path, so Back from MainActivity never
     * returns to sign-up.
     */
    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Checks names, then password, then email; the first failure shows an alert and makes the
     * method return null. The email is stored trimmed. The password is checked with
     * isPasswordValidated here, while areFieldsValid uses Utils.isValidPassword.
     */
    public User getUserData() {
        User user = new User();
        if (!TextUtils.isEmpty(etFirstName.getText()) && !TextUtils.isEmpty(etLastName.getText())) {
            user.setFirstName(etFirstName.getText().toString());
            user.setLastName(etLastName.getText().toString());
            if (isPasswordValidated(etPassword.getText().toString())) {
                user.setPassword(etPassword.getText().toString());
                if (Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), etEmail.getText().toString().trim())) {
                    user.setEmail(etEmail.getText().toString().trim());
                } else {
                    UIUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.please_enter_valid_email));
                    user = null;
                }
            } else {
                UIUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.password_validation_rules));
                user = null;
            }
        } else {
            UIUtils.showAlertDialog(getActivity(), "", getActivity().getString(R.string.please_enter_first_and_last_name));
            user = null;
        }

        return user;
    }

    /**
     * Requires at least 8 characters, one character that lower-casing changes (an upper-case
     * letter) and one that upper-casing changes (a lower-case letter). For example, "Password"
     * passes, "password1" fails the upper-case test and "PASSWORD" fails the lower-case test.
     */
    private boolean isPasswordValidated(String password) {
        boolean result = false;
        if (!password.isEmpty() && password.length() >= 8) {
            boolean hasUpperCase = !password.equals(password.toLowerCase());
            if (hasUpperCase) {
                result = !password.equals(password.toUpperCase());
            }
        }
        return result;
    }

    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        createAccount();
    }

    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        NavigationManager.openCountryCheckActivity(getActivity(), false);
    }

    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        NavigationManager.openCountryNotAvailableActivity(getActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (areFieldsValid()) {
            setCreateAccountEnabled(true);
        } else {
            setCreateAccountEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isValid = areFieldsValid();
        if (isValid) {
            onCreateAccountClick();
        }
        return false;
    }
}
