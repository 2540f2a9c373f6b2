/*
 * Shows the account settings screen. onCreate copies options from the launching Intent's extras
 * into fields. initLayout then finds the views, wires their clicks to this activity and hides rows
 * those options rule out, after which setColors and setFonts style the views it found. Every tap
 * goes through onClick, which hides the toast strip and then opens the reward accounts screen, the
 * change password screen, the deactivate dialog or the referral dialog. The referral dialog
 * reports back through onDismiss, which updates the referral fields so the next opening of that
 * dialog reflects the new state.
 */
package ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.RewardAccount;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.dialogs.DeactivateAccountDialog;
import ui.dialogs.ReferralCodeDialog;

public class AccountSettingsActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener{

    private TextView tvAccountTitle;

    private TextView tvChangePassword;
    private TextView tvDeactivateAccount;

    /**
     * Message handed to DeactivateAccountDialog; it stays null when the extra is absent.
     */
    private String daeactivateAccountMsg;

    // if the user can change his/her password.
    private boolean canChangePassword;
    /**
     * Forwarded unchanged to RewardAccountsSettingsActivity; when it is null or empty, initLayout
     * hides the reward account row.
     */
    private ArrayList<RewardAccount> rewardAccounts;
    private TextView tvRewardAccount;
    private TextView tvReferralCodeSettings;

    /**
     * Also acts as the switch for the referral dialog: while it is null, tapping the referral row
     * does nothing.
     */
    private String referralMessage1;
    private String referralMessage2;
    private String referralSuccessMessage;
    /**
     * Starts from the "referred" extra and becomes true once a referral dialog closes with error
     * code -1 (see onDismiss).
     */
    private boolean isReferred;
    private LinearLayout llToast;
    private TextView tvToastNotification;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extras must be read before initLayout runs, because initLayout reads canChangePassword
        // and rewardAccounts to decide which rows to hide. A key missing from the extras leaves
        // its field at its default, false or null.
        if (extras != null){
            if (extras.containsKey("CanChangPassword")){
                canChangePassword = extras.getBoolean("CanChangPassword",false);
            }

            if (extras.containsKey("DeactivateAccountMsg")){
                daeactivateAccountMsg = extras.getString("DeactivateAccountMsg");
            }

            if (extras.containsKey("RewardAccounts")){
                // The value is fetched untyped and cast, so the sender must put an ArrayList of
                // RewardAccount under this key.
                rewardAccounts = (ArrayList<RewardAccount>)extras.get("RewardAccounts");
            }

            if (extras.containsKey("referred")){
                isReferred = extras.getBoolean("referred");
            }

            if (extras.containsKey("referral_message_1")){
                referralMessage1 = extras.getString("referral_message_1");
            }

            if (extras.containsKey("referral_message_2")){
                referralMessage2 = extras.getString("referral_message_2");
            }

            if (extras.containsKey("ReferralSuccessMessage")){
                referralSuccessMessage = extras.getString("ReferralSuccessMessage");
            }
        }

        // initLayout must run before setColors and setFonts, because both dereference the TextView
        // fields it assigns.
        initLayout();
        setColors();
        setFonts();
    }

    private void setColors() {
        tvAccountTitle.setTextColor(getResources().getColor(R.color.white));
        tvRewardAccount.setTextColor(getResources().getColor(R.color.black_222222));
        tvChangePassword.setTextColor(getResources().getColor(R.color.black_222222));
        tvReferralCodeSettings.setTextColor(getResources().getColor(R.color.black_222222));
        tvDeactivateAccount.setTextColor(getResources().getColor(R.color.black_222222));
    }


    private void setFonts(){
        // A locale whose language is Arabic gets the Arabic faces: light for the toast and title,
        // medium for the rows. Every other language gets the NEWS face.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvAccountTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvChangePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvDeactivateAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvReferralCodeSettings.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRewardAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        }else{
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvAccountTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvChangePassword.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvDeactivateAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvReferralCodeSettings.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRewardAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    private void initLayout(){
        ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvAccountTitle = (TextView)findViewById(R.id.tvAccountTitle);

        RelativeLayout rlRewardAccount = (RelativeLayout)findViewById(R.id.llRewardAccount);
        rlRewardAccount.setOnClickListener(this);

        tvRewardAccount = (TextView)findViewById(R.id.tvRewardAccount);
        RelativeLayout rlReferralCode = (RelativeLayout)findViewById(R.id.llReferralCode);
        rlReferralCode.setOnClickListener(this);

        tvReferralCodeSettings = (TextView)findViewById(R.id.tvReferralCodeSettings);

        RelativeLayout rlChangePassword = (RelativeLayout)findViewById(R.id.llChangePassword);
        rlChangePassword.setOnClickListener(this);
        llToast = (LinearLayout)findViewById(R.id.llToast);
        llToast.setOnClickListener(this);
        ImageView ivCloseToast = (ImageView)findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        tvToastNotification = (TextView)findViewById(R.id.tvToastNotification);
        tvToastNotification.setOnClickListener(this);
        tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        LinearLayout llChangePasswordSeparator = (LinearLayout)findViewById(R.id.llChangePasswordSeparator);

        // Without password permission the row is disabled as well as removed, and its separator is
        // hidden too so no stray divider remains.
        if (!canChangePassword){
            rlChangePassword.setEnabled(false);
            rlChangePassword.setVisibility(View.GONE);
            llChangePasswordSeparator.setVisibility(View.GONE);
        }

        tvChangePassword = (TextView)findViewById(R.id.tvChangePassword);

        RelativeLayout rlDeactivateAccount = (RelativeLayout)findViewById(R.id.llDeactivateAccount);
        rlDeactivateAccount.setOnClickListener(this);
        tvDeactivateAccount = (TextView)findViewById(R.id.tvDeactivateAccount);

        // An absent or empty list hides the reward account entry, so openRewardAccountActivity is
        // only reachable with a non-empty list.
        if(rewardAccounts ==null || rewardAccounts.size() == 0){
            rlRewardAccount.setVisibility(View.GONE);
        }

    }

    private void openReferralCodeDialog(){

        if (referralMessage1 != null) {
            ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog(this);
            referralCodeDialog.setReferralData(referralMessage1, referralMessage2, referralSuccessMessage, isReferred);
            referralCodeDialog.setOnDismissListener(this);
            referralCodeDialog.show();
        }
    }


    @Override
    public void onClick(View view) {
        // The toast strip is hidden on every click before dispatching, so any tap dismisses it,
        // including a tap on the toast itself.
        llToast.setVisibility(View.GONE);
        switch (view.getId()){
            case R.id.ivBack:
                AccountSettingsActivity.this.onBackPressed();
                break;
            case R.id.llRewardAccount:
                openRewardAccountActivity();
                break;
            case R.id.llChangePassword:
                openChangePasswordActivity();
                break;
            case R.id.llDeactivateAccount:
                openDeactivateAccountDialog();
                break;
            case R.id.llReferralCode:
                openReferralCodeDialog();
                break;
            case R.id.ivCloseToast:
                llToast.setVisibility(View.GONE);
                break;
            // Taps on llToast or tvToastNotification land here; hiding the toast above is all they
            // do.
            default:
                break;
        }
    }


    private void openChangePasswordActivity(){
        // Checked again here even though initLayout already hides and disables the row when the
        // flag is false.
        if (canChangePassword){
            startActivity(new Intent(this, ChangePasswordActivity.class));
        }
    }

    private void openRewardAccountActivity(){
        Intent intent = new Intent(this, RewardAccountsSettingsActivity.class);
        intent.putExtra("RewardAccounts", rewardAccounts);
        startActivity(intent);
    }

    private void openDeactivateAccountDialog(){
        DeactivateAccountDialog deactivateAccountDialog = new DeactivateAccountDialog(this);
        deactivateAccountDialog.setParentActivity(this);
        deactivateAccountDialog.setMessage(daeactivateAccountMsg);
        // canChangePassword is reused as the dialog's show-password switch.
        deactivateAccountDialog.setShowPassword(canChangePassword);
        deactivateAccountDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast holds because the referral dialog is the only one that registers this activity
        // as its dismiss listener. An error code of -1 counts as success: the referral is
        // recorded, and the dialog's success message is kept. The next openReferralCodeDialog call
        // therefore passes isReferred as true along with that message.
        ReferralCodeDialog referralCodeDialog = (ReferralCodeDialog)dialog;
        if (referralCodeDialog.getErrorCode() == -1){
            isReferred = true;
            referralSuccessMessage = referralCodeDialog.getReferralSuccessMessage();
        }
    }

    /**
     * Shows the toast strip on a red background with the given text; onClick hides it again on the
     * next tap.
     */
    private void showToast(String toastErrorMessage){
        llToast.setBackgroundColor(getResources().getColor(R.color.red_toast));
        llToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(toastErrorMessage);
    }
}
