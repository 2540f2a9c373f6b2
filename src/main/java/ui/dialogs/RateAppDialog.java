/*
 * Asks the user to rate the app with three buttons, each of which records preference flags through
 * Utils. The dialog cannot be cancelled by the back key or by an outside touch. Within this class
 * it closes only through dismiss calls from the button handlers or from the remind-later request's
 * result callback. "Rate it now" opens the store listing, "No thanks" only stores its flags, and
 * "Remind me later" sends a remind_me_later request built from the registered device's API key and
 * the user's access token. Every dismissal, whatever its path, ends in onDismiss, which clears the
 * login-requested flag.
 */
package ui.dialogs;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import asynctasks.RemindMeLaterAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RateAppDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Button btnRateItNow, btnRemindMeLater, btnNoThanks;
    private TextView tvTitle, tvMessage;
    private Context context;

    public RateAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        setContentView(R.layout.dialog_rate_app);
        setCanceledOnTouchOutside(false);
        // With cancelling off, the back key and outside touches leave the dialog open, so each
        // button handler is responsible for closing it.
        setCancelable(false);
        setOnDismissListener(this);
        initLayout();
        setFonts();
    }

    /**
     * Sets the fonts correctly depending on the language.
     */
    private void setFonts() {
        // Any locale whose language code is not "ar" gets the default faces, and "ar" gets the
        // ARABIC_ variants. In both cases the title and the No thanks button use the medium
        // weight.
        if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnRateItNow.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnRemindMeLater.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            btnNoThanks.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
        } else {
            tvTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnRateItNow.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnRemindMeLater.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            btnNoThanks.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    private void initLayout() {
        btnRateItNow = (Button) findViewById(R.id.btnRateItNow);
        btnRemindMeLater = (Button) findViewById(R.id.btnRemindMeLater);
        btnNoThanks = (Button) findViewById(R.id.btnNoThanks);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnRateItNow.setOnClickListener(this);
        btnRemindMeLater.setOnClickListener(this);
        btnNoThanks.setOnClickListener(this);
        tvTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
        btnRateItNow.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnRemindMeLater.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnRemindMeLater.setTextColor(getContext().getResources().getColor(R.color.cyan));
        btnNoThanks.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This branch and No thanks store the same three flag values, but this one also opens
            // the store listing before dismissing.
            case R.id.btnRateItNow:
                Utils.saveShowRateApp(context, false);
                Utils.saveShowRateAppLater(context, false);
                Utils.saveShowRateNotThanks(context, true);
                openGooglePlay();
                dismiss();
                break;
            // Unlike the other buttons, this branch does not dismiss here. The dialog stays open
            // until the request's onResult runs.
            case R.id.btnRemindMeLater:
                Utils.saveShowRateApp(context, false);
                Utils.saveShowRateAppLater(context, false);
                sendRemindMeLater();
                break;
            case R.id.btnNoThanks:
                Utils.saveShowRateApp(context, false);
                Utils.saveShowRateAppLater(context, false);
                Utils.saveShowRateNotThanks(context, true);
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * Nothing is sent, and the dialog stays open, when no device registration data is stored.
     * Offline, only a toast is shown and the dialog likewise stays, so the user can retry or pick
     * another button. Online, a progress dialog is handed to the task, and onResult dismisses this
     * dialog whatever response arrives.
     */
    private void sendRemindMeLater() {
        DeviceController.getInstance(context);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(context);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams requestParams = new RequestParams();
            requestParams.setStart(0);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("remind_me_later");
            requestParams.setAccessToken(UserController.getUser(context).getAccessToken());

            if (ConnectionController.isInternetConnected(context)) {
                ProgressDialog pd = UIUtils.showProgressDialog(context);
                new RemindMeLaterAsyncTask(context, pd) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> showMeLaterResponse) {
                        RateAppDialog.this.dismiss();
                    }
                }.execute(requestParams);
            } else {
                UIUtils.showToast(context, R.string.no_connection);
            }
        }
    }

    /**
     * Tries the market: scheme first. If no activity can handle it, the same package id is opened
     * as a web URL on play.google.com instead.
     */
    private void openGooglePlay() {

        try {
            getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.solnovel")));
        } catch (ActivityNotFoundException anfe) {
            getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + "com.solnovel")));
        }

    }

    /**
     * Runs on every dismissal path, including the one from the remind-later callback, and resets
     * the login-requested flag.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Utils.setIsLoginRequested(false);
    }

}
