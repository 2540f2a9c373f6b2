/*
 * Shows either the terms and conditions or the privacy policy in a WebView, chosen by the boolean
 * extra "IsTerms". If the device is already registered, onCreate fetches the text at once.
 * Otherwise it shows a progress dialog and registers the device first, and the registration
 * success callback starts the same fetch using the isTerms field saved in onCreate. Both documents
 * go through requestPrivacyAndTerms, which picks the endpoint and the matching async task; each
 * task's result writes the HTML into the WebView and sets the title.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.PrivacyPolicyAsyncTask;
import asynctasks.TermsAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import models.Privacy;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.Terms;

import solnovel.utils.AuthenticationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class TermsAndPrivacyActivity extends BaseActivity implements View.OnClickListener, RegisterDeviceInterface {
    private boolean backToLogin = true;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;
    /**
     * Set from the intent before registration starts, so onRegisterDeviceSuccess can pick the same
     * document after the asynchronous registration returns.
     */
    private boolean isTerms;
    /**
     * Holds whichever progress dialog was shown last, for registration or for the content request;
     * each callback dismisses it through this field.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.white));

        // Arabic locales get the Arabic light face; every other language gets the news face.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        else
            tvTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

        webView = (WebView) findViewById(R.id.webView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the IsTerms key nothing is loaded and the page stays empty. A missing
            // BackToLogin extra reads as false here, overriding the field's default of true.
            if (extras.containsKey("IsTerms")) {
                backToLogin = extras.getBoolean("BackToLogin");
                isTerms = extras.getBoolean("IsTerms");
                if (DeviceController.isDeviceRegistered(this)) {
                    if (isTerms) {
                        getTerms();
                    } else {
                        getPrivacyPolicy();
                    }
                } else {
                    // The dialog stays up until one of the three registration callbacks below
                    // dismisses it.
                    progressDialog = UIUtils.showProgressDialog(this);
                    AuthenticationManager.registerDevice(this, this);
                }
            }
        }
    }

    private void getPrivacyPolicy() {
        requestPrivacyAndTerms(false);
    }

    /**
     * The parameter shadows the field of the same name. With no connection or no stored
     * registration data, the method returns without showing anything or telling the user.
     */
    private void requestPrivacyAndTerms(boolean isTerms) {
        if (ConnectionController.isInternetConnected(this)) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

            if (registerDeviceResponse != null) {
                String endPoint = "terms";
                if (!isTerms)
                    endPoint = "privacy_policy";

                RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), endPoint,
                        0, HttpMethod.GET, "0");
                // The same dialog is handed to the task and also stored in the field, so the
                // result handler can dismiss it.
                progressDialog = UIUtils.showProgressDialog(this);
                if (isTerms)
                    new TermsAsyncTask(this, progressDialog) {
                        @Override
                        public void onResult(HttpResponse<Terms> termsResponse) {
                            if (TermsAndPrivacyActivity.this.progressDialog != null) {
                                TermsAndPrivacyActivity.this.progressDialog.dismiss();
                            }

                            // Only a result of "success" changes the screen. Any other result
                            // leaves the WebView blank and the title unchanged, with the dialog
                            // already dismissed.
                            if (termsResponse != null) {
                                if (termsResponse.getResult().equals("success")) {
                                    // The body is HTML text taken from the response and loaded
                                    // directly, not fetched from a URL.
                                    webView.loadData(termsResponse.getData().getTerms(), "text/html", "utf-8");
                                    tvTitle.setText(getString(R.string.terms_condition_text));
                                }
                            }
                        }
                    }.execute(requestParams);
                else
                    new PrivacyPolicyAsyncTask(this, progressDialog) {
                        @Override
                        public void onResult(HttpResponse<Privacy> termsResponse) {
                            if (TermsAndPrivacyActivity.this.progressDialog != null) {
                                TermsAndPrivacyActivity.this.progressDialog.dismiss();
                            }

                            if (termsResponse != null) {
                                if (termsResponse.getResult().equals("success")) {
                                    webView.loadData(termsResponse.getData().getPrivacy(), "text/html", "utf-8");
                                    tvTitle.setText(getString(R.string.privacy_policy_text));
                                }
                            }
                        }
                    }.execute(requestParams);
            }
        }
    }

    private void getTerms() {
        requestPrivacyAndTerms(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRegisterDeviceSuccess(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (isTerms) {
            getTerms();
        } else {
            getPrivacyPolicy();
        }
    }

    @Override
    public void onRegisterDeviceFailed(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRegisterDeviceNotAvailable(HttpResponse<RegisterDeviceResponse> registerDeviceResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
