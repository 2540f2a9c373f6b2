/*
 * Submits a finished mission, or a scratched one, to the server, then shows the reward it earned
 * and offers to share it on Facebook or Twitter. getSubmitCompletedResult runs a
 * SubmitCompletedAsyncTask; on success it stores the response in a static field and calls show(),
 * and onShow fills the layout from that field. The caller must set the user mission id and any
 * scratch state before calling getSubmitCompletedResult, since the request and the share bundle
 * read them. Every dismissal ends by opening MissionDetailsActivity for the pending rule mission,
 * or MainActivity when there is none.
 */
package ui.dialogs;

import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.SettingsController;
import Controllers.TasksController;
import Controllers.UserController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.SubmitCompletedAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.OnSubmitCompletedResultListener;
import interfaces.OnTwitterUpdateStatusListener;

import manager.PicassoManager;

import models.Mission;
import models.MissionParams;
import models.RegisterDeviceResponse;
import models.SubmitCompletedResponse;
import models.User;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.TasksListActivity;

public class SubmitCompletedResultDialog extends BaseDialog implements View.OnClickListener,
        OnTwitterUpdateStatusListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

    /**
     * Parsed with Integer.valueOf for the request, so a non-numeric string throws
     * NumberFormatException; it is also handed on to the share dialog.
     */
    private String userMissionId;
    private TextView tvDescription;
    private TextView tvRewardNameOrValue;
    private TextView tvSharePoints;
    private TextView tvTitle;
    private TextView tvPoints;
    private TextView tvPlus;
    private TextView tvRewardName;
    private TextView tvRewardTypeText;
    private ImageView ivShareOnGooglePlus;
    private ImageView ivShareOnFacebook;
    private ImageView ivShareOnTwitter;
    /**
     * The three connected flags are read once in initLayout and pick between sharing and
     * connecting in onClick; the connect flows change only the icons, not these flags.
     */
    private boolean isFacebookConnected;
    private boolean isTwitterConnected;
    private boolean isGooglePlusConnected;
    /**
     * The constructor sets exactly one of tasksListActivity and mainActivity; the other stays
     * null.
     */
    private TasksListActivity tasksListActivity;
    private MainActivity mainActivity;
    private SocialShareDialog socialShareDialog;
    private ImageView ivClose;
    private LinearLayout llShare;
    private LinearLayout llShareButtons;
    private ImageView ivRewardIcon;
    /**
     * These three are static, so all instances share them. isScratched is cleared on every
     * dismiss. The stored response stays until the next successful submit replaces it.
     */
    private static boolean isScratched;
    private static String scratchMissionId;
    private static SubmitCompletedResponse submitCompletedResponseData;
    private ScratchDialog scratchDialog;
    /**
     * True when the dialog was built from a MainActivity; it picks which activity hosts the
     * Twitter and Facebook connect flows.
     */
    private Boolean isShareScratchResult = false;

    private OnSubmitCompletedResultListener onSubmitCompletedResultListener;

    /**
     * The context must be a TasksListActivity or a MainActivity; any other context fails the cast
     * in the else branch with ClassCastException.
     */
    public SubmitCompletedResultDialog(Context context) {
        super(context);

        if (context instanceof TasksListActivity) {
            tasksListActivity = (TasksListActivity) context;
            socialShareDialog = new SocialShareDialog(tasksListActivity);
        } else {
            mainActivity = (MainActivity) context;
            isShareScratchResult = true;
            socialShareDialog = new SocialShareDialog(mainActivity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentView must come before initLayout, because findViewById returns views only from
        // the inflated layout.
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_submit_completed_result);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        initLayout();
        setFonts();
        setOnShowListener(this);


    }

    /**
     * Picks each typeface from whether the view's current text is ASCII, so it depends on the text
     * already set. At creation that is the layout's text, which is why onShow runs it again after
     * filling the views. For example, a title "Well done" gets NEWS and an Arabic title gets
     * ARABIC_MEDIUM.
     */
    private void setFonts() {

        if (Utils.isAscii(tvTitle.getText().toString())) {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        }

        if (Utils.isAscii(tvDescription.getText().toString())) {
            tvDescription.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvDescription.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvRewardTypeText.getText().toString())) {
            tvRewardTypeText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvRewardTypeText.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }

        if (Utils.isAscii(tvRewardNameOrValue.getText().toString())) {
            tvRewardNameOrValue.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.BOOK));
        } else {
            tvRewardNameOrValue.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }


        if (Utils.isAscii(tvPoints.getText().toString())) {
            tvPoints.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.BOOK));
        } else {
            tvPoints.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }

        // The share line mixes a localized prefix with an HTML number, so its font follows the
        // device language rather than a check of the text.
        if (!(getContext().getResources().getConfiguration().locale.getLanguage().equals("ar"))) {
            tvSharePoints.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        } else {
            tvSharePoints.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        }

    }

    private void initLayout() {
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvRewardNameOrValue = (TextView) findViewById(R.id.tvRewardNameOrValue);
        tvSharePoints = (TextView) findViewById(R.id.tvSharePoints);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRewardTypeText = (TextView) findViewById(R.id.tvRewardTypeText);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvPlus = (TextView) findViewById(R.id.tvPlus);
        tvRewardName = (TextView) findViewById(R.id.tvRewardName);
        ivRewardIcon = (ImageView) findViewById(R.id.ivRewardIcon);
        ivShareOnGooglePlus = (ImageView) findViewById(R.id.ivShareOnGooglePlus);
        ivShareOnFacebook = (ImageView) findViewById(R.id.ivShareOnFacebook);
        ivShareOnTwitter = (ImageView) findViewById(R.id.ivShareOnTwitter);
        ivShareOnFacebook.setOnClickListener(this);
        ivShareOnTwitter.setOnClickListener(this);
        ivShareOnGooglePlus.setOnClickListener(this);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        // The dismiss listener is registered here; the show listener is registered in onCreate,
        // right after this method runs.
        setOnDismissListener(this);
        llShareButtons = (LinearLayout) findViewById(R.id.llShareButtons);
        llShare = (LinearLayout) findViewById(R.id.llShare);
        // Stays disabled until onShow enables it.
        llShareButtons.setEnabled(false);

        isFacebookConnected = SettingsController.getSettings(getContext()).isFacebookConnected();
        if (!isFacebookConnected) {
            ivShareOnFacebook.setImageResource(R.drawable.facebook_disabled2);
        }
        isTwitterConnected = SettingsController.getSettings(getContext()).isTwitterConnected();
        if (!isTwitterConnected) {
            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled2);
        }
        isGooglePlusConnected = SettingsController.getSettings(getContext()).isGooglePlusConnected();
        if (!isGooglePlusConnected) {
            ivShareOnGooglePlus.setImageResource(R.drawable.gp_disabled2);
        }

        tvTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
        tvRewardTypeText.setTextColor(getContext().getResources().getColor(R.color.cyan));

    }

    /**
     * Sends the request and returns at once; the dialog shows itself later, from the callback.
     * Callers use this method instead of show(). Nothing happens when no device registration is
     * stored, because the API key comes from it.
     */
    public void getSubmitCompletedResult() {

        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            String endPoint = "submit_completed";
            // A scratched mission goes to the "scratched" endpoint instead of "submit_completed".
            if (isScratched) {
                endPoint = "scratched";
            }
            // When no user mission id was set, -1 is sent.
            Integer userMissionIdInt = -1;
            if (userMissionId != null) {
                userMissionIdInt = Integer.valueOf(userMissionId);
            }
            MissionParams missionParams = Utils.initMissionParams(apiKey, endPoint, 0, HttpMethod.POST, UserController.getUser(getContext()).getAccessToken(), userMissionIdInt, TasksController.getCurrentMissionId(), "");
            SubmitCompletedAsyncTask asyncTask = new SubmitCompletedAsyncTask(getContext(), null) {
                @Override
                public void onResult(HttpResponse<SubmitCompletedResponse> submitCompletedResponse) {

                    // A missing response or missing data gets a generic toast, and the dialog is
                    // never shown.
                    if (submitCompletedResponse == null || submitCompletedResponse.getData() == null) {
                        String errorMessage = context.getString(R.string.general_error_msg);
                        UIUtils.showToast(context, errorMessage);
                        return;
                    }

                    if (submitCompletedResponse.getResult().equals("success")) {


                        if (TasksController.getCurrentMissionId().equals("569")) {
                        }

                        // A listener set before the request finishes hears of it. The data is stored
                        // in the static field before show() because onShow reads it from there to
                        // fill the layout.
                        submitCompletedResponseData = submitCompletedResponse.getData();
                        if (onSubmitCompletedResultListener != null)
                            onSubmitCompletedResultListener.onResult();
                        // Shows the dialog only while the owning activity is alive. Otherwise it
                        // skips the dialog and goes straight to the next screen, consuming the
                        // rule mission the same way onDismiss does.
                        if ((tasksListActivity != null && !tasksListActivity.isFinishing()) || (mainActivity != null && !mainActivity.isFinishing())) {
                            // The rate-dialog flag is saved before show(), so it is stored even
                            // when nothing later reads the dialog.
                            boolean isShowRateDialog = submitCompletedResponse.getData().getIsShowRateDialog();
                            Utils.saveShowRateAppLater(context, isShowRateDialog);
                            show();
                        } else {
                            if (Utils.getRuleMission() != null) {
                                openMissionDetailsActivity(Utils.getRuleMission());
                                Utils.setRuleMission(null);
                            } else {
                                openMainActivity();
                            }
                        }

                        // show() creates the dialog on its first call, so llShare is set here
                        // whenever the dialog was shown; the null check covers the path that
                        // skipped show().
                        if (llShare != null) {
                            if (submitCompletedResponse.getData().isShare()) {
                                llShare.setVisibility(View.VISIBLE);
                            } else {
                                llShare.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // A failed result shows the server's error message when one is present,
                        // and the generic message otherwise.
                        String errorMessage = context.getString(R.string.general_error_msg);
                        if (submitCompletedResponse.getData().getErrorMessage() != null) {
                            errorMessage = submitCompletedResponse.getData().getErrorMessage();
                        }
                        UIUtils.showToast(context, errorMessage);
                    }
                }
            };
            asyncTask.execute(missionParams);
        }
    }


    /**
     * Chooses the reward layout from the reward type as a string: "1" money, "2" points, "3" a
     * loaded icon with type text and reward name, "4" a loaded icon with type text, "5" money plus
     * points. Any other value leaves the reward views as the layout defines them.
     */
    private void displaySubmitResult(SubmitCompletedResponse submitCompletedResponse) {
        String rewardType;
        rewardType = String.valueOf(submitCompletedResponse.getRewardType());
        tvTitle.setText(submitCompletedResponse.getTitle());

        // The description's link spans need a fragment manager, taken from whichever owning
        // activity is set.
        UIUtils.initDescriptionUrlSpan((tasksListActivity != null ? tasksListActivity : mainActivity).getSupportFragmentManager(),tvDescription,submitCompletedResponse.getDescription());

        // Appends the points in a colored font tag to the localized prefix; points "10" yields the
        // prefix followed by a blue "10".
        Spanned share = Html.fromHtml(getContext().getResources().getString(R.string.share_this_for) + " <font color='#00AFF0'>" + submitCompletedResponse.getSharePoints() + "</font> ");
        tvSharePoints.setText(share);

        Spannable spn;
        switch (rewardType) {
            case "1":
                ivRewardIcon.setImageResource(R.drawable.submit_hand_up);
                // getSpannable puts the value first and the unit after it.
                spn = getSpannable(submitCompletedResponse.getRewardMoney(), submitCompletedResponse.getRewardMoneyUnit());
                tvRewardNameOrValue.setText(spn);
                break;
            case "2":
                ivRewardIcon.setImageResource(R.drawable.submit_hand_up);
                spn = getSpannable(submitCompletedResponse.getRewardPoints(), getContext().getString(R.string.pts));
                tvRewardNameOrValue.setText(spn);
                break;
            case "3":
                PicassoManager.getInstance().load(submitCompletedResponse.getRewardIcon()).fit().into(ivRewardIcon);
                tvRewardTypeText.setVisibility(View.VISIBLE);
                tvRewardTypeText.setText(submitCompletedResponse.getRewardTypeText());
                tvRewardName.setText(submitCompletedResponse.getRewardName());
                tvRewardName.setVisibility(View.VISIBLE);
                break;
            case "4":
                PicassoManager.getInstance().load(submitCompletedResponse.getRewardIcon()).fit().into(ivRewardIcon);
                tvRewardTypeText.setVisibility(View.VISIBLE);
                tvRewardTypeText.setText(submitCompletedResponse.getRewardTypeText());
                break;
            case "5":
                tvPlus.setVisibility(View.VISIBLE);
                tvPoints.setVisibility(View.VISIBLE);

                // The money unit comes before the value here. A null result, when either string is
                // missing, leaves tvRewardNameOrValue with its previous text.
                spn = getMoneySpannable(submitCompletedResponse.getRewardMoney(), submitCompletedResponse.getRewardMoneyUnit());
                if (spn != null) {
                    tvRewardNameOrValue.setText(spn);
                }

                tvPoints.setText(getSpannable(submitCompletedResponse.getRewardPoints(), getContext().getString(R.string.pts)));

                ivRewardIcon.setImageResource(R.drawable.submit_hand_up);
                break;
        }
    }

    /**
     * Builds unit-then-value text and enlarges and blackens only the value. For example, value1
     * "25" and value2 "$" give "$25", with the span covering indexes 1 to 3. Returns null when
     * either string is null.
     */
    private Spannable getMoneySpannable(String value1, String value2) {
        Spannable spn = null;
        if (value1 != null && value2 != null) {
            spn = new SpannableString(value2 + value1);
            spn.setSpan(new RelativeSizeSpan(3f), value2.length(), value2.length() + value1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spn.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(android.R.color.black)), value2.length(), value2.length() + value1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spn;
    }

    /**
     * Builds value-then-unit text and enlarges and blackens the value. For example, "50" and "pts"
     * give "50pts", with the span covering indexes 0 to 2. value1 must not be null, because its
     * length() is read.
     */
    private Spannable getSpannable(String value1, String value2) {
        Spannable spn = new SpannableString(value1 + value2);
        spn.setSpan(new RelativeSizeSpan(3f), 0, value1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spn.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(android.R.color.black)), 0, value1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spn;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                // A scratch dialog still on screen is closed as well, and the reference is dropped
                // so it is not dismissed twice.
                if (scratchDialog != null && scratchDialog.isShowing()) {
                    scratchDialog.dismiss();
                    scratchDialog = null;
                }
                // dismiss() fires onDismiss, which opens the next screen.
                dismiss();
                break;
            case R.id.ivShareOnFacebook:
                // A connected network opens the share dialog; otherwise its connect flow starts.
                if (isFacebookConnected) {
                    onShareOnFacebookClick();
                } else {
                    connectFacebook();
                }
                break;
            case R.id.ivShareOnTwitter:

                if (isTwitterConnected) {
                    onShareOnShareOnTwitterClick();
                } else {

                    connectTwitter();
                }
                break;
        }
    }

    /**
     * Shows the Twitter auth dialog on whichever activity owns this dialog. The icon switches to
     * its enabled image right away, without waiting for the auth result.
     */
    private void connectTwitter() {
        if(!isShareScratchResult){
            TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(tasksListActivity);
            twitterAuthDialog.show();
        }else{
            TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(mainActivity);
            twitterAuthDialog.show();
        }
        ivShareOnTwitter.setImageResource(R.drawable.share_tw);
    }

    /**
     * Switches the icon first, then starts the Facebook login on the controller bound to the
     * owning activity.
     */
    private void connectFacebook() {
        ivShareOnFacebook.setImageResource(R.drawable.share_fb);
        if(!isShareScratchResult){
            FacebookControllerNew.getInstance(tasksListActivity).setActivity(tasksListActivity).login();
        }else{
            FacebookControllerNew.getInstance(mainActivity).setActivity(mainActivity).login();
        }
    }

    private void onShareOnShareOnTwitterClick() {
        showSocialShareDialog("twitter");
    }

    private void onShareOnFacebookClick() {
        showSocialShareDialog("facebook");
    }


    /**
     * Fills the share dialog's arguments from the stored static response, under the keys
     * SocialShareDialog reads. When no response has been stored yet, nothing is shown.
     */
    private void showSocialShareDialog(String socialNetwork) {

        Bundle bundle = new Bundle();

        if (submitCompletedResponseData != null) {
            bundle.putString("Hardwired", submitCompletedResponseData.getShareHardwired());
            bundle.putString("ImageUrl", submitCompletedResponseData.getShareImage());
            bundle.putString("message", submitCompletedResponseData.getShareMessage());
            bundle.putString("Placeholder", submitCompletedResponseData.getSharePlaceholder());
            bundle.putString("Points", submitCompletedResponseData.getSharePoints());
            bundle.putString("SelectedSocialNetwork", socialNetwork);
            // The scratch state and id travel with the share, so the share dialog knows which kind
            // of result it is sharing.
            bundle.putBoolean("IsScratched", isScratched);
            bundle.putString("ScratchMissionId", scratchMissionId);


            socialShareDialog.setArguments(bundle);
            socialShareDialog.setUserMissionId(userMissionId);
            socialShareDialog.show();
        }
    }


    @Override
    public void onSuccess(twitter4j.Status status) {

    }

    @Override
    public void onFail(String error) {
        // Reports the Twitter error text as a toast.
        UIUtils.showToast(getContext(), error);
    }


    /**
     * Runs for every dismissal, including the close button. Clearing isScratched makes a later
     * submit use "submit_completed" unless it is set again. A pending rule mission is opened once
     * and then cleared; otherwise MainActivity is opened.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        isScratched = false;

        if (Utils.getRuleMission() != null) {
            openMissionDetailsActivity(Utils.getRuleMission());
            Utils.setRuleMission(null);
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // A cancelled dialog navigates through onDismiss. If it stays showing, this path opens the
        // next screen and, unlike onDismiss, leaves the rule mission set.
        super.onBackPressed();
        if (isShowing()) {
            if (Utils.getRuleMission() != null) {
                openMissionDetailsActivity(Utils.getRuleMission());
            } else {
                openMainActivity();
            }
        }
    }

    /**
     * The mission travels as the "mission" extra, for MissionDetailsActivity to read.
     */
    private void openMissionDetailsActivity(Mission mission) {
        Intent intent = new Intent(getContext(), MissionDetailsActivity.class);
        intent.putExtra("mission", mission);
        getContext().startActivity(intent);
    }


    private void openMainActivity() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Opens the share dialog for the network the user just logged in with; any type other than
     * Facebook or Twitter is treated as "GooglePlus".
     */
    public void onLogin(User user) {
        if (user.getUserType() == User.UserType.FACEBOOK) {
            showSocialShareDialog("facebook");
        } else if (user.getUserType() == User.UserType.TWITTER) {
            showSocialShareDialog("twitter");
        } else {
            showSocialShareDialog("GooglePlus");
        }
    }

    /**
     * Must be called before getSubmitCompletedResult, which sends this id, and before sharing,
     * which passes it on.
     */
    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    /**
     * The toast uses tasksListActivity as its context.
     */
    public void onGooglePlusPublishSuccessfully() {
        UIUtils.showToast(tasksListActivity, "Published Successfully");
    }

    /**
     * Runs once the window is visible. It enables the share buttons, fills the views from the
     * stored response, and counts the submission unless the current mission id is "569" or "-1".
     * It then re-picks fonts for the new texts. The current mission id must not be null, because
     * equals is called on it.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {

        llShareButtons.setEnabled(true);

        if (submitCompletedResponseData != null) {
            displaySubmitResult(submitCompletedResponseData);
        }

        String missionId = TasksController.getCurrentMissionId();

        if (!missionId.equals("569") && !missionId.equals("-1")) {
            Utils.incrementSubmittedMissions(getContext());
        }

        setFonts();

    }

    /**
     * Writes the static flag, so every instance sees it until the next dismiss clears it.
     */
    public void setIsScratched(boolean isScratched) {
        SubmitCompletedResultDialog.isScratched = isScratched;
    }

    public void setScratchMissionId(String scratchMissionId) {
        SubmitCompletedResultDialog.scratchMissionId = scratchMissionId;
    }

    /**
     * Held so the close button can dismiss the scratch dialog together with this one.
     */
    public void setScratchDialog(ScratchDialog scratchDialog) {
        this.scratchDialog = scratchDialog;
    }

    /**
     * The listener is called after a successful submit, once the response is stored and before
     * show().
     */
    public void setOnSubmitCompletedResultListener(OnSubmitCompletedResultListener onSubmitCompletedResultListener) {
        this.onSubmitCompletedResultListener = onSubmitCompletedResultListener;
    }
}
