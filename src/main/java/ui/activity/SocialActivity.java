/*
 * Base activity for screens that sign in through social networks and share to Google+. When a
 * login arrives, either through the onLogin callback or a GetUserProfileEvent on the event bus,
 * the activity stores the user and starts a fresh ConnectedAccount. Outside MissionDetailsActivity
 * it then sends that account to the server's "settings" endpoint. It saves Twitter tokens and
 * finally hands the user to the subclass through onSocialLogin. Failure callbacks post toasts
 * through a Handler made in onCreate.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.GooglePlusController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import asynctasks.UpdateConnectedAccountsAsyncTask;

import com.solnovel.R;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.GetUserProfileEvent;

import http.HttpResponse;

import interfaces.SocialNetworkInterface;

import java.io.File;
import java.io.IOException;

import models.ConnectedAccount;
import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;
import models.User;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import twitter4j.TwitterException;

public abstract class SocialActivity extends BaseActivity implements SocialNetworkInterface {
    private TwitterController twitterController;
    protected GooglePlusController googlePlusController;
    /**
     * Last social user seen by either login path; updateLinkedProfiles reads it to pick the
     * network-specific account fields.
     */
    private User user;
    /**
     * Rebuilt on every login before updateLinkedProfiles fills it, so fields from an earlier
     * network do not carry over.
     */
    private ConnectedAccount updatedAccount;
    /**
     * Bound to the main thread's looper, because onCreate runs there; the callbacks below post
     * toasts through it.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Assigned before onTwitterLogin so that any onFail or onException callback that the
        // Twitter login triggers has a handler to post to.
        handler = new Handler();
        onTwitterLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        twitterController = TwitterController.getInstance(this);
        googlePlusController = new GooglePlusController(this);
    }

    private void onTwitterLogin() {
        try {
            // Passes the intent that launched this activity to the Twitter controller; a
            // TwitterException only shows a generic error toast.
            twitterController.onLogin(this, getIntent());
        } catch (TwitterException e) {
            UIUtils.showToast(this, R.string.general_error_msg);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, goes to the Facebook controller, and
        // no other controller here receives results.
        FacebookControllerNew.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    private void googlePlusPublished(int requestCode, int resultCode, Intent data) {
    }

    public void postOnGooglePlus(String message, File file) {
        try {
            // Without the Google+ app installed nothing is shared. An ActivityNotFoundException
            // raised while sharing gives the same not-found message.
            if (Utils.isPackageInstalled("com.google.android.apps.plus", this)) {
                googlePlusController.share(message, file);
            } else
                UIUtils.showToast(this, getString(R.string.google_plus_not_found));
        } catch (IOException e) {
            UIUtils.showToast(this, e.getMessage());
        } catch (ActivityNotFoundException e) {
            UIUtils.showToast(this, getString(R.string.google_plus_not_found));
        }
    }

    // region interface methods
    @Override
    public void onLogin(User user) {
        this.user = user;
        updatedAccount = new ConnectedAccount();
        // MissionDetailsActivity still gets the token save and onSocialLogin, but it does not sync
        // the account to the server.
        if (!(this instanceof MissionDetailsActivity)) {
            updateLinkedProfiles();
        }
        if (user.getUserType() == User.UserType.TWITTER) {
            Utils.saveTwitterAccessToken(getApplicationContext(), user);
        }
        onSocialLogin(user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserProfileEvent(GetUserProfileEvent event) {
        this.user = event.user;
        updatedAccount = new ConnectedAccount();
        if (!(this instanceof MissionDetailsActivity)) {
            updateLinkedProfiles();
        }
        if (user.getUserType() == User.UserType.TWITTER) {
            Utils.saveTwitterAccessToken(getApplicationContext(), user);
        }
        onSocialLogin(user);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(final FacebookExceptionEvent event) {
        // The toast is posted instead of shown at once, so it runs on a later pass of the main
        // loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(SocialActivity.this, event.error.getMessage());
            }
        });
    }

    @Override
    public void onFail(final String reason) {
        // onFail may be called from any thread; posting to the handler makes the toast show on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(SocialActivity.this, reason);
            }
        });

    }

    @Override
    public void onException(final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UIUtils.showToast(SocialActivity.this, throwable.getMessage());
            }
        });

    }

    @Override
    public void onPublish(String message) {
        // nop default
    }

    @Override
    public void onNotAcceptingPermissions() {
        // nop default
    }
    // endregion

    /**
     * Updates linked profiles of user
     */
    protected void updateLinkedProfiles() {
        RegisterDeviceResponse registerDeviceResponse;
        // Without stored device registration data there is no API key, so the method does nothing
        // at all.
        registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("verify_account");
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());

            // With a null user the request still goes out, carrying an empty ConnectedAccount.
            if (user != null) {
                if (user.getUserType() == User.UserType.FACEBOOK) {
                    updatedAccount.setName(user.getSocialUserName());
                    // The network is sent as a string code: "1" Facebook, "2" Twitter, "3"
                    // Google+, "4" Instagram.
                    updatedAccount.setType("1");
                } else if (user.getUserType() == User.UserType.TWITTER) {
                    updatedAccount.setName(user.getSocialUserName());
                    updatedAccount.setSecret(UserController.getUser(this).getTwitterAccessTokenSecret());
                    updatedAccount.setType("2");
                } else if (user.getUserType() == User.UserType.GOOGLE_PLUS) {
                    updatedAccount.setName(user.getSocialUserName());
                    updatedAccount.setType("3");
                } else if (user.getUserType() == User.UserType.INSTAGRAM) {
                    updatedAccount.setName(user.getInstagramName());
                    updatedAccount.setType("4");
                    // Instagram first takes its id and token from the Instagram fields. A
                    // non-empty socialId or socialAccessToken below overwrites them, while an
                    // empty socialId keeps the Instagram id.
                    updatedAccount.setId(user.getInstagramId());
                    updatedAccount.setToken(user.getInstagramkAccessToken());
                }
                if (!TextUtils.isEmpty(user.getSocialId())) {
                    updatedAccount.setId(user.getSocialId());
                }
                if (!TextUtils.isEmpty(user.getSocialAccessToken())) {
                    updatedAccount.setToken(user.getSocialAccessToken());
                }
            }
            updateSettingsParams.setConnectedAccount(updatedAccount);
            ProgressDialog pd = null;
            // The check runs only after the params are built; when offline, the user sees just a
            // toast and no retry follows.
            if (ConnectionController.isInternetConnected(this)) {
                new UpdateConnectedAccountsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> response) {
                        // Only a "success" result on a MainActivity changes the UI, hiding the
                        // swipe-refresh layout and the notification-location alert; other results
                        // are ignored.
                        if ("success".equals(response.getResult())) {
                            if (SocialActivity.this instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) SocialActivity.this;
                                mainActivity.getSwipeRefreshLayout().setVisibility(View.GONE);
                                mainActivity.setllNotificationLocationAlertVisibility(View.GONE);
                            }
                        }
                    }

                }.execute(updateSettingsParams);
            } else {
                UIUtils.showToast(this, R.string.no_connection);
            }

        }
    }

    /**
     * Called last by both login paths, after the optional server sync has been started and any
     * Twitter token has been saved.
     */
    protected abstract void onSocialLogin(User user);

    /**
     * Subclasses must implement this, but this class's own failure path goes through onFail and
     * onException, which only toast.
     */
    protected abstract void onSocialFail(String reason);

    protected abstract void onSocialException(Throwable throwable);
}
