/*
 * Hosts email login, signup and forgot-password as pages of a ViewPager and completes social
 * logins. Back steps one page left before leaving the activity, and the title follows the selected
 * page. In onLogin, a Facebook user first has the account linked on the server through
 * updateLinkedProfile and facebookAccountAdded, after which onSocialLoginSetData saves the user
 * and picks the next screen. Other users go to the server login, with the device registered first
 * if no registration is stored. Facebook sign-in results reach the Facebook controller through
 * onActivityResult.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.UserController;

import adapters.LoginSingupForgotPasswordPagerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.UpdateConnectedAccountsAsyncTask;

import com.solnovel.R;

import event.SocialLogInEvent;

import http.HttpResponse;

import interfaces.RegisterDeviceInterface;
import interfaces.SocialNetworkInterface;

import java.util.ArrayList;

import models.ConnectedAccount;
import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;
import models.User;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.ForgotPasswordFragment;
import ui.fragments.LoginSignupPagerFragment;

public class EmailLoginSignupActivity extends BaseActivity
        implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SocialNetworkInterface, RegisterDeviceInterface {


    private LoginSingupForgotPasswordPagerAdapter loginSingupForgotPasswordPagerAdapter;
    private ViewPager vpLoginSignUpForgotPassword;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Order matters: index 0 is the login/signup pager and index 1 the forgot-password page, which
     * setCurrentItem(1), onPageSelected and onBackPressed rely on.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Set in onLogin and read later by updateLinkedProfile and onRegisterDeviceSuccess, so it must
     * be assigned before either of them runs.
     */
    private User loginUser;
    /**
     * Created only in onLogin for Facebook users; updateLinkedProfile fills it in and sends it,
     * and facebookAccountAdded then saves it as the linked account.
     */
    private ConnectedAccount updatedAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login_signup);
        fragments = new ArrayList<>();
        fragments.add(new LoginSignupPagerFragment());
        fragments.add(new ForgotPasswordFragment());

        initLayout();
    }

    private void initLayout() {

        loginSingupForgotPasswordPagerAdapter = new LoginSingupForgotPasswordPagerAdapter(this, getSupportFragmentManager(), fragments);
        vpLoginSignUpForgotPassword = (ViewPager) findViewById(R.id.vpLoginSignUpForgotPassword);
        vpLoginSignUpForgotPassword.setAdapter(loginSingupForgotPasswordPagerAdapter);
        vpLoginSignUpForgotPassword.setOnPageChangeListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The extra key is matched exactly as spelled; when it is true, the pager opens on the
        // forgot-password page.
        if (bundle != null && bundle.containsKey("ShowForgotPassowrd") && bundle.getBoolean("ShowForgotPassowrd")) {
            vpLoginSignUpForgotPassword.setCurrentItem(1);
        }

        tvTitle.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the Facebook controller so its login flow can finish; request
        // codes are not filtered here.
        FacebookControllerNew.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On page 0, back leaves the activity; on page 1, it returns to page 0.
        if (vpLoginSignUpForgotPassword.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            vpLoginSignUpForgotPassword.setCurrentItem(vpLoginSignUpForgotPassword.getCurrentItem() - 1);
        }
    }

    /**
     * Public so that code holding this activity can switch pages, for example index 1 for forgot
     * password.
     */
    public void setCurrentItem(int index) {
        vpLoginSignUpForgotPassword.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Reads the latest sign-in response held statically in AuthenticationManager, so it must run
     * after that response is set. The picture and access token from that response are copied onto
     * the event's user before it is saved.
     */
    public void onSocialLoginSetData(SocialLogInEvent event) {
        if (AuthenticationManager.signinHttpResponse.getData().isNewUser()) {
        }
        event.getUser().setPicture(AuthenticationManager.signinHttpResponse.getData().getPicture());
        event.getUser().setAccessToken(AuthenticationManager.signinHttpResponse.getData().getAccessToken());
        UserController.saveUser(event.getContext(), event.getUser());
        Utils.setIsLoginRequested(false);
        String currentDeepLink = Utils.getCurrentDeepLink();
        // A pending deep link takes priority: it is cleared and opened as a fresh task, or the
        // main screen opens if no intent can be built for it. Without a deep link, an account that
        // needs email confirmation opens the main screen with the confirmation flag and email, and
        // marks login as requested again.
        if (currentDeepLink != null) {
            Intent intent = NavigationManager.getDeepLinkIntent(event.getContext(), currentDeepLink);
            if (intent != null) {
                Utils.setCurrentDeepLink(null);
                // NEW_TASK is needed because the event may carry the application context rather
                // than an activity; CLEAR_TASK then drops the existing back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                event.getContext().startActivity(intent);
            } else {
                AuthenticationManager.openMainActivity(event.getContext(), false, "");
            }
        } else {
            boolean isConfirmEmail = AuthenticationManager.signinHttpResponse.getData().isConfirmEmail();
            if (isConfirmEmail) {
                Utils.setIsLoginRequested(true);
                AuthenticationManager.openMainActivity(event.getContext(), isConfirmEmail, AuthenticationManager.signinHttpResponse.getData().getEmail());
            } else {
                AuthenticationManager.openMainActivity(event.getContext(), false, "");
            }

        }
    }


    @Override
    public void onPageSelected(int position) {
        // Only two pages exist, so any position other than 0 is the forgot-password page.
        if (position == 0) {
            tvTitle.setText(R.string.okay_then);
        } else {
            tvTitle.setText(R.string.forogt_your_password2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onLogin(User user) {
        this.loginUser = user;
        // Facebook users start with an empty type "1" account record and go through account
        // linking; everyone else logs in on the server.
        if (loginUser.getUserType() == User.UserType.FACEBOOK) {
            updatedAccount = new ConnectedAccount();
            updatedAccount.setType("1");
            updatedAccount.setToken("");
            updatedAccount.setId("");
            updateLinkedProfile();
        } else {
            if (DeviceController.isDeviceRegistered(this)) {
                // call signup/signin
                AuthenticationManager.loginToServer(this, loginUser);
            } else {
                // register the device first
                AuthenticationManager.registerDevice(this, this);
            }
        }
    }

    /**
     * Sends a verify_account operation to the settings endpoint with the stored user's access
     * token and the connected-account record. Without device registration nothing is sent; when
     * offline, a toast is shown instead. The progress dialog is skipped while the activity is
     * finishing, so the task then receives null.
     */
    private void updateLinkedProfile() {

        DeviceController.getInstance(this);
        RegisterDeviceResponse deviceResponse = DeviceController.getRegisterDeviceData(this);
        if (deviceResponse != null) {
            String apiKey = deviceResponse.getApiKey();

            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("verify_account");
            // Precondition: a user is already stored, since its access token is read directly.
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            if (loginUser != null) {
                Log.v("SolnoVel", "updateLinkedProfile (Email) " + String.valueOf(loginUser.getEmail()));
                Log.v("SolnoVel", "updateLinkedProfile (SocialId) " + String.valueOf(loginUser.getSocialId()));
                Log.v("SolnoVel", "updateLinkedProfile (SocialUserName) " + String.valueOf(loginUser.getSocialUserName()));
                if (loginUser.getUserType() == User.UserType.FACEBOOK) {
                    updatedAccount.setName(loginUser.getSocialUserName());
                    updatedAccount.setType("1");
                }
                // The social id and social token replace the empty values set in onLogin.
                updatedAccount.setId(loginUser.getSocialId());
                updatedAccount.setToken(loginUser.getSocialAccessToken());
            }
            updateSettingsParams.setConnectedAccount(updatedAccount);
            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                if (!isFinishing()) {
                    pd = UIUtils.showProgressDialog(this);
                }
                new UpdateConnectedAccountsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> updateConnectedAccountsResponse) {
                        // On success the link is recorded locally and login completes; on failure,
                        // only a non-null server message is shown.
                        if ("success".equals(updateConnectedAccountsResponse.getResult())) {
                            facebookAccountAdded(loginUser);
                        } else {
                            if (updateConnectedAccountsResponse.getData().getErrorMessage() != null) {
                                Utils.makeToast(EmailLoginSignupActivity.this, updateConnectedAccountsResponse.getData().getErrorMessage());
                            }
                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                Utils.makeToast(getApplicationContext(), getResources().getString(R.string.no_connection));
            }
        }
    }

    /**
     * Sets the record's token to the user's access token, not the social token sent to the server,
     * then saves the linked account and the facebookConnected flag. It finishes login with the
     * application context.
     */
    private void facebookAccountAdded(User user) {
        updatedAccount.setType("1");
        updatedAccount.setName(user.getName());
        updatedAccount.setId(user.getSocialId());
        updatedAccount.setToken(user.getAccessToken());
        Utils.updateSharedPref(this, "facebookConnected", true);
        UserController.saveLinkedAccount(this, updatedAccount);
        SocialLogInEvent event = new SocialLogInEvent();
        event.setContext(getApplicationContext());
        event.setUser(user);
        onSocialLoginSetData(event);
    }

    @Override
    public void onFail(String reason) {
        // A null reason is ignored, so no empty toast appears.
        if (reason != null) {
            UIUtils.showToast(this, reason);
        }
    }

    @Override
    public void onSuccess(Object... data) {

    }

    @Override
    public void onException(Throwable throwable) {
        // The message is shown only when both the throwable and its message are non-null.
        if (throwable != null && throwable.getMessage() != null) {
            UIUtils.showToast(this, throwable.getMessage());
        }
    }

    @Override
    public void onPublish(String response) {
    }

    @Override
    public void onNotAcceptingPermissions() {
    }

    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        // Once the device is registered, the login that onLogin held back resumes with the stored
        // loginUser.
        AuthenticationManager.loginToServer(this, loginUser);
    }

    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {

    }

    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {

    }

}
