/*
 * A country-unavailability screen that either collects an email address for a "notify me" request
 * or, when no email is wanted, just shows a message. onCreate reads the "GetEmail" and
 * "ErrorMessage" extras, then initLayout finds the views and picks one of the two layouts before
 * colours and fonts are applied. Typing in the email field dims or enables the notify image.
 * Submitting, from the image or from the keyboard action, validates the address, checks
 * connectivity and posts a "notify_me" request through NotifyMeAsyncTask. A "success" result
 * switches the screen to the same message-only state that initLayout shows when no email is
 * wanted.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.NotifyMeAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import java.util.regex.Pattern;

import models.LoginResponse;
import models.RequestParams;
import models.User;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class NotAvailableCountryActivity extends BaseActivity implements
        TextView.OnEditorActionListener, TextWatcher,
        View.OnClickListener {

    // views
    private EditText etEmail;
    private ImageView ivNotifyMe;
    private TextView tvNotAvailableMessage;
    private TextView tvTellUsEmailMessage;
    private TextView tvNotifyMessage;
    private LinearLayout llTopSeparator;
    private LinearLayout llBottomSeparator;

    private RelativeLayout rlEmail;

    private CoordinatorLayout coordinatorLayout;

    // vars
    private String errorMessage;
    /**
     * Stays false when there are no extras or the "GetEmail" key is absent, which hides the email
     * row.
     */
    private boolean getEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_available_country);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // "ErrorMessage" is read only when "GetEmail" is present, so an error message sent
            // without that key is ignored.
            if (extras.containsKey("GetEmail")) {
                getEmail = extras.getBoolean("GetEmail");
                errorMessage = extras.getString("ErrorMessage");
            }
        }

        // initLayout must run first because setColors and setFonts dereference the view fields it
        // assigns; reversing the order would throw a NullPointerException.
        initLayout();
        setColors();
        setFonts();
    }

    private void setColors() {
        tvNotAvailableMessage.setTextColor(getResources().getColor(R.color.white));
        tvTellUsEmailMessage.setTextColor(getResources().getColor(R.color.white));
        etEmail.setTextColor(getResources().getColor(R.color.white));
        etEmail.setHintTextColor(getResources().getColor(R.color.white_opacity));
    }

    private void initLayout() {

        etEmail = (EditText) findViewById(R.id.etEmail);

        ivNotifyMe = (ImageView) findViewById(R.id.ivNotifyMe);
        ivNotifyMe.setOnClickListener(this);

        tvNotAvailableMessage = (TextView) findViewById(R.id.tvNotAvailableMessage);
        tvTellUsEmailMessage = (TextView) findViewById(R.id.tvTellUsEmailMessage);

        etEmail.setOnEditorActionListener(this);
        // The notify image's starting alpha and enabled state come from the layout until the first
        // text change runs onTextChanged.
        etEmail.addTextChangedListener(this);

        tvNotifyMessage = (TextView) findViewById(R.id.etNotifyMessage);

        rlEmail = (RelativeLayout) findViewById(R.id.rlEmail);

        llBottomSeparator = (LinearLayout) findViewById(R.id.llBottomSeparator);
        llTopSeparator = (LinearLayout) findViewById(R.id.llTopSeparator);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // No-email mode hides the input row and both separators, leaving only the message text
        // views.
        if (!getEmail) {
            tvTellUsEmailMessage.setText(R.string.we_will_reach_you_soon);
            rlEmail.setVisibility(View.GONE);
            llBottomSeparator.setVisibility(View.GONE);
            llTopSeparator.setVisibility(View.GONE);

            // The notify text view is made visible only when a message was supplied; otherwise its
            // visibility stays as the layout sets it.
            if (errorMessage != null) {
                tvNotifyMessage.setVisibility(View.VISIBLE);
            }
            tvNotifyMessage.setText(errorMessage);

        } else {
            tvTellUsEmailMessage.setText(R.string.tell_us_your_email);
        }

    }

    private void setFonts() {

        // Any language other than Arabic ("ar") gets the NEWS face; Arabic uses the light and
        // medium Arabic faces instead.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTellUsEmailMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvNotAvailableMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            etEmail.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {

            tvTellUsEmailMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvNotAvailableMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            etEmail.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivNotifyMe:
                UIUtils.hideKeyboard(this, etEmail);
                onNotifyMeClick();
                break;

            default:
                break;
        }
    }

    private void onNotifyMeClick() {
        // The address is checked again here because onEditorAction calls this method whatever the
        // button's enabled state. The text is trimmed before matching, as in onTextChanged.
        if (Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {

            if (ConnectionController.isInternetConnected(this)) {

                DeviceController.getInstance(this);
                DeviceController.getRegisterDeviceData(this);

                // The request uses the registered device's API key, the action name "notify_me"
                // and POST; the user's trimmed email travels separately in the User object.
                RequestParams requestParams = Utils.initRequestParams(DeviceController.getRegisterDeviceData(this).getApiKey(), "notify_me", 0, HttpMethod.POST, "0");

                User user = new User();
                user.setEmail(etEmail.getText().toString().trim());

                // The dialog is shown before the task starts and handed to its constructor rather
                // than dismissed here.
                ProgressDialog progressDialog = UIUtils.showProgressDialog(this);

                NotifyMeAsyncTask notifyMeAsyncTask = new NotifyMeAsyncTask(this, progressDialog) {
                    @Override
                    public void onResult(HttpResponse<LoginResponse> notifyMeResponseHttpResponse) {

                        // Only the exact result "success" changes the screen; any other result
                        // leaves the form in place so the user can submit again.
                        if (notifyMeResponseHttpResponse.getResult().equals("success")) {
                            tvTellUsEmailMessage.setText(R.string.we_will_reach_you_soon);
                            tvNotifyMessage.setText(notifyMeResponseHttpResponse.getData().getAlertMessage());
                            rlEmail.setVisibility(View.GONE);
                            llBottomSeparator.setVisibility(View.GONE);
                            llTopSeparator.setVisibility(View.GONE);
                        }
                    }
                };
                notifyMeAsyncTask.execute(requestParams, user);

            } else {
                // With no connection, no request is built or sent; a snackbar is shown inside the
                // coordinator layout instead.
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            // Reached for empty or malformed input, for example "a@b", which has no dot-separated
            // domain part.
            UIUtils.showToast(this, R.string.please_enter_valid_email);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, including a hardware Enter key event, triggers a submission.
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        onNotifyMeClick();
        return false;
    }

    /**
     * Required by TextWatcher; only onTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), etEmail.getText().toString().trim())) {

            ivNotifyMe.setAlpha(1f);
            ivNotifyMe.setEnabled(true);
        } else {

            ivNotifyMe.setAlpha(0.5f);
            ivNotifyMe.setEnabled(false);
        }
    }

    /**
     * Required by TextWatcher and left empty.
     */
    @Override
    public void afterTextChanged(Editable s) {


    }
}
