/*
 * Lets the user enter a 4-character pin, or have it filled in from an SMS, and verify it with the
 * server. Between onResume and onStop an SmsReceiver listens for incoming messages. The quoted pin
 * from a message containing "SolnoVel", or failing that from the first such message found in the
 * inbox, goes into etVerificationCode, which enables the verify button. Verify sends the pin with
 * the device's API key and the user's access token through VerifyPinAsyncTask, opening
 * ProfileMeActivity on success and the in-page banner on failure. Resend asks PinCodeUtil for a
 * new pin for the "mob_num" extra.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.VerifyPinAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;

import solnovel.utils.PinCodeUtil;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class MobileVerificationPinActivity extends BaseActivity implements View.OnClickListener {

    private EditText etVerificationCode;
    private Button btnResendCode, btnVerifyMe;
    private ImageView ivBack;
    private String pinCode;
    private CoordinatorLayout coordinatorLayout;
    private TextView tvMobileVerificationTitle;
    private RelativeLayout rlToast;
    private TextView tvToastNotification;
    private ImageView ivCloseToast;
    private SmsReceiver smsReceiver;
    /**
     * Guards registerReceiver and unregisterReceiver, so the receiver is registered at most once
     * and unregistered only while registered.
     */
    private boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification_pin);
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onStop, so messages are caught only while the screen is
        // in front; priority 999 puts this receiver early among receivers of the ordered SMS
        // broadcast.
        if (!isRegistered) {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(999);
            registerReceiver(smsReceiver, intentFilter);
            isRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isRegistered) {
            unregisterReceiver(smsReceiver);
            isRegistered = false;
        }
    }


    // The pin is the text between the first and the last double quote of the message.
    private void displayPinCode(String smsReceived) {
        // For a body of Your code is "4821" the first and last quote positions differ, so 4821
        // becomes the text; with a single quote both indexes are equal and nothing is set.
        if (smsReceived.contains("\"")) {
            if (smsReceived.lastIndexOf("\"") > smsReceived.indexOf("\"")) {
                String pinCode = smsReceived.substring(smsReceived.indexOf("\"") + 1, smsReceived.lastIndexOf("\""));
                // Setting the text runs the watcher, so the verify button turns on only when the
                // extracted pin has exactly 4 characters.
                etVerificationCode.setText(pinCode);
            }
        }
    }

    private void getAllSmsMessages() {
        final Uri mSmsQueryUri = Uri.parse("content://sms/inbox");
        Cursor cursor = null;
        ArrayList<Object> mMessages = new ArrayList<>();

        try {
            // Queries the SMS inbox with no projection, filter or sort order and stops at the
            // first body containing "SolnoVel". Any exception, including a missing body column, is
            // only logged, and the cursor is closed in finally.
            cursor = getContentResolver().query(mSmsQueryUri, null, null, null, null);

            for (boolean hasData = cursor.moveToFirst(); hasData;
                 hasData = cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                if (body.contains("SolnoVel")) {
                    displayPinCode(body);
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("SolnoVel", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            String smsReceived = "";

            if (bundle != null) {
                // The broadcast carries raw PDUs; each is decoded and its body appended with a
                // newline, so a message split into parts is checked as one text.
                final Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    final SmsMessage[] messages = new SmsMessage[pdus.length];

                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        smsReceived += messages[i].getMessageBody();
                        smsReceived += "\n";
                    }
                    // When the new message lacks the marker the inbox is searched instead, so an
                    // earlier pin message can still fill the field.
                    if (smsReceived.contains("SolnoVel")) {
                        displayPinCode(smsReceived);
                    } else {
                        getAllSmsMessages();
                    }
                }
            }
        }
    }

    private void initLayout() {
        etVerificationCode = (EditText) findViewById(R.id.etPinNumber);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        btnVerifyMe = (Button) findViewById(R.id.btnVerifyMe);
        btnVerifyMe.setOnClickListener(this);
        btnResendCode = (Button) findViewById(R.id.btnResendCode);
        btnResendCode.setOnClickListener(this);
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly 4 characters enable verification, so 3 or 5 characters disable it.
                if (s.toString().length() == 4) {
                    btnVerifyMe.setEnabled(true);
                } else {
                    btnVerifyMe.setEnabled(false);
                }
            }
        });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvMobileVerificationTitle = (TextView) findViewById(R.id.tvMobileVerificationTitle);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        tvMobileVerificationTitle.setTextColor(getResources().getColor(R.color.white));
        btnResendCode.setTextColor(getResources().getColor(R.color.cyan));
        btnVerifyMe.setTextColor(getResources().getColor(R.color.cyan));
        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            case R.id.btnResendCode:
                UIUtils.hideKeyboard(this, etVerificationCode);
                // Resend needs a connection and a "mob_num" extra on the launching intent; if
                // either is missing, the same no-connection snackbar is shown.
                if (ConnectionController.isInternetConnected(this) && getIntent() != null
                        && getIntent().getExtras() != null && getIntent().getExtras().containsKey("mob_num")) {
                    String mobileNum = getIntent().getExtras().getString("mob_num");
                    new PinCodeUtil().sendPinCode(this, mobileNum, false);
                } else {
                    UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
                }

                break;
            case R.id.btnVerifyMe:
                UIUtils.hideKeyboard(this, etVerificationCode);
                onVerifyMeClick();
                break;
            default:
                break;
        }
    }

    private void onVerifyMeClick() {
        pinCode = etVerificationCode.getText().toString();
        // The DeviceController instance is obtained before the stored registration data is read;
        // without that data the click does nothing.
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // The request targets the verify_mobile endpoint with operation verify_code, the pin
            // as value, start 0, the device API key and the current user's access token.
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("verify_mobile");
            updateSettingsParams.setValue(pinCode);
            updateSettingsParams.setOperation("verify_code");
            updateSettingsParams.setAccessToken(UserController.getUser(this).getAccessToken());

            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new VerifyPinAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> response) {
                        // Only a result of exactly "success" counts; any other result goes to the
                        // error banner.
                        if (response.getResult().equals("success")) {
                            openProfileActivity(response);
                        } else {
                            showToast(response);
                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                // Offline, this shows the general error message, unlike resend, which shows the
                // no-connection text.
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.general_error_msg, R.string.ok);
            }
        }
    }

    private void openProfileActivity(HttpResponse<ErrorResponse> response) {
        Intent intent = new Intent(this, ProfileMeActivity.class);
        // Passes the server's alert message and a BackPressed flag of true to the profile screen;
        // this activity is not finished.
        intent.putExtra("message", response.getData().getAlertMessage());
        intent.putExtra("BackPressed", true);
        startActivity(intent);
    }

    private void showToast(HttpResponse<ErrorResponse> response) {
        String errorMessage = response.getData().getErrorMessage();
        // Falls back to the general error text when the response has no error message; the banner
        // stays until ivCloseToast hides it.
        if (errorMessage == null) {
            errorMessage = getString(R.string.general_error_msg);
        }
        rlToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(errorMessage);
    }
}
