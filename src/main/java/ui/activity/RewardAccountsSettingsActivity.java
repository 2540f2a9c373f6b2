/*
 * Shows the reward accounts passed in the launching intent's "RewardAccounts" extra and saves them
 * to the server. The same list object is given to RewardAccountListAdapter and to the save
 * request. Saving needs stored device registration data and a connection. On a "success" result,
 * it opens SettingsActivity.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.RewardAccountListAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.UpdateRewardAccountsAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.RegisterDeviceResponse;
import models.RewardAccount;
import models.UpdateSettingsParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class RewardAccountsSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ListView lvRewardAccounts;
    private RewardAccountListAdapter rewardAccountListAdapter;
    /**
     * Null until onCreate reads the extra; initLayout replaces null with an empty list before the
     * adapter is built.
     */
    private ArrayList<RewardAccount> rewardAccounts;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivBack;
    private ImageView ivSaveRewardAccounts;
    private TextView tvRewardAccountTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_accounts_settings);

        Intent intent = getIntent();
        // Without the extra, the list stays null here and an empty list is shown and saved.
        if (intent.getExtras() != null && intent.getExtras().containsKey("RewardAccounts")) {
            rewardAccounts = (ArrayList<RewardAccount>) intent.getExtras().get("RewardAccounts");
        }
        initLayout();
        setFonts();
    }

    private void setFonts() {
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")){
        tvRewardAccountTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        }
        else{
            tvRewardAccountTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Must run after the extra is read in onCreate, since the adapter takes whatever list exists
     * at that point.
     */
    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        lvRewardAccounts = (ListView) findViewById(R.id.lvRewardAccounts);
        if (rewardAccounts == null) {
            rewardAccounts = new ArrayList<RewardAccount>();
        }
        rewardAccountListAdapter = new RewardAccountListAdapter(RewardAccountsSettingsActivity.this, rewardAccounts);
        lvRewardAccounts.setAdapter(rewardAccountListAdapter);
        rewardAccountListAdapter.notifyDataSetChanged();

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivSaveRewardAccounts = (ImageView) findViewById(R.id.ivSaveRewardAccounts);
        ivSaveRewardAccounts.setOnClickListener(this);
        tvRewardAccountTitle = (TextView) findViewById(R.id.tvRewardAccountTitle);
        tvRewardAccountTitle.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivSaveRewardAccounts:
                updateRewardAccounts();
                break;
        }
    }

    private void updateRewardAccounts() {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        // Without registration data there is no API key, so the click does nothing and shows no
        // message.
        if(registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            final UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("rewards_accounts");
            // Reads the saved user's access token, so a user must already be stored when saving.
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            // The list is passed by reference, so the request holds the same list the adapter
            // displays.
            updateSettingsParams.setRewardAccounts(rewardAccounts);
            // Connectivity is checked only after the parameters are built; when offline, nothing
            // is sent and a snackbar is shown.
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new UpdateRewardAccountsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<String> response) {
                        Log.i(getClass().getSimpleName(), "update reward accounts Response " + response.getResult());
                        // Only the literal "success" leads to SettingsActivity; any other result
                        // is only logged, and the screen stays open.
                        if (response.getResult().equals("success")) {
                            Intent intent = new Intent(RewardAccountsSettingsActivity.this, SettingsActivity.class);
                            startActivity(intent);
                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
