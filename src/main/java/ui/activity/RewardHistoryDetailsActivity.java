/*
 * Shows the details of one claimed reward, taken either from a "SelectedRewardHistory" extra or by
 * looking up a "Claim_Id" in the pending history list fetched from the server. claimId stays -1 in
 * the first case; any other value means the screen came straight from a claim, and back then opens
 * the main rewards screen on its own rewards tab. The redemption button opens a dialog with the
 * reward's redemption details once a reward is known.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.RewardHistoryAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import manager.PicassoManager;

import models.RegisterDeviceResponse;
import models.RequestParams;
import models.RewardDetails;
import models.RewardHistoryResponse;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.RedemptionDetailsDialog;

public class RewardHistoryDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvScreenTitle, tvRewardTitle, tvRewardUnit, tvRewardUnitDigit, tvRewardStatusHistory;
    private ImageView ivBack, ivRewardIcon;
    private Button btnRedemptionDetails;
    private WebView wvRewardDescription;
    private RewardDetails rewardDetails = null;
    /**
     * -1 means no claim id was passed; onBackPressed uses it to choose where back goes.
     */
    private int claimId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_history_details);
        Intent intent = getIntent();
        // A reward extra takes precedence; a claim id alone starts the fetch, and the screen stays
        // empty until the result matches.
        if (intent.getExtras() != null && intent.getExtras().containsKey("SelectedRewardHistory")) {
            rewardDetails = (RewardDetails) intent.getExtras().get("SelectedRewardHistory");
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("Claim_Id")) {
            claimId = intent.getExtras().getInt("Claim_Id");
            getRewardsHistoryList(0);
        }
        initLayout();
        setFonts();
        updateRewardDetails();
    }

    private void setFonts() {
        // Unlike the claim screen, fonts here follow the device locale: an "ar" language gets the
        // Arabic families, any other gets the Latin ones.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvScreenTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRewardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
            tvRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvRewardStatusHistory.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvScreenTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvRewardTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvRewardUnitDigit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRewardStatusHistory.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivRewardIcon = (ImageView) findViewById(R.id.ivRewardIcon);
        tvScreenTitle = (TextView) findViewById(R.id.tvScreenTitle);
        tvRewardTitle = (TextView) findViewById(R.id.tvRewardTitle);
        tvRewardUnit = (TextView) findViewById(R.id.tvRewardUnit);
        tvRewardUnitDigit = (TextView) findViewById(R.id.tvRewardUnitDigit);
        tvRewardStatusHistory = (TextView) findViewById(R.id.tvRewardStatusHistory);
        btnRedemptionDetails = (Button) findViewById(R.id.btnRedemptionDetails);
        btnRedemptionDetails.setOnClickListener(this);
        wvRewardDescription = (WebView) findViewById(R.id.wvRewardDescription);
        wvRewardDescription.getSettings().setLoadWithOverviewMode(true);
        tvScreenTitle.setTextColor(getResources().getColor(R.color.white));
        tvRewardTitle.setTextColor(getResources().getColor(R.color.white));
        tvRewardUnitDigit.setTextColor(getResources().getColor(R.color.white));
        tvRewardUnit.setTextColor(getResources().getColor(R.color.white));
    }

    private void updateRewardDetails() {
        if (rewardDetails != null) {
            tvRewardTitle.setText(rewardDetails.getName());
            tvRewardUnit.setText(rewardDetails.getValue().getUnit());
            tvRewardUnitDigit.setText(String.valueOf(rewardDetails.getValue().getDigit()));
            // Status line is the server's date prefix, a space and the formatted date.
            tvRewardStatusHistory.setText(rewardDetails.getDatePrefix() + " " + Utils.formatDate(rewardDetails.getDate()));
            tvRewardStatusHistory.setTextColor(getResources().getColor(R.color.dark_gray));
            PicassoManager.getInstance().load(rewardDetails.getLogo()).fit().into(ivRewardIcon);
            // A null description leaves the web view blank rather than loading anything.
            if (rewardDetails.getDescription() != null) {
                UIUtils.showWebViewContent(this, wvRewardDescription, rewardDetails.getDescription());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnRedemptionDetails:
                openRedemptionDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After a claim, back opens MainRewardsActivity with flags selecting the user's rewards
        // instead of returning to the claim screen below.
        if (claimId != -1) {
            Intent intent = new Intent(this, MainRewardsActivity.class);
            intent.putExtra("BackPressed", true);
            intent.putExtra("SELECT_MY_REWARDS", true);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * position is sent as the list start; onCreate passes 0, so only that first page is searched.
     */
    private void getRewardsHistoryList(int position) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams rewardsParams = new RequestParams();
            rewardsParams.setStart(position);
            rewardsParams.setApiKey(apiKey);
            rewardsParams.setEndPoint("rewards_history");
            rewardsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(RewardHistoryDetailsActivity.this);
                new RewardHistoryAsyncTask(RewardHistoryDetailsActivity.this, pd) {
                    @Override
                    public void onResult(final HttpResponse<RewardHistoryResponse> rewardHistoryResponse) {
                        // Only the pending list is searched, and ids are compared as strings:
                        // claimId 42 matches an entry whose id is "42".
                        if (rewardHistoryResponse.getResult().equals("success")) {
                            for (RewardDetails rewardDetails : rewardHistoryResponse.getData().getPending()) {
                                if (rewardDetails.getId().equals(String.valueOf(claimId))) {
                                    RewardHistoryDetailsActivity.this.rewardDetails = rewardDetails;
                                    updateRewardDetails();
                                }
                            }
                        }
                    }
                }.execute(rewardsParams);
            }
        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    private void openRedemptionDetails() {
        // Until a reward is known the button does nothing.
        if (rewardDetails != null) {
            RedemptionDetailsDialog redemptionDetailsDialog = new RedemptionDetailsDialog(this, rewardDetails.getRedemptionDetails());
            redemptionDetailsDialog.show();
        }
    }
}
