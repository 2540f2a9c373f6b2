/*
 * Shows a full-screen dialog where the user enters a referral code, sends it to the server, and
 * then shows either a success panel or a red in-layout error banner, depending on the reply. The
 * caller passes the texts through setReferralData before the dialog is created, because onCreate
 * copies them into the views only once. Typing, the save icon and the keyboard's editor action all
 * lead to saveReferral. That method checks connectivity and the stored device registration, builds
 * POST parameters and runs SaveReferralAsyncTask, whose onResult picks the follow-up UI from the
 * reply's result and notification type.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.SaveReferralAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MyCrowdActivity;

public class ReferralCodeDialog extends BaseDialog implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, DialogInterface.OnShowListener {

    private CoordinatorLayout coordinatorLayout;
    private LinearLayout llReferralCode;
    private LinearLayout llSuccessReferralCode;
    private TextView tvTitle;
    private TextView tvReferralMessage1;
    private TextView tvReferralMessage2;
    private EditText etReferralCode;
    private ImageView ivSaveReferral;
    private TextView tvFilters;
    private TextView tvReferralMessage;
    private Button btnBuildCrowd;
    private String referralMessage1;
    private String referralMessage2;
    /**
     * Read only in onCreate: when true and a success message is present, the dialog opens straight
     * on the success panel.
     */
    private boolean isReferred;
    /**
     * Set by setReferralData, overwritten by showReferralSuccess with the server's text, and
     * returned by getReferralSuccessMessage.
     */
    private String referralSuccessMessage;
    /**
     * Kept separately from getContext() and used to start MyCrowdActivity, host the progress
     * dialog, snack bar and JoinedClubDialog, and resolve the banner colour.
     */
    private final Context context;
    private LinearLayout llToast;
    private TextView tvToastNotification;
    /**
     * Created at the end of onCreate; onShow posts to it, which works because the dialog shows
     * only after onCreate has run.
     */
    private Handler handler;
    /**
     * Stays -1 until a toast-type reply arrives, then holds that reply's error code for
     * getErrorCode.
     */
    private int errorCode = -1;

    public ReferralCodeDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide animation, layout and translucent background are applied before initLayout, which
        // looks up views in this layout.
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        setContentView(R.layout.dialog_referral_code);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        initLayout();
        // Runs after initLayout because it picks each typeface from text that initLayout has just
        // placed in the views.
        setFonts();
        // Checked after the views exist because showReferralSuccess changes their visibility.
        if (isReferred && referralSuccessMessage != null) {
            showReferralSuccess(referralSuccessMessage);
        }
        handler = new Handler();
    }

    private void initLayout() {
        ImageView ivClose = (ImageView)findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        tvReferralMessage1 = (TextView) findViewById(R.id.tvReferralMessage1);
        tvReferralMessage2 = (TextView) findViewById(R.id.tvReferralMessage2);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvFilters = (TextView) findViewById(R.id.tvFilters);
        etReferralCode = (EditText) findViewById(R.id.etReferralCode);
        etReferralCode.addTextChangedListener(this);
        etReferralCode.setOnEditorActionListener(this);
        ivSaveReferral = (ImageView) findViewById(R.id.ivSaveReferral);
        // Starts enabled even though the field is empty; onTextChanged recomputes this from the
        // field only once the user edits it.
        ivSaveReferral.setEnabled(true);
        ivSaveReferral.setOnClickListener(this);
        tvReferralMessage1.setText(referralMessage1);
        tvReferralMessage2.setText(referralMessage2);
        llReferralCode = (LinearLayout) findViewById(R.id.llReferralCode);
        llSuccessReferralCode = (LinearLayout) findViewById(R.id.llSuccessReferralCode);
        tvReferralMessage = (TextView) findViewById(R.id.tvReferralMessage);
        btnBuildCrowd = (Button) findViewById(R.id.btnBuildCrowd);
        btnBuildCrowd.setOnClickListener(this);
        llToast = (LinearLayout) findViewById(R.id.llToast);
        llToast.setOnClickListener(this);
        ImageView ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        tvToastNotification.setOnClickListener(this);
        // Registering here makes onShow raise the keyboard each time the dialog is displayed.
        setOnShowListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Colours are set in code and override the layout's values; the success text only gets a
        // hint colour.
        tvFilters.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvReferralMessage1.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        etReferralCode.setTextColor(getContext().getResources().getColor(R.color.gray_99999));
        etReferralCode.setHintTextColor(getContext().getResources().getColor(R.color.fb_gray));
        tvReferralMessage2.setTextColor(getContext().getResources().getColor(R.color.gray_99999));
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.gray_66666));
        tvReferralMessage.setHintTextColor(getContext().getResources().getColor(R.color.brand_name_gray));
        btnBuildCrowd.setTextColor(getContext().getResources().getColor(R.color.white));
        tvToastNotification.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    /**
     * Each view gets a Latin face when its current text is ASCII-only and an Arabic face
     * otherwise. The check runs once at creation, so text set later, such as the success message
     * or banner text, keeps the face chosen here.
     */
    private void setFonts() {
        if (Utils.isAscii(tvReferralMessage1.getText().toString())) {
            tvReferralMessage1.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.NEWS));
        } else {
            tvReferralMessage1.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvReferralMessage2.getText().toString())) {
            tvReferralMessage2.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.NEWS));
        } else {
            tvReferralMessage2.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(etReferralCode.getText().toString())) {
            etReferralCode.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.NEWS));
        } else {
            etReferralCode.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvTitle.getText().toString())) {
            tvTitle.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.MEDIUM));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvFilters.getText().toString())) {
            tvFilters.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.MEDIUM));
        } else {
            tvFilters.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(btnBuildCrowd.getText().toString())) {
            btnBuildCrowd.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.MEDIUM));
        } else {
            btnBuildCrowd.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_LIGHT));
        }
        if (Utils.isAscii(tvToastNotification.getText().toString())) {
            tvToastNotification.setTypeface(UIUtils.getTypeface(
                    context, TSTypeface.NEWS));
        } else {
            tvToastNotification.setTypeface(UIUtils.getTypeface(
                    context, TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvReferralMessage.getText().toString())) {
            tvReferralMessage.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.MEDIUM));
        } else {
            tvReferralMessage.setTypeface(UIUtils.getTypeface(
                    getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * The banner is part of the layout, not a system Toast. It stays visible until ivCloseToast is
     * tapped. Taps on the banner or its text reach onClick but fall through to the default case.
     */
    private void showToast(final String toastErrorMessage) {
        llToast.setBackgroundColor(context.getResources().getColor(R.color.red_toast));
        llToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(toastErrorMessage);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means a code made only of spaces disables the save icon and swaps it to the
        // grey image.
        if (etReferralCode.getText().toString().trim().isEmpty()) {
            ivSaveReferral.setEnabled(false);
            ivSaveReferral.setImageResource(R.drawable.start_gray);
        } else {
            ivSaveReferral.setEnabled(true);
            ivSaveReferral.setImageResource(R.drawable.start);
            // A complete six-character code is submitted right away
            if (etReferralCode.getText().toString().length() == 6) {
                UIUtils.hideKeyboard(getContext(), etReferralCode);
                saveReferral();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCloseToast:
                llToast.setVisibility(View.GONE);
                break;
            case R.id.ivClose:
                // Closing only dismisses; it does not reset errorCode or referralSuccessMessage.
                dismiss();
                break;
            case R.id.btnBuildCrowd:
                openCrowdActivity();
                break;
            case R.id.ivSaveReferral:
                saveReferral();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses before launching MyCrowdActivity through the stored context.
     */
    private void openCrowdActivity() {
        dismiss();
        Intent intent = new Intent(context, MyCrowdActivity.class);
        context.startActivity(intent);
    }

    private void saveReferral() {
        // With no connection, only a snack bar appears and no request is made.
        if (ConnectionController.isInternetConnected(getContext())) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
            // If no device registration is stored, the submit silently does nothing, without a
            // progress dialog or message.
            if (registerDeviceResponse != null) {
                String apiKey = registerDeviceResponse.getApiKey();
                // The API key from the device registration and the current user's access token are
                // bundled into POST params for the "save_referral" action.
                RequestParams saveReferralParams = Utils.initRequestParams(apiKey, "save_referral",
                        0, HttpMethod.POST, UserController.getUser(getContext()).getAccessToken());
                // The raw field text is sent, including any surrounding spaces.
                String referralCode = etReferralCode.getText().toString();
                ProgressDialog progressDialog = UIUtils.showProgressDialog(context);
                new SaveReferralAsyncTask(context, progressDialog) {
                    @Override
                    public void onResult(HttpResponse<NotificationResponse> saveReferralResponse) {
                        // A null reply is ignored. The success check and the notification-type
                        // check are independent, so a reply with result "success" and type "popup"
                        // shows the success panel and also opens JoinedClubDialog.
                        if (saveReferralResponse != null) {
                            if (saveReferralResponse.getResult().equals("success") && saveReferralResponse.getData() != null) {
                                showReferralSuccess(saveReferralResponse.getData().getToast());
                            }
                            // Type matching ignores case, so "Popup" and "TOAST" are handled; any
                            // other type, or a missing one, adds nothing further.
                            if (saveReferralResponse.getData() != null && saveReferralResponse.getData().getNotificationType() != null && saveReferralResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                                JoinedClubDialog joinedClubDialog = new JoinedClubDialog(context, saveReferralResponse.getData());
                                joinedClubDialog.show();

                            } else if (saveReferralResponse.getData() != null && saveReferralResponse.getData().getNotificationType() != null && saveReferralResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                                setToastMessageAndErrorCode(saveReferralResponse.getData().getErrorMessage(), saveReferralResponse.getData().getErrorCode());
                            }
                        }
                    }
                }.execute(saveReferralParams, referralCode);
            }
        } else {
            UIUtils.showSnackBar(context, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    /**
     * The code is stored before the banner shows, so getErrorCode reflects the most recent
     * toast-type reply.
     */
    private void setToastMessageAndErrorCode(String errorMessage, int errorCode) {
        this.errorCode = errorCode;
        showToast(errorMessage);
    }

    /**
     * Hides the code-entry row and save icon, shows the success panel and renders the message as
     * HTML. The message is kept so getReferralSuccessMessage returns the server's latest text.
     */
    private void showReferralSuccess(String referralSuccessMessage) {
        llReferralCode.setVisibility(View.GONE);
        ivSaveReferral.setVisibility(View.GONE);
        llSuccessReferralCode.setVisibility(View.VISIBLE);
        this.referralSuccessMessage = referralSuccessMessage;
        tvReferralMessage.setText(Html.fromHtml(referralSuccessMessage));
    }

    /**
     * Only stores values. The messages are copied into views in initLayout and the success flag is
     * read in onCreate, so calling this after the dialog has been created changes nothing on
     * screen.
     */
    public void setReferralData(String referralMessage1, String referralMessage2, String referralSuccessMessage, boolean isReferred) {
        this.referralMessage1 = referralMessage1;
        this.referralMessage2 = referralMessage2;
        this.isReferred = isReferred;
        this.referralSuccessMessage = referralSuccessMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action submits, but only while the save icon is enabled, that is, while the
        // field holds non-blank text.
        if (ivSaveReferral.isEnabled()) {
            saveReferral();
        }
        // Returning false leaves the action unconsumed, so the system's default handling for it
        // still runs.
        return false;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Posting with a 50 ms delay makes the keyboard request run after this callback returns
        // rather than inside it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showKeyboard(getContext(), etReferralCode);
            }
        }, 50);

    }

    /**
     * Returns the message from setReferralData, or the server's toast text once a success reply
     * has been shown.
     */
    public String getReferralSuccessMessage() {
        return referralSuccessMessage;
    }
}
