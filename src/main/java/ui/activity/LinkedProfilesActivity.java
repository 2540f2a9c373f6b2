/*
 * Shows which social accounts (Facebook, Twitter, Google, Instagram) are linked to the current
 * user and lets the user link or unlink each one. The starting state comes from intent extras and
 * is painted by populateData. A tap either starts a provider sign-in (the Facebook controller, the
 * Twitter or Instagram dialogs, or the Google sign-in intent) or builds a blank ConnectedAccount
 * for removal. Sign-in results arrive through onLogin or a GetUserProfileEvent, which mark the row
 * as linked and call updateLinkedProfile. That method sends a verify_account settings request, and
 * on success updateAccountsUI repaints the row according to the per-network isRemove flags, which,
 * with the shared updatedAccount field, carry state from the request to its asynchronous result.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.GooglePlusController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.UpdateConnectedAccountsAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solnovel.R;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.FacebookLoginCancleEvent;
import eventbus.event.GetUserProfileEvent;

import http.HttpResponse;

import interfaces.SocialNetworkInterface;

import java.util.ArrayList;
import java.util.HashMap;

import models.ConnectedAccount;
import models.ConnectedAccountMicros;
import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;
import models.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import twitter4j.TwitterException;

import ui.dialogs.InstagramAuthDialog;
import ui.dialogs.TwitterAuthDialog;

import utils.CoreUtils;

@RuntimePermissions
public class LinkedProfilesActivity extends BaseActivity implements View.OnClickListener, SocialNetworkInterface,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * View references bound in initLayout. setColors, populateData, setFonts and every click or
     * callback path read them, so they are null until initLayout has run.
     */
    private TextView tvLinkedProfilesTitle;
    private TextView tvFBTitle;
    private TextView etFBUserId;
    private ImageView ivFBLogo;
    private LinearLayout llFBAccountDetails;
    private ImageView ivRemoveFBAccount;
    private LinearLayout llTwitter;
    private ImageView ivTwitterLogo;
    private TextView tvTwitterTitle;
    private TextView etTwitterUserId;
    private LinearLayout llGoogleAccountDetails;
    private ImageView ivRemoveTwitterAccount;
    private ImageView ivGoogleLogo;
    private TextView tvGoogleTitle;
    private TextView etGoogleId;
    private ImageView ivRemoveGoogleAccount;
    private ImageView ivInstagramLogo;
    private TextView tvInstagramTitle;
    private TextView etInstagramId;
    private LinearLayout llInstagramAccountDetails;
    private ImageView ivRemoveInstagramAccount;
    private LinearLayout llToast;
    private ImageView ivCloseToast;
    private ImageView ivBack;
    private TextView tvToastNotification;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Progress indicator shown by the Facebook link flow and the Twitter removal flow, and handed
     * to the update task. It stays null until one of those runs, so each dismiss checks for null
     * first.
     */
    private ProgressDialog progressDialog;

    /**
     * Per-network linked state: true while that row shows a linked account. onClick only runs a
     * removal when the flag is true, and updateAccountsUI uses it after a successful request to
     * choose between the added and removed look.
     */
    private boolean isRemoveGoogle;
    private boolean isRemoveTwitter;
    private boolean isRemoveFacebook;
    private boolean isRemoveInstagram;
    /**
     * Set from the link_facebook extra; when true, onCreate starts the Facebook login straight
     * away.
     */
    private boolean isLinkFacebook;
    /**
     * True from the moment a removal is started until the server answers or restoreRemoveFlags
     * undoes it. While it is set, updateLinkedProfile sends the blank account as is instead of
     * filling it from user.
     */
    private boolean isRemoveAccount;

    private TwitterController twitterController;
    private GooglePlusController googlePlusController;
    private FacebookControllerNew facebookController;

    /**
     * Built in onCreate with enableAutoManage, so the Google Play services library connects and
     * disconnects it with the activity's lifecycle and reports failures to onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;
    private HashMap<String, String> userInfoHashmap = new HashMap<>();

    /**
     * Accounts passed in by the caller. populateData matches their type strings such as facebook,
     * while requests use the codes 1 to 4.
     */
    private ArrayList<ConnectedAccount> connectedAccounts;
    /**
     * The account sent in the current settings request and read again when its response arrives.
     * Every link or removal starts by replacing it, and the added-UI methods overwrite its fields
     * before saving it locally.
     */
    private ConnectedAccount updatedAccount;
    /**
     * Optional extra whose values become the hint text of the Facebook, Twitter and Google rows.
     */
    private ConnectedAccountMicros connectedAccountMicros;
    /**
     * Profile from the most recent login callback or GetUserProfileEvent; updateLinkedProfile
     * copies from it and the added-UI methods display it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_profiles);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Each extra is optional. Without LinkedProfiles the list is empty and every row starts
        // unlinked, without LinkedProfilesMicros no hints are set, and without link_facebook no
        // login starts. The cast is unchecked and relies on the caller storing an ArrayList of
        // ConnectedAccount.
        if (intent.getExtras() != null && intent.getExtras().containsKey("LinkedProfiles")) {
            connectedAccounts = (ArrayList<ConnectedAccount>) intent.getExtras().get("LinkedProfiles");
        } else {
            connectedAccounts = new ArrayList<>();
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("LinkedProfilesMicros")) {
            connectedAccountMicros = (ConnectedAccountMicros) intent.getExtras().get("LinkedProfilesMicros");
        }
        if (intent.getExtras() != null && intent.getExtras().containsKey("link_facebook")) {
            isLinkFacebook = intent.getExtras().getBoolean("link_facebook");
        }
        // Order matters here. initLayout binds the views and creates the controllers that the next
        // four calls use, and setFonts runs after populateData so its ASCII checks see the account
        // names rather than the layout defaults.
        initLayout();
        setColors();
        populateData();
        setFonts();
        linkFacebook();
        // Only the email scope is requested; handleSignInResult uses just the email of the
        // returned account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Passing this twice makes the activity both the lifecycle owner for auto-management and
        // the connection-failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Entry point for the link_facebook extra; it runs the same action as tapping the Facebook
     * row.
     */
    private void linkFacebook() {
        if (isLinkFacebook) {
            addFacebookAccountAction();
        }
    }

    /**
     * Sets the baseline colours: a white page title, grey network titles and dark account text.
     * populateData runs afterwards and turns linked rows cyan.
     */
    private void setColors() {
        tvLinkedProfilesTitle.setTextColor(getResources().getColor(R.color.white));
        tvFBTitle.setTextColor(getResources().getColor(R.color.gray_99999));
        etFBUserId.setTextColor(getResources().getColor(R.color.black_222222));
        tvTwitterTitle.setTextColor(getResources().getColor(R.color.gray_99999));
        etTwitterUserId.setTextColor(getResources().getColor(R.color.black_222222));
        tvGoogleTitle.setTextColor(getResources().getColor(R.color.gray_99999));
        etGoogleId.setTextColor(getResources().getColor(R.color.black_222222));
        tvInstagramTitle.setTextColor(getResources().getColor(R.color.gray_99999));
        etInstagramId.setTextColor(getResources().getColor(R.color.black_222222));
    }

    /**
     * Controllers are obtained before any view is touched because linkFacebook in onCreate and
     * later clicks use facebookController. Only the back button, the notice's close button, the
     * four row containers and the four remove icons get click listeners here; the text views get
     * them only when a row becomes unlinked.
     */
    private void initLayout() {
        facebookController = FacebookControllerNew.getInstance(this);
        twitterController = TwitterController.getInstance(this);
        googlePlusController = new GooglePlusController(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvLinkedProfilesTitle = (TextView) findViewById(R.id.tvLinkedProfilesTitle);
        ivFBLogo = (ImageView) findViewById(R.id.ivFBLogo);
        tvFBTitle = (TextView) findViewById(R.id.tvFBTitle);
        etFBUserId = (TextView) findViewById(R.id.etFBUserId);
        llFBAccountDetails = (LinearLayout) findViewById(R.id.llFBAccountDetails);
        llFBAccountDetails.setOnClickListener(this);
        llTwitter = (LinearLayout) findViewById(R.id.llTwitter);
        llGoogleAccountDetails = (LinearLayout) findViewById(R.id.llGoogleAccountDetails);
        llInstagramAccountDetails = (LinearLayout) findViewById(R.id.llInstagramAccountDetails);
        ivRemoveFBAccount = (ImageView) findViewById(R.id.ivFBRemoveAccount);
        ivRemoveFBAccount.setOnClickListener(this);
        ivTwitterLogo = (ImageView) findViewById(R.id.ivTwitterLogo);
        tvTwitterTitle = (TextView) findViewById(R.id.tvTwitterTitle);
        etTwitterUserId = (TextView) findViewById(R.id.etTwitterUserId);
        llTwitter.setOnClickListener(this);
        ivRemoveTwitterAccount = (ImageView) findViewById(R.id.ivRemoveTwitterAccount);
        ivRemoveTwitterAccount.setOnClickListener(this);
        ivGoogleLogo = (ImageView) findViewById(R.id.ivGoogleLogo);
        tvGoogleTitle = (TextView) findViewById(R.id.tvGoogleTitle);
        etGoogleId = (TextView) findViewById(R.id.etGoogleId);
        llGoogleAccountDetails.setOnClickListener(this);
        ivRemoveGoogleAccount = (ImageView) findViewById(R.id.ivRemoveGoogleAccount);
        ivRemoveGoogleAccount.setOnClickListener(this);
        ivInstagramLogo = (ImageView) findViewById(R.id.ivInstagramLogo);
        tvInstagramTitle = (TextView) findViewById(R.id.tvInstagramTitle);
        etInstagramId = (TextView) findViewById(R.id.etInstagramId);
        llInstagramAccountDetails.setOnClickListener(this);
        ivRemoveInstagramAccount = (ImageView) findViewById(R.id.ivRemoveInstagramAccount);
        ivRemoveInstagramAccount.setOnClickListener(this);
        llToast = (LinearLayout) findViewById(R.id.llToast);
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Picks a typeface for each view from its current text. When Utils.isAscii returns true the
     * Latin face is used (NEWS for values, BOLD for titles), otherwise the Arabic light or bold
     * face. For example, an account name in Latin letters gets NEWS while one in Arabic script
     * gets ARABIC_LIGHT. Only the text present at this moment is checked, so names set later by a
     * link keep the typeface chosen here.
     */
    private void setFonts() {
        if (Utils.isAscii(etFBUserId.getText().toString())) {
            etFBUserId.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etFBUserId.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvLinkedProfilesTitle.getText().toString())) {
            tvLinkedProfilesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvLinkedProfilesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvTwitterTitle.getText().toString())) {
            tvTwitterTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
        } else {
            tvTwitterTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
        }
        if (Utils.isAscii(tvGoogleTitle.getText().toString())) {
            tvGoogleTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
        } else {
            tvGoogleTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
        }
        if (Utils.isAscii(tvInstagramTitle.getText().toString())) {
            tvInstagramTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
        } else {
            tvInstagramTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
        }
        if (Utils.isAscii(etGoogleId.getText().toString())) {
            etGoogleId.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etGoogleId.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(etInstagramId.getText().toString())) {
            etInstagramId.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            etInstagramId.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvFBTitle.getText().toString())) {
            tvFBTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
        } else {
            tvFBTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
        }
        if (Utils.isAscii(tvToastNotification.getText().toString())) {
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Paints the initial linked state from connectedAccounts. The Google, Twitter and Facebook
     * flags are reset to false first, and any account whose type matches none of the four names is
     * ignored. If the list holds two accounts of the same type, the later one's name is the one
     * shown.
     */
    private void populateData() {
        isRemoveGoogle = false;
        isRemoveTwitter = false;
        isRemoveFacebook = false;

        if (connectedAccountMicros != null) {
            // Hints show only while the text is empty, so a linked row's account name hides them.
            // Instagram gets no hint here.
            etFBUserId.setHint(connectedAccountMicros.getFacebook());
            etTwitterUserId.setHint(connectedAccountMicros.getTwitter());
            etGoogleId.setHint(connectedAccountMicros.getGoogle());
        }

        if (connectedAccounts != null) {
            for (ConnectedAccount acc : connectedAccounts) {
                // A linked account gives its row the x icon, the on logo, cyan text and the
                // account name. The text loses its click listener, the connected preference is set
                // to true and the flag enables removal; for example, an entry with type twitter
                // makes the Twitter remove icon act on tap.
                if ("facebook".equals(acc.getType())) {
                    ivRemoveFBAccount.setVisibility(View.VISIBLE);
                    ivRemoveFBAccount.setImageResource(R.drawable.x);
                    ivFBLogo.setImageResource(R.drawable.fb_on);
                    etFBUserId.setText(acc.getName());
                    tvFBTitle.setTextColor(getResources().getColor(R.color.cyan));
                    etFBUserId.setTextColor(getResources().getColor(R.color.cyan));
                    etFBUserId.setOnClickListener(null);
                    Utils.updateSharedPref(LinkedProfilesActivity.this, "facebookConnected", true);
                    isRemoveFacebook = true;
                } else if ("twitter".equals(acc.getType())) {
                    ivRemoveTwitterAccount.setVisibility(View.VISIBLE);
                    ivRemoveTwitterAccount.setImageResource(R.drawable.x);
                    ivTwitterLogo.setImageResource(R.drawable.twitter_on);
                    etTwitterUserId.setText(acc.getName());
                    tvTwitterTitle.setTextColor(getResources().getColor(R.color.cyan));
                    etTwitterUserId.setTextColor(getResources().getColor(R.color.cyan));
                    etTwitterUserId.setOnClickListener(null);
                    Utils.updateSharedPref(LinkedProfilesActivity.this, "twitterConnected", true);
                    isRemoveTwitter = true;
                } else if ("google".equals(acc.getType())) {
                    ivRemoveGoogleAccount.setVisibility(View.VISIBLE);
                    ivRemoveGoogleAccount.setImageResource(R.drawable.x);
                    ivGoogleLogo.setImageResource(R.drawable.google_on);
                    etGoogleId.setText(acc.getName());
                    tvGoogleTitle.setTextColor(getResources().getColor(R.color.cyan));
                    etGoogleId.setTextColor(getResources().getColor(R.color.cyan));
                    etGoogleId.setOnClickListener(null);
                    Utils.updateSharedPref(LinkedProfilesActivity.this, "googleConnected", true);
                    isRemoveGoogle = true;
                } else if ("instagram".equals(acc.getType())) {
                    ivRemoveInstagramAccount.setVisibility(View.VISIBLE);
                    ivRemoveInstagramAccount.setImageResource(R.drawable.x);
                    ivInstagramLogo.setImageResource(R.drawable.instagram);
                    etInstagramId.setText(acc.getName());
                    tvInstagramTitle.setTextColor(getResources().getColor(R.color.cyan));
                    etInstagramId.setTextColor(getResources().getColor(R.color.cyan));
                    etInstagramId.setOnClickListener(null);
                    Utils.updateSharedPref(LinkedProfilesActivity.this, "instagramConnected", true);
                    isRemoveInstagram = true;
                }
            }
        }
    }

    /**
     * Sends one verify_account request on the settings endpoint for updatedAccount, serving both
     * link and removal. It needs the registered-device data for the API key and the stored user's
     * access token. If the device data is missing, nothing is sent and a pending removal is rolled
     * back. On success updateAccountsUI repaints the row, a failed result shows the inline notice,
     * and with no connection a snackbar appears and a pending removal is rolled back.
     */
    private void updateLinkedProfile() {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(LinkedProfilesActivity.this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("verify_account");
            updateSettingsParams.setAccessToken(UserController.getUser(LinkedProfilesActivity.this).getAccessToken());

            // Only a link fills the account; for a removal the blank account built by the removal
            // method is sent as is. Type codes are 1 Facebook, 2 Twitter, 3 Google and 4
            // Instagram. A user of any other type leaves the type unset, and updateAccountsUI then
            // does nothing with the response, since it acts only on those four codes.
            if (user != null && !isRemoveAccount) {
                Log.v("SolnoVel", "updateLinkedProfile (Email) " + user.getEmail());
                Log.v("SolnoVel", "updateLinkedProfile (SocialId) " + user.getSocialId());
                Log.v("SolnoVel", "updateLinkedProfile (SocialUserName) " + user.getSocialUserName());
                if (user.getUserType() == User.UserType.FACEBOOK) {
                    updatedAccount.setName(user.getSocialUserName());
                    updatedAccount.setType("1");
                } else if (user.getUserType() == User.UserType.TWITTER) {
                    updatedAccount.setName(user.getSocialUserName());
                    updatedAccount.setSecret(UserController.getUser(LinkedProfilesActivity.this).getTwitterAccessTokenSecret());
                    updatedAccount.setType("2");
                } else if (user.getUserType() == User.UserType.GOOGLE_PLUS) {
                    updatedAccount.setName(user.getSocialUserName());
                    updatedAccount.setType("3");
                } else if (user.getUserType() == User.UserType.INSTAGRAM) {
                    updatedAccount.setName(user.getInstagramName());
                    updatedAccount.setType("4");
                    updatedAccount.setId(user.getInstagramId());
                    updatedAccount.setToken(user.getInstagramkAccessToken());
                }

                // These run after the per-type block and override its id and token whenever the
                // user's social values are non-empty. For an Instagram user with a non-empty
                // social id, that id replaces the Instagram id set above.
                if (!TextUtils.isEmpty(user.getSocialId())) {
                    updatedAccount.setId(user.getSocialId());
                }
                if (!TextUtils.isEmpty(user.getSocialAccessToken())) {
                    updatedAccount.setToken(user.getSocialAccessToken());
                }
            }

            updateSettingsParams.setConnectedAccount(updatedAccount);
            if (ConnectionController.isInternetConnected(LinkedProfilesActivity.this)) {
                // The anonymous task reports through onResult. It clears isRemoveAccount whatever
                // the outcome and reads updatedAccount's type as it stands when the response
                // arrives.
                new UpdateConnectedAccountsAsyncTask(LinkedProfilesActivity.this, progressDialog) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> errorResponse) {
                        isRemoveAccount = false;
                        // Only the exact result string success repaints a row. Otherwise the
                        // inline notice is shown, with the server's message when one is present
                        // and its previous text when not.
                        if ("success".equals(errorResponse.getResult())) {
                            updateAccountsUI(updatedAccount.getType());
                        } else {
                            llToast.setVisibility(View.VISIBLE);
                            if (errorResponse.getData().getErrorMessage() != null) {
                                tvToastNotification.setText(errorResponse.getData().getErrorMessage());
                            }
                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                // The isFinishing check avoids dismissing a dialog on an activity that is going
                // away, and the dialog may still be null when the flow did not show one.
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
                restoreRemoveFlags();
            }
        } else {
            restoreRemoveFlags();
        }
    }

    /**
     * Puts back the row flag and isRemoveAccount when a removal request was not sent.
     */
    private void restoreRemoveFlags() {
        if (isRemoveAccount) {
            isRemoveAccount = false;
            // updatedAccount still holds the blank account from the removal method, so its type
            // code tells which flag to restore. For example, code 2 sets isRemoveTwitter back to
            // true and the Twitter remove icon works again.
            String type = updatedAccount.getType();
            if ("1".equals(type)) {
                isRemoveFacebook = true;
            } else if ("2".equals(type)) {
                isRemoveTwitter = true;
            } else if ("3".equals(type)) {
                isRemoveGoogle = true;
            } else if ("4".equals(type)) {
                isRemoveInstagram = true;
            }
        }
    }

    /**
     * Called only after a successful request. A false flag means the request was a removal,
     * because the removal methods clear it first; a true flag means a link, because onLogin and
     * onGetUserProfileEvent set it. For example, type 1 with isRemoveFacebook true repaints the
     * Facebook row as linked from user.
     */
    private void updateAccountsUI(String type) {
        if (type != null) {
            if (type.equals("1")) {
                if (!isRemoveFacebook) {
                    facebookRemovedUI();
                    isRemoveFacebook = false;
                } else {
                    facebookAccountAdded(user);
                }
            }

            if (type.equals("2")) {
                if (!isRemoveTwitter) {
                    twitterAccountRemovedUI();
                    isRemoveTwitter = false;
                } else {
                    twitterAccountAdded(user);
                }
            }

            if (type.equals("3")) {
                if (!isRemoveGoogle) {
                    googleAccountRemovedUI();
                    isRemoveGoogle = false;
                } else {
                    googlePlusAccountAdded(user);
                }
            }

            if (type.equals("4")) {
                if (!isRemoveInstagram) {
                    instagramRemovedUI();
                    isRemoveInstagram = false;
                } else {
                    instagramAccountAdded(user);
                }
            }
        }
    }

    /**
     * Row containers always start a link flow. Remove icons act only while their flag says the row
     * is linked, so tapping the icon of an unlinked row has no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                llToast.setVisibility(View.GONE);
                break;
            case R.id.llFBAccountDetails:
                addFacebookAccountAction();
                break;
            case R.id.ivFBRemoveAccount:
                if (isRemoveFacebook) {
                    facebookAccountRemoved();
                }
                break;
            case R.id.llTwitter:
                addTwitterAccountAction();
                break;
            case R.id.ivRemoveTwitterAccount:
                if (isRemoveTwitter) {
                    twitterAccountRemoved();
                }
                break;
            case R.id.llGoogleAccountDetails:
                addGoogleAccountAction();
                break;
            case R.id.ivRemoveGoogleAccount:
                if (isRemoveGoogle) {
                    googleAccountRemoved();
                }
                break;
            case R.id.llInstagramAccountDetails:
                addInstagramAccountAction();
                break;
            case R.id.ivRemoveInstagramAccount:
                if (isRemoveInstagram) {
                    instagramAccountRemoved();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removal is prepared in a fixed order: mark a removal pending, clear the row's flag so
     * updateAccountsUI later picks the removed look, then send a blank Instagram account with type
     * 4 and an empty id and token.
     */
    private void instagramAccountRemoved() {
        isRemoveAccount = true;
        isRemoveInstagram = false;
        updatedAccount = new ConnectedAccount();
        updatedAccount.setType("4");
        updatedAccount.setToken("");
        updatedAccount.setId("");
        updateLinkedProfile();
    }

    /**
     * Unlinked look: the disabled logo, the add-your-account prompt in grey and the next arrow on
     * the icon. The text view becomes clickable again and the instagramConnected preference is set
     * to false.
     */
    private void instagramRemovedUI() {
        ivInstagramLogo.setImageResource(R.drawable.instagram_disabled2);
        etInstagramId.setText(getString(R.string.add_your_account));
        etInstagramId.setTextColor(getResources().getColor(R.color.dark_gray));
        ivRemoveInstagramAccount.setVisibility(View.VISIBLE);
        ivRemoveInstagramAccount.setImageResource(R.drawable.next);
        tvInstagramTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        etInstagramId.setOnClickListener(this);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "instagramConnected", false);
    }

    /**
     * Opens the Instagram login dialog only when online; offline the tap is silently ignored.
     */
    private void addInstagramAccountAction() {
        if (ConnectionController.isInternetConnected(LinkedProfilesActivity.this)) {
            InstagramAuthDialog instagramAuthDialog = new InstagramAuthDialog(LinkedProfilesActivity.this);
            instagramAuthDialog.show();
        }
    }

    /**
     * The annotation declares the GET_ACCOUNTS requirement for PermissionsDispatcher. When online
     * it launches the Google sign-in screen, and the answer comes back in onActivityResult under
     * GOOGLE_PLUS_REQUEST_CODE; offline the tap is ignored.
     */
    @NeedsPermission("android.permission.GET_ACCOUNTS")
    public void addGoogleAccountAction() {
        if (ConnectionController.isInternetConnected(LinkedProfilesActivity.this)) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, GooglePlusController.GOOGLE_PLUS_REQUEST_CODE);
        }
    }

    /**
     * setActivity runs before the connectivity check, so it happens even when offline. The
     * progress dialog opened before login is closed by onLogin, onFail, onException, a
     * GetUserProfileEvent or the Facebook exception and cancel events.
     */
    private void addFacebookAccountAction() {
        facebookController.setActivity(LinkedProfilesActivity.this);
        if (ConnectionController.isInternetConnected(this)) {
            progressDialog = UIUtils.showProgressDialog(LinkedProfilesActivity.this);
            facebookController.login();
        } else {
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    /**
     * The dialog object is created even when offline, but it is shown only with a connection.
     */
    private void addTwitterAccountAction() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(LinkedProfilesActivity.this);
        if (ConnectionController.isInternetConnected(LinkedProfilesActivity.this)) {
            twitterAuthDialog.show();
        }
    }

    /**
     * Same steps as instagramAccountRemoved with type 1; no progress dialog is shown.
     */
    private void facebookAccountRemoved() {
        isRemoveAccount = true;
        isRemoveFacebook = false;
        updatedAccount = new ConnectedAccount();
        updatedAccount.setType("1");
        updatedAccount.setToken("");
        updatedAccount.setId("");
        updateLinkedProfile();
    }

    /**
     * Mirrors instagramRemovedUI for the Facebook row and sets facebookConnected to false.
     */
    private void facebookRemovedUI() {
        ivFBLogo.setImageResource(R.drawable.fb_off);
        etFBUserId.setText(getString(R.string.add_your_account));
        etFBUserId.setTextColor(getResources().getColor(R.color.dark_gray));
        ivRemoveFBAccount.setVisibility(View.VISIBLE);
        ivRemoveFBAccount.setImageResource(R.drawable.next);
        tvFBTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        etFBUserId.setOnClickListener(this);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "facebookConnected", false);
    }

    /**
     * Same steps as the other removals with type 2, but it also shows a progress dialog that
     * updateLinkedProfile hands to the update task.
     */
    private void twitterAccountRemoved() {
        isRemoveAccount = true;
        isRemoveTwitter = false;
        updatedAccount = new ConnectedAccount();
        updatedAccount.setType("2");
        updatedAccount.setToken("");
        updatedAccount.setId("");
        progressDialog = UIUtils.showProgressDialog(LinkedProfilesActivity.this);
        updateLinkedProfile();
    }

    /**
     * Same unlinked look for Twitter; the icon's visibility is left as it was.
     */
    private void twitterAccountRemovedUI() {
        ivTwitterLogo.setImageResource(R.drawable.twitter_off);
        etTwitterUserId.setText(getString(R.string.add_your_account));
        etTwitterUserId.setTextColor(getResources().getColor(R.color.dark_gray));
        ivRemoveTwitterAccount.setImageResource(R.drawable.next);
        tvTwitterTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        etTwitterUserId.setOnClickListener(this);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "twitterConnected", false);
    }

    /**
     * Same steps as the other removals with type 3, without a progress dialog.
     */
    private void googleAccountRemoved() {
        isRemoveAccount = true;
        isRemoveGoogle = false;
        updatedAccount = new ConnectedAccount();
        updatedAccount.setType("3");
        updatedAccount.setToken("");
        updatedAccount.setId("");
        updateLinkedProfile();
    }

    /**
     * Same unlinked look for Google; the icon's visibility is left as it was.
     */
    private void googleAccountRemovedUI() {
        ivGoogleLogo.setImageResource(R.drawable.google_off);
        etGoogleId.setText(getString(R.string.add_your_account));
        etGoogleId.setTextColor(getResources().getColor(R.color.dark_gray));
        ivRemoveGoogleAccount.setImageResource(R.drawable.next);
        tvGoogleTitle.setTextColor(getResources().getColor(R.color.dark_gray));
        etGoogleId.setOnClickListener(this);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "googleConnected", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Link-side entry point from a controller. It stores the returned user, replaces
     * updatedAccount with a fresh one and sets the matching flag to true, so that a successful
     * request ends in the added look. Twitter users also have their access token saved first, and
     * a user type outside the four leaves every flag as it was.
     */
    @Override
    public void onLogin(User user) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        updatedAccount = new ConnectedAccount();
        this.user = user;
        if (user.getUserType() == User.UserType.TWITTER) {
            Utils.saveTwitterAccessToken(getApplicationContext(), user);
            isRemoveTwitter = true;
        } else if (user.getUserType() == User.UserType.FACEBOOK) {
            isRemoveFacebook = true;
        } else if (user.getUserType() == User.UserType.GOOGLE_PLUS) {
            isRemoveGoogle = true;
        } else if (user.getUserType() == User.UserType.INSTAGRAM) {
            isRemoveInstagram = true;
        }
        updateLinkedProfile();
    }

    /**
     * Runs after the server accepted the link. The name shown falls back to the stored user's
     * social user name when the Instagram name is null or empty. The account saved locally carries
     * user.getName() and the social id, and the Instagram token is used only when the social token
     * is empty.
     */
    private void instagramAccountAdded(User user) {
        ivInstagramLogo.setImageResource(R.drawable.instagram);
        if (user.getInstagramName() != null && !user.getInstagramName().isEmpty()) {
            etInstagramId.setText(user.getInstagramName());
        } else if (UserController.getUser(LinkedProfilesActivity.this).getSocialUserName() != null) {
            etInstagramId.setText(UserController.getUser(LinkedProfilesActivity.this).getSocialUserName());
        }
        etInstagramId.setTextColor(getResources().getColor(R.color.cyan));
        ivRemoveInstagramAccount.setVisibility(View.VISIBLE);
        ivRemoveInstagramAccount.setImageResource(R.drawable.x);
        tvInstagramTitle.setTextColor(getResources().getColor(R.color.cyan));
        updatedAccount.setType("4");
        updatedAccount.setName(user.getName());
        updatedAccount.setId(user.getSocialId());
        updatedAccount.setToken(TextUtils.isEmpty(user.getSocialAccessToken())
                ? user.getInstagramkAccessToken() : user.getSocialAccessToken());
        UserController.saveLinkedAccount(LinkedProfilesActivity.this, updatedAccount);
        etInstagramId.setOnClickListener(null);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "instagramConnected", true);
    }

    /**
     * The Twitter display name is the returned user's social user name, or the stored user's when
     * that is missing or empty; if neither exists, the text stays as it was. The account is then
     * refilled and saved through UserController.saveLinkedAccount.
     */
    private void twitterAccountAdded(User user) {
        ivTwitterLogo.setImageResource(R.drawable.twitter_on);
        if (user != null && user.getSocialUserName() != null && !user.getSocialUserName().isEmpty()) {
            etTwitterUserId.setText(user.getSocialUserName());
        } else if (UserController.getUser(LinkedProfilesActivity.this) != null &&
                UserController.getUser(LinkedProfilesActivity.this).getSocialUserName() != null) {
            etTwitterUserId.setText(UserController.getUser(LinkedProfilesActivity.this).getSocialUserName());
        }
        etTwitterUserId.setTextColor(getResources().getColor(R.color.cyan));
        ivRemoveTwitterAccount.setVisibility(View.VISIBLE);
        ivRemoveTwitterAccount.setImageResource(R.drawable.x);
        tvTwitterTitle.setTextColor(getResources().getColor(R.color.cyan));
        updatedAccount.setType("2");
        updatedAccount.setName(user.getName());
        updatedAccount.setId(user.getSocialId());
        updatedAccount.setToken(user.getSocialAccessToken());
        UserController.saveLinkedAccount(LinkedProfilesActivity.this, updatedAccount);
        etTwitterUserId.setOnClickListener(null);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "twitterConnected", true);
    }

    /**
     * Shows user.getName() directly, then refills updatedAccount with the Facebook code, name,
     * social id and token before saving it locally.
     */
    private void facebookAccountAdded(User user) {
        ivFBLogo.setImageResource(R.drawable.fb_on);
        etFBUserId.setText(user.getName());
        etFBUserId.setTextColor(getResources().getColor(R.color.cyan));
        ivRemoveFBAccount.setVisibility(View.VISIBLE);
        ivRemoveFBAccount.setImageResource(R.drawable.x);
        tvFBTitle.setTextColor(getResources().getColor(R.color.cyan));
        updatedAccount.setType("1");
        updatedAccount.setName(user.getName());
        updatedAccount.setId(user.getSocialId());
        updatedAccount.setToken(user.getSocialAccessToken());
        etFBUserId.setOnClickListener(null);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "facebookConnected", true);
        UserController.saveLinkedAccount(LinkedProfilesActivity.this, updatedAccount);
    }

    /**
     * Google rows show the email, and the email also becomes the saved account's name instead of
     * the user's display name.
     */
    private void googlePlusAccountAdded(User user) {
        CoreUtils.printLog("type", "google" + user.getName() + ", " + user.getEmail());
        ivGoogleLogo.setImageResource(R.drawable.google_on);
        etGoogleId.setText(user.getEmail());
        etGoogleId.setTextColor(getResources().getColor(R.color.cyan));
        ivRemoveGoogleAccount.setVisibility(View.VISIBLE);
        ivRemoveGoogleAccount.setImageResource(R.drawable.x);
        tvGoogleTitle.setTextColor(getResources().getColor(R.color.cyan));
        updatedAccount.setName(user.getEmail());
        updatedAccount.setType("3");
        updatedAccount.setId(user.getSocialId());
        updatedAccount.setToken(user.getSocialAccessToken());
        etGoogleId.setOnClickListener(null);
        Utils.updateSharedPref(LinkedProfilesActivity.this, "googleConnected", true);
        UserController.saveLinkedAccount(LinkedProfilesActivity.this, updatedAccount);
    }

    @Override
    public void onSuccess(Object... object) {

    }

    /**
     * Failure callback from a social flow. It clears the login-requested flag, closes any progress
     * dialog and shows the reason as a toast when one is given. runOnUiThread lets the toast be
     * shown whichever thread delivers the callback.
     */
    @Override
    public void onFail(final String reason) {
        Utils.setIsLoginRequested(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (reason != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToast(LinkedProfilesActivity.this, reason);
                }
            });
        }
    }

    /**
     * Same handling as onFail, using the throwable's message; a throwable without a message closes
     * the dialog but shows nothing.
     */
    @Override
    public void onException(final Throwable throwable) {
        Utils.setIsLoginRequested(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (throwable != null && throwable.getMessage() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToast(LinkedProfilesActivity.this, throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onPublish(String message) {

    }

    @Override
    public void onNotAcceptingPermissions() {

    }

    /**
     * Finishes a Twitter login from the activity's launch intent; a TwitterException becomes a
     * generic error toast and a stack trace.
     */
    private void onTwitterLogin() {
        try {
            twitterController.onLogin(LinkedProfilesActivity.this, getIntent());
        } catch (TwitterException e) {
            UIUtils.showToast(LinkedProfilesActivity.this, R.string.general_error_msg);
            e.printStackTrace();
        }
    }

    /**
     * Every result is also forwarded to the Facebook controller, whatever the request code. The
     * Google branch also receives the result of a resolution started in onConnectionFailed,
     * because that uses the same request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GooglePlusController.GOOGLE_PLUS_REQUEST_CODE) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
        facebookController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null, unsuccessful or account-less result gives a generic error toast. On success only the
     * email is passed on, and googlePlusController.connect continues the Google flow from there.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                googlePlusController.connect(acct.getEmail());
            } else {
                UIUtils.showToast(LinkedProfilesActivity.this, R.string.general_error_msg);
            }
        } else {
            UIUtils.showToast(LinkedProfilesActivity.this, R.string.general_error_msg);
        }
    }

    /**
     * A plain denial is ignored.
     */
    @OnPermissionDenied("android.permission.GET_ACCOUNTS")
    public void showDeniedForGetAccounts() {

    }


    /**
     * When the user has blocked the prompt, an OK/Cancel dialog shows the contacts permission text
     * from the registered-device data. OK opens the app's settings screen and Cancel just closes
     * the dialog. Without that data or its permission messages, nothing is shown.
     */
    @OnNeverAskAgain("android.permission.GET_ACCOUNTS")
    public void showNeverAskForGetAccounts() {
        if (DeviceController.getRegisterDeviceData(this) != null
                && DeviceController.getRegisterDeviceData(this).getPermissionsMessages() != null) {
            UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting),
                    DeviceController.getRegisterDeviceData(this).
                            getPermissionsMessages().getContacts(), new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            UIUtils.openAppSettingsScreen(LinkedProfilesActivity.this);
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Only resolvable failures are handled: the resolution screen is started under the Google
     * request code, and if it cannot be launched the client is asked to connect again. Failures
     * without a resolution are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, GooglePlusController.GOOGLE_PLUS_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Event-bus counterpart of onLogin, delivered on the main thread, with the same steps: close
     * the dialog, store event.user, reset updatedAccount, set the matching flag and send the
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUserProfileEvent(GetUserProfileEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        updatedAccount = new ConnectedAccount();
        user = event.user;
        if (user.getUserType() == User.UserType.TWITTER) {
            Utils.saveTwitterAccessToken(getApplicationContext(), user);
            isRemoveTwitter = true;
        } else if (user.getUserType() == User.UserType.FACEBOOK) {
            isRemoveFacebook = true;
        } else if (user.getUserType() == User.UserType.GOOGLE_PLUS) {
            isRemoveGoogle = true;
        } else if (user.getUserType() == User.UserType.INSTAGRAM) {
            isRemoveInstagram = true;
        }
        updateLinkedProfile();
    }

    /**
     * Facebook failure delivered on the main thread. It clears the login-requested flag, closes
     * the dialog and shows the error message as a toast when there is one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(final FacebookExceptionEvent event) {
        Utils.setIsLoginRequested(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (event.error != null && event.error.getMessage() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToast(LinkedProfilesActivity.this, event.error.getMessage());
                }
            });
        }

    }

    /**
     * A cancelled Facebook login only clears the login-requested flag and closes the progress
     * dialog; the row keeps its current look.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookLoginCancleEvent(FacebookLoginCancleEvent event) {
        Utils.setIsLoginRequested(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
