/*
 * Shows one reward card and lets the user claim it. The card comes from the "SelectedReward" extra
 * or, for a link, from a category lookup that fills it in later. A claim starts with a yes/cancel
 * dialog and then claimReward. A success response opens a success dialog whose dismissal leads to
 * the history screen for the returned claim id. An error response either shows the inline banner
 * or asks for an email, then shows a confirmation and claims again. The fields account,
 * rewardAccount, rewardsResponse and claimId carry state between these steps, so the later dialogs
 * rely on values stored by earlier responses.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.ClaimRewardAsyncTask;
import asynctasks.GetRewardsCategoriesAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import http.HttpResponse;

import manager.PicassoManager;

import models.Brand;
import models.Card;
import models.ClaimRewardParam;
import models.ClaimRewardResponse;
import models.ErrorParams;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.RewardCategory;
import models.RewardsCategories;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.ClaimRewardSuccessDialog;

import utils.Constants;

public class RewardDetailsActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private TextView tvRewardsTitle, tvRewardCost, tvRewardUnit, tvRewardUnitDigit, tvToastNotification;
    private ImageView ivBack, ivRewardIcon, ivClaimReward, ivCloseToast;
    private WebView wvRewardDescription;
    private RelativeLayout rlToast;
    private Card rewardDetails = null;
    private CoordinatorLayout coordinatorLayout;
    private EditText etEmail;
    /**
     * account and rewardAccount both get the text typed in the email dialog; account is sent with
     * every later claim once set, rewardAccount is only appended to the confirmation message.
     */
    private String account, claimedDescription, rewardAccount;
    /**
     * Latest claim response, stored before its result is checked; showConfirmationDialog reads its
     * confirm message, so it must hold the error response that opened the email dialog.
     */
    private HttpResponse<ClaimRewardResponse> rewardsResponse;
    private ClaimRewardSuccessDialog claimRewardSuccessDialog;
    /**
     * Claim id from the latest success response, handed to the history screen when the success
     * dialog closes.
     */
    private int claimId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLayout must run before handleDeepLink and updateRewardDetails, which write into the
        // views; setFonts runs last because it inspects the text those calls put on screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_details);
        Intent intent = getIntent();
        // Without this extra rewardDetails stays null, so updateRewardDetails draws nothing and
        // the claim button does nothing until a link lookup finds the card.
        if (intent.getExtras() != null && intent.getExtras().containsKey("SelectedReward")) {
            rewardDetails = (Card) intent.getExtras().get("SelectedReward");
        }
        initLayout();
        handleDeepLink();
        updateRewardDetails();
        setFonts();
    }

    /**
     * Picks each view's typeface from its current text: ASCII text gets the Latin families (NEWS,
     * BOOK, MEDIUM), anything else the Arabic ones, so it only makes sense after the card's text
     * is set.
     */
    private void setFonts() {
        if (Utils.isAscii(tvRewardsTitle.getText().toString())) {
            tvRewardsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvRewardsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvRewardUnit.getText().toString())) {
            tvRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvRewardCost.getText().toString())) {
            tvRewardCost.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRewardCost.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvRewardUnitDigit.getText().toString())) {
            tvRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
        } else {
            tvRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Records the launching URI, if there is one, through Utils.setCurrentDeepLink. A link names
     * the card by its id only, so the card is looked up in the marketplace's categories.
     */
    private void handleDeepLink() {
        final Uri data = getIntent().getData();
        if (data != null) {
            Utils.setCurrentDeepLink(data.toString());
        }
        // The link is recorded for any URI, but the card lookup only runs when the scheme contains
        // the literal below.
        if (data != null && data.getScheme().contains("solnovel")) {
            RequestParams params = new RequestParams();
            params.setApiKey(DeviceController.getRegisterDeviceData(this).getApiKey());
            params.setEndPoint("rewards_categories");
            params.setAccessToken(UserController.getUser(this).getAccessToken());
            // The progress dialog is created here and handed to the task along with the request.
            new GetRewardsCategoriesAsyncTask(this, UIUtils.showProgressDialog(this)) {
                @Override
                public void onResult(HttpResponse<RewardsCategories> response) {
                    // Walks every category, brand and card and compares card ids with the link's
                    // "id" query parameter; each match replaces rewardDetails and redraws. A
                    // missing parameter gives null, which matches no id and leaves the screen
                    // empty.
                    if (response.getResult().equals("success")) {
                        for (RewardCategory category : response.getData().getCategories()) {
                            for (Brand brand : category.getBrands()) {
                                for (Card card : brand.getCards()) {
                                    if (card.getId().equals(data.getQueryParameter("id"))) {
                                        rewardDetails = card;
                                        updateRewardDetails();
                                    }
                                }
                            }
                        }
                    }
                }
            }.execute(params);
        }
    }

    private void initLayout() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivRewardIcon = (ImageView) findViewById(R.id.ivRewardIcon);
        tvRewardsTitle = (TextView) findViewById(R.id.tvRewardsTitle);
        tvRewardUnit = (TextView) findViewById(R.id.tvRewardUnit);
        tvRewardCost = (TextView) findViewById(R.id.tvRewardCost);
        tvRewardUnitDigit = (TextView) findViewById(R.id.tvRewardUnitDigit);
        wvRewardDescription = (WebView) findViewById(R.id.wvRewardDescription);
        // Overview mode makes the web view zoom out so the description fits the screen width.
        wvRewardDescription.getSettings().setLoadWithOverviewMode(true);
        ivClaimReward = (ImageView) findViewById(R.id.ivClaimReward);
        ivClaimReward.setOnClickListener(this);

        // The whole banner and its close icon both get click handling: the close icon hides it, a
        // tap elsewhere on it opens mobile verification.
        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        rlToast.setOnClickListener(this);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        tvRewardsTitle.setTextColor(getResources().getColor(R.color.white));
        tvRewardCost.setTextColor(getResources().getColor(R.color.white));
        tvRewardUnitDigit.setTextColor(getResources().getColor(R.color.white));
        tvRewardUnit.setTextColor(getResources().getColor(R.color.white));
        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Does nothing while rewardDetails is null; it is called from onCreate and again each time the
     * link lookup finds the card.
     */
    private void updateRewardDetails() {
        if (rewardDetails != null) {
            tvRewardsTitle.setText(rewardDetails.getName());
            tvRewardUnit.setText(rewardDetails.getValue().getUnit());
            // The cost view is shown only for cards of type "UNLOCKED" and hidden (GONE, taking no
            // space) for every other type.
            if (rewardDetails.getType().equals("UNLOCKED")) {
                tvRewardCost.setVisibility(View.VISIBLE);
            } else {
                tvRewardCost.setVisibility(View.GONE);
            }
            // String.valueOf is needed because TextView.setText with an int treats it as a string
            // resource id.
            tvRewardUnitDigit.setText(String.valueOf(rewardDetails.getValue().getDigit()));
            UIUtils.showWebViewContent(this, wvRewardDescription, rewardDetails.getDescription());
            // Picasso loads the logo asynchronously and scales it to the icon's bounds with fit().
            PicassoManager.getInstance().load(rewardDetails.getLogo()).fit().into(ivRewardIcon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            // A tap on the banner body opens mobile verification and marks the launch with
            // IS_FROM_REWARD_DETAILS.
            case R.id.rlToast:
                Intent intent = new Intent(this, MobileVerificationActivity.class);
                intent.putExtra("IS_FROM_REWARD_DETAILS", true);
                startActivity(intent);
                break;
            case R.id.ivClaimReward:
                // Any earlier error banner is hidden before the new claim starts.
                rlToast.setVisibility(View.GONE);
                onClaimRewardClick();
                break;
            default:
                break;
        }
    }

    private void onClaimRewardClick() {
        // rewardDetails is null when no card came with the intent and the link lookup has not
        // matched yet.
        if (rewardDetails == null) {
            return;
        }
        // Yes sends the first claim with no reward account id; cancel closes the dialog without
        // doing anything.
        UIUtils.showOkCancelAlertDialog(RewardDetailsActivity.this, getString(R.string.yes), getString(R.string.cancel),
                getString(R.string.task_spotting), rewardDetails.getConfirmText(), new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        claimReward(null);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                });
    }

    /**
     * Used when a claim fails with the input error type; title and message come from that
     * response. Each call inflates a fresh layout and replaces etEmail, so the listeners below
     * read the field of the dialog currently shown.
     */
    private void openClaimRewardDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LinearLayout llEmail = (LinearLayout) getLayoutInflater().inflate(R.layout.reward_confirm_email_edit_text, null, false);
        etEmail = (EditText) llEmail.findViewById(R.id.etEmail);
        alert.setMessage(message);
        alert.setTitle(title);
        alert.setView(llEmail);
        final AlertDialog dialog = alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Any text other than a single space goes on to the email pattern check; text that
                // fails either check puts the error in the screen's banner, and the dialog closes
                // on the button press as AlertDialog buttons do, so the user must claim again to
                // retry.
                if (etEmail.getText().toString() != null && !etEmail.getText().toString().equals(" ")) {
                    account = etEmail.getText().toString();
                    if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                        dialog.dismiss();
                        rewardAccount = etEmail.getText().toString();
                        UIUtils.hideKeyboard(RewardDetailsActivity.this, etEmail);
                        // Posted with a 50 ms delay after the keyboard is hidden, so the
                        // confirmation opens after this dialog has closed. It goes through the
                        // screen's own view: the closed dialog's views no longer run posts.
                        ivClaimReward.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmationDialog();
                            }
                        }, 50);
                    } else {
                        showErrorToast(getString(R.string.error_invalid_email));
                    }
                } else {
                    showErrorToast(getString(R.string.error_invalid_email));
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        }).create();
        // Button colours are set in the show listener because AlertDialog.getButton returns null
        // until the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cyan));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.cyan));
                // The keyboard request is posted 50 ms later so the edit text is attached and can
                // take focus.
                etEmail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showKeyboard(RewardDetailsActivity.this, etEmail);
                    }
                }, 50);
            }
        });
        dialog.show();
    }

    /**
     * Builds its text from the confirm message in the stored error response, then adds the typed
     * email after a blank line when one was entered.
     */
    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = rewardsResponse.getData().getErrorParams().getConfirmMessage();
        if (rewardAccount != null) {
            msg += "\n\n" + rewardAccount;
        }
        final AlertDialog alertDialog = builder.setMessage(msg)
                .setTitle(R.string.task_spotting)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming claims again with account as the reward account id;
                        // claimReward also sends the same account in its own field.
                        claimReward(account);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cyan));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.cyan));
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a "rewards" request with operation "claim", start 0 and the card's id, then runs it
     * in the background; rewardDetails must be non-null here. Nothing at all happens when no
     * registered-device data is stored.
     */
    public void claimReward(String rewardAccountId) {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            ClaimRewardParam claimRewardParams = new ClaimRewardParam();
            claimRewardParams.setStart(0);
            claimRewardParams.setApiKey(apiKey);
            claimRewardParams.setEndPoint("rewards");
            claimRewardParams.setOperation("claim");
            claimRewardParams.setRewardId(rewardDetails.getId());
            // The reward account id is set only when passed in, but account is added whenever an
            // email was stored earlier, even on a first-step claim made with null.
            if (rewardAccountId != null)
                claimRewardParams.setRewardAccountId(rewardAccountId);
            if (account != null) {
                claimRewardParams.setAccount(account);
            }
            claimRewardParams.setAccessToken(UserController.getUser(this).getAccessToken());
            // Offline, the request is not sent and a snackbar reports the missing connection.
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(RewardDetailsActivity.this);

                new ClaimRewardAsyncTask(RewardDetailsActivity.this, pd) {
                    @Override
                    public void onResult(final HttpResponse<ClaimRewardResponse> rewardsResponse) {
                        // Results that arrive after the activity began finishing are ignored, so
                        // no dialog is shown over a closing screen.
                        if (!isFinishing()) {
                            RewardDetailsActivity.this.rewardsResponse = rewardsResponse;
                            if (rewardsResponse != null && rewardsResponse.getResult().equals("success")) {
                                Boolean isShowRateDialog = rewardsResponse.getData().getIsShowRateDialog();
                                // The server's flag is saved so a rating prompt can be shown
                                // later.
                                Utils.saveShowRateAppLater(RewardDetailsActivity.this, isShowRateDialog);
                                claimedDescription = rewardsResponse.getData().getClaimedDescription();
                                claimId = rewardsResponse.getData().getClaimId();
                                claimRewardSuccessDialog = new ClaimRewardSuccessDialog(RewardDetailsActivity.this,
                                        rewardsResponse.getData().getTitle(), rewardsResponse.getData().getMessage(),
                                        rewardsResponse.getData().getHint());
                                // This screen is the dismiss listener, so closing the success
                                // dialog runs onDismiss and opens the claim's history page.
                                claimRewardSuccessDialog.setOnDismissListener(RewardDetailsActivity.this);
                                claimRewardSuccessDialog.show();
                            } else if (rewardsResponse != null && rewardsResponse.getResult().equals("error")) {
                                ErrorParams errorParams = rewardsResponse.getData().getErrorParams();
                                // Calling equalsIgnoreCase on the constant means a null type
                                // simply matches neither branch; a toast type fills the banner, an
                                // input type asks for an email, and any other type shows nothing.
                                if (Constants.Error_TYPE_TOAST.equalsIgnoreCase(errorParams.getType())) {
                                    showErrorToast(errorParams.getText());
                                } else if (Constants.Error_TYPE_INPUT.equalsIgnoreCase(errorParams.getType())) {
                                    openClaimRewardDialog(errorParams.getTitle(), errorParams.getMessage());
                                }
                            }
                        }
                    }
                }.execute(claimRewardParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * The banner stays visible until its close icon is tapped or a new claim starts.
     */
    private void showErrorToast(String msg) {
        rlToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Registered only on the success dialog; it passes the stored claim id as "Claim_Id" and
     * leaves this screen on the back stack.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent(this, RewardHistoryDetailsActivity.class);
        intent.putExtra("Claim_Id", claimId);
        startActivity(intent);
    }
}
