/*
 * Runs the sign-in screen: a slideshow with Facebook, Twitter and Google entry points, each click
 * dispatched by view id through onClickCheckPermission. A User arriving through onLogin or a
 * GetUserProfileEvent is kept in loginUser and logged in to the server at once, or, on an
 * unregistered device, once device registration reports success. Google sign-in results and the
 * Facebook and Twitter controllers' results come back through onActivityResult, and failures clear
 * the shared login-requested flag and show a toast. Permission results go to
 * LoginActivityPermissionsDispatcher, which calls back the denied and never-ask methods here.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.GooglePlusController;
import Controllers.TwitterController;

import adapters.SlideshowAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solnovel.R;
import com.solnovel.SolnoVelApp;
import com.viewpagerindicator.CirclePageIndicator;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.GetUserProfileEvent;

import http.HttpResponse;

import interfaces.RegisterDeviceInterface;
import interfaces.SocialNetworkInterface;

import models.RegisterDeviceResponse;
import models.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import twitter4j.TwitterException;

import ui.dialogs.TwitterAuthDialog;

/**
 * The RuntimePermissions annotation pairs with the NeedsPermission, OnPermissionDenied and
 * OnNeverAskAgain methods below, and LoginActivityPermissionsDispatcher holds the matching request
 * and result logic.
 */
@RuntimePermissions
public class LoginActivity extends BaseActivity implements SocialNetworkInterface, RegisterDeviceInterface,
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

  private CoordinatorLayout coordinatorLayout;

  private FacebookControllerNew facebookController;
  private TwitterController twitterController;

  /**
   * Set before device registration starts, because onRegisterDeviceSuccess reads it to log in
   * afterwards.
   */
  private User loginUser;
  /**
   * Shown only while device registration runs; each failure and registration callback dismisses it
   * if it is set.
   */
  private ProgressDialog progressDialog;

  private String scheme;
  private String host;
  private String id;

  private GooglePlusController googlePlusController;
  private GoogleApiClient googleApiClient;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initLayout looks up its views.
    setContentView(R.layout.activity_login);
    // Registered here and unregistered in onDestroy, so the Subscribe methods receive events only
    // during this activity's lifetime.
    EventBus.getDefault().register(this);

    SolnoVelApp application = (SolnoVelApp) getApplication();

    initLayout();
    // init must run before the next line and before onTwitterLogin, since both use the controllers
    // it creates and would otherwise see null.
    init();
    application.setFacebookController(facebookController);

    onTwitterLogin();

    // Looks up a deferred Facebook app link; only when its referer data holds a target_url is that
    // value stored as the current deep link, and missing data at any level is ignored.
    AppLinkData.fetchDeferredAppLinkData(this,
            new AppLinkData.CompletionHandler() {
              @Override
              public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getRefererData() != null && appLinkData.getRefererData().get("target_url") != null) {
                  Utils.setCurrentDeepLink(appLinkData.getRefererData().get("target_url").toString());
                }
              }
            });

    // Requests the account email, which handleSignInResult later hands to the Google controller.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

    // enableAutoManage(this, this) ties the client's connection to this activity's lifecycle and
    // routes unresolved connection errors to onConnectionFailed.
    googleApiClient = new GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Twitter login authentication
   */
  private void onTwitterLogin() {

    try {
      // Any TwitterException shows the general error toast instead of letting creation of the
      // screen fail.
      twitterController.onLogin(this, getIntent());

      Log.v("SolnoVel", "onTwitterLogin");
    } catch (TwitterException e) {
      UIUtils.showToast(this, R.string.general_error_msg);
      e.printStackTrace();
    }
  }

  private void init() {
    facebookController = FacebookControllerNew.getInstance(this);
    twitterController = TwitterController.getInstance(this);

    googlePlusController = new GooglePlusController(this);
  }

  /**
   * on start
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Replaces the stored intent so later getIntent() calls see the newest one.
    setIntent(intent);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * init layout
   */
  private void initLayout() {

    final ViewPager viewPager = (ViewPager) findViewById(R.id.vpSlideShow);
    final SlideshowAdapter slideshowAdapter = new SlideshowAdapter(getSupportFragmentManager());
    viewPager.setAdapter(slideshowAdapter);

    CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    circlePageIndicator.setViewPager(viewPager);

    final TextView tvPostText = (TextView) findViewById(R.id.tvPostText);
    final TextView tvEmailAddressText = (TextView) findViewById(R.id.tvEmailAddressText);
    TextView tvFBLogin = (TextView) findViewById(R.id.tvFBLogin);
    RelativeLayout rlFBLogin = (RelativeLayout) findViewById(R.id.rlFBLogin);

    tvFBLogin.setOnClickListener(this);
    rlFBLogin.setOnClickListener(this);

    TextView tvTwitter = (TextView) findViewById(R.id.tvTwitter);
    RelativeLayout rlTwitter = (RelativeLayout) findViewById(R.id.rlTwitter);

    tvTwitter.setOnClickListener(this);
    rlTwitter.setOnClickListener(this);

    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    TextView tvGoogle = (TextView) findViewById(R.id.tvGoogle);
    RelativeLayout rlGoogle = (RelativeLayout) findViewById(R.id.rlGoogle);

    tvGoogle.setOnClickListener(this);
    rlGoogle.setOnClickListener(this);

    // Non-Arabic locales use the NEWS typeface and start the slideshow on its first slide; Arabic
    // uses ARABIC_LIGHT and starts on the last, e.g. index 3 when the adapter has 4 slides.
    if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
      tvPostText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
      tvEmailAddressText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
      tvFBLogin.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
      tvTwitter.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
      tvGoogle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
      viewPager.setCurrentItem(0);
    } else {
      tvPostText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
      tvEmailAddressText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
      tvFBLogin.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
      tvTwitter.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
      tvGoogle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
      viewPager.setCurrentItem(slideshowAdapter.getCount() - 1);
    }
  }

  @Override
  public void onClick(View view) {
    // Every click goes straight to onClickCheckPermission, which picks the action by view id.
    onClickCheckPermission(view);
  }

  @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION})
  public void onClickCheckPermission(View view) {
    // Several ids share one action, so a tap on the row or on its label starts the same login;
    // unknown ids are ignored.
    switch (view.getId()) {
      case R.id.rlFBLogin:
      case R.id.btnFBLogin:
      case R.id.tvFBLogin:
        onFacebookLoginClick();
        break;
      case R.id.tvEmailAddressText:
        onEmailLoginClick();
        break;
      case R.id.rlTwitter:
      case R.id.btnTwitterLogin:
      case R.id.tvTwitter:
        onTwitterLoginClick();
        break;
      case R.id.rlGoogle:
      case R.id.btnGPLogin:
      case R.id.tvGoogle:
        onGooglePlusLoginClick();
        break;
      default:
        break;
    }
  }

  @NeedsPermission({Manifest.permission.GET_ACCOUNTS})
  public void onGooglePlusLoginClick() {
    // The result comes back to onActivityResult under GOOGLE_PLUS_REQUEST_CODE.
    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), GooglePlusController.GOOGLE_PLUS_REQUEST_CODE);
  }

  private void onTwitterLoginClick() {
    TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(this);
    twitterAuthDialog.show();
  }

  private void onEmailLoginClick() {
    startActivity(new Intent(this, EmailLoginSignupActivity.class));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // onConnectionFailed uses the same request code for resolutions, so those results also go
    // through handleSignInResult.
    if (requestCode == GooglePlusController.GOOGLE_PLUS_REQUEST_CODE) {

      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

      handleSignInResult(result);
    }
    // Every result, Google's included, is also passed to the Facebook and Twitter controllers
    // whatever its request code.
    facebookController.onActivityResult(requestCode, resultCode, data);
    TwitterController.getInstance(this).onActivityResult(requestCode, resultCode, data);
  }

  private void handleSignInResult(GoogleSignInResult result) {

    // Null results, failed results and results without an account all end in the same general
    // error toast.
    if (result == null) {
      UIUtils.showToast(this, R.string.general_error_msg);
      return;
    }

    if (result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();

      if (acct != null) {
        // Only the account email is handed to the Google controller.
        googlePlusController.connect(acct.getEmail());
      } else {
        UIUtils.showToast(this, R.string.general_error_msg);
      }
    } else {
      UIUtils.showToast(this, R.string.general_error_msg);
    }
  }

  private void onFacebookLoginClick() {

    // The flag stops repeated taps from starting a second Facebook login. It is cleared by onFail,
    // onException and onFacebookExceptionEvent, or at once when there is no connection.
    if (!Utils.isLoginRequested()) {

      Utils.setIsLoginRequested(true);

      // The controller is pointed at this activity before login starts.
      facebookController.setActivity(this);

      if (ConnectionController.isInternetConnected(this)) {
        facebookController.login();
      } else {
        // Reset here because no login was started, so none of the other reset paths will run.
        Utils.setIsLoginRequested(false);
        UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
      }
    }
  }

  @Override
  public void onPublish(String response) {
  }

  @Override
  public void onNotAcceptingPermissions() {
  }

  @Override
  public void onLogin(User user) {
    // Kept for onRegisterDeviceSuccess, which logs this user in once registration succeeds.
    loginUser = user;

    // A registered device logs in at once; otherwise a progress dialog covers the registration and
    // one of the three onRegisterDevice callbacks continues the flow.
    if (DeviceController.isDeviceRegistered(this)) {
      AuthenticationManager.loginToServer(this, loginUser);
    } else {
      progressDialog = UIUtils.showProgressDialog(this);
      AuthenticationManager.registerDevice(this, this);
    }
  }

  @Override
  public void onSuccess(Object... params) {
  }

  @Override
  public void onFail(String reason) {
    // Reset first so the Facebook button works again after a failed attempt.
    Utils.setIsLoginRequested(false);
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    if (reason != null) {
      // The toast is posted to the UI thread because this callback may arrive from another thread;
      // a null reason shows nothing.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          UIUtils.showToast(LoginActivity.this, reason);
        }
      });
    }
  }

  @Override
  public void onException(final Throwable throwable) {
    Utils.setIsLoginRequested(false);
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // Only a throwable with a message is reported, with its stack trace printed and the message
    // toasted on the UI thread.
    if (throwable != null && throwable.getMessage() != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          throwable.printStackTrace();
          UIUtils.showToast(LoginActivity.this, throwable.getMessage());
        }
      });
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetUserProfileEvent(GetUserProfileEvent event) {
    // Same flow as onLogin for profiles delivered on the event bus, which calls this on the main
    // thread.
    loginUser = event.user;

    if (DeviceController.isDeviceRegistered(this)) {
      AuthenticationManager.loginToServer(this, loginUser);
    } else {
      progressDialog = UIUtils.showProgressDialog(this);
      AuthenticationManager.registerDevice(this, this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFacebookExceptionEvent(final FacebookExceptionEvent event) {
    // Clears the same state as onException so another Facebook login can be started.
    Utils.setIsLoginRequested(false);
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    if (event.error != null && event.error.getMessage() != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          event.error.printStackTrace();
          UIUtils.showToast(LoginActivity.this, event.error.getMessage());
        }
      });
    }

  }

  @Override
  public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // Logs in with the user stored by onLogin or onGetUserProfileEvent, so loginUser must already
    // be set.
    AuthenticationManager.loginToServer(this, loginUser);
  }

  @Override
  public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // A failed registration opens the country check screen, passing false, instead of logging in.
    NavigationManager.openCountryCheckActivity(this, false);
  }

  @Override
  public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // The not-available case opens the country-not-available screen instead of logging in.
    NavigationManager.openCountryNotAvailableActivity(this);
  }

  /**
   * Left empty without calling super, so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The dispatcher picks the action or callback from the request code.
    LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * Task Spotting needs permission to access the location
   */
  @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION})
  public void showDeniedForLocation() {

  }

  /**
   * User clicked never ask again
   */
  @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION})
  public void showNeverAskForLocation() {
    // The dialog appears only when stored registration data with permission messages exists,
    // otherwise never-ask-again passes silently; its text is the location message from that data.
    if (DeviceController.getRegisterDeviceData(this) != null && DeviceController.getRegisterDeviceData(this).getPermissionsMessages() != null) {
      UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting), DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getLocation(), new MaterialDialog.Callback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
          // Once the system stops asking, the app settings screen is the only place left to grant
          // the permission.
          UIUtils.openAppSettingsScreen(LoginActivity.this);
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
          dialog.dismiss();
        }
      });
    }

  }

  /**
   * Task Spotting need permission to get the Google Plus account
   */
  @OnPermissionDenied({Manifest.permission.GET_ACCOUNTS})
  public void showDeniedForGetAccounts() {

  }

  /**
   * User clicked never ask again
   */
  @OnNeverAskAgain({Manifest.permission.GET_ACCOUNTS})
  public void showNeverAskForGetAccounts() {
    // Same as the location case, but with the contacts message for GET_ACCOUNTS.
    if (DeviceController.getRegisterDeviceData(this) != null && DeviceController.getRegisterDeviceData(this).getPermissionsMessages() != null) {
      UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting), DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getContacts(), new MaterialDialog.Callback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
          UIUtils.openAppSettingsScreen(LoginActivity.this);
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
          dialog.dismiss();
        }
      });
    }

  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    // Only failures that carry a resolution are acted on; the rest are dropped.
    if (connectionResult.hasResolution()) {
      try {
        // The resolution result returns under the Google sign-in request code, so onActivityResult
        // treats it as a sign-in result.
        connectionResult.startResolutionForResult(this, GooglePlusController.GOOGLE_PLUS_REQUEST_CODE);
      } catch (IntentSender.SendIntentException e) {
        // If the resolution intent can't be sent, the client tries to connect again.
        googleApiClient.connect();
      }
    }
  }
}
