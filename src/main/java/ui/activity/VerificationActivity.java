/*
 * Collects a six-character code, one character per input box, and submits it to the server once
 * the sixth box is filled. The caller learns the outcome from a result intent that always uses
 * result code 100. Each box's text watcher moves focus forward and switches the box between a
 * filled and an empty circle. The sixth box calls saveReferral instead of moving focus.
 * saveReferral joins the boxes into referralCode and runs SaveReferralAsyncTask. On success it
 * shows ReferralCodeDialog, and closing that dialog finishes the activity with isCodeCorrect true
 * and the code. A non-success result clears the boxes and shows an animated error message. The
 * back arrow and the back key both finish with isCodeCorrect false.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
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

import ui.dialogs.ReferralCodeDialog;

/**
 * Registers as the click listener for the back arrow and as the dismiss listener for the success
 * dialog, so both events reach the result-setting handlers below.
 */
public class VerificationActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Intent extra keys through which the caller supplies the header title and the explanatory
     * message shown on this screen.
     */
    public static String TITLE = "title";
    public static String MESSAGE = "message";

    /**
     * The six single-character boxes in entry order; saveReferral concatenates them from 1 to 6.
     */
    EditText edittext_passcode1,edittext_passcode2,edittext_passcode3,edittext_passcode4,
            edittext_passcode5,edittext_passcode6;
    ImageView ivBack;

    String title, message;

    TextView tvBioTitle;

    TextView textViewMessage, textviewResponseMessage;

    /**
     * Set by saveReferral just before each request and handed back to the caller by onDismiss;
     * null until the sixth box is first filled.
     */
    String referralCode;

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard showing while this screen is up, so characters can be typed straight
        // into the boxes; onDestroy switches it back to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification);

        // getStringExtra returns null for an absent extra, so a caller that omits either key gets
        // no title or no message text.
        title = getIntent().getStringExtra(TITLE);
        message = getIntent().getStringExtra(MESSAGE);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        edittext_passcode1 = (EditText) findViewById(R.id.edittext_passcode1);
        edittext_passcode2 = (EditText) findViewById(R.id.edittext_passcode2);
        edittext_passcode3 = (EditText) findViewById(R.id.edittext_passcode3);
        edittext_passcode4 = (EditText) findViewById(R.id.edittext_passcode4);
        edittext_passcode5 = (EditText) findViewById(R.id.edittext_passcode5);
        edittext_passcode6 = (EditText) findViewById(R.id.edittext_passcode6);

        tvBioTitle = (TextView) findViewById(R.id.tvBioTitle);
        tvBioTitle.setText(title);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);

        textviewResponseMessage = (TextView) findViewById(R.id.textviewResponseMessage);

        ivBack.setOnClickListener(this);

        setFonts();

        // Only the first box's watcher hides the error message, and it does so before any edit to
        // that box. Typing a new code therefore hides the old error, and so does the clearing done
        // by clearAllEdittext.
        edittext_passcode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textviewResponseMessage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of exactly 1 means the box now holds its character: focus jumps to the
                // next box and the box gets the filled circle. Any other length, such as 0 after a
                // deletion, restores the empty circle without moving focus back.
                if(edittext_passcode1.getText().length() == 1){
                    edittext_passcode2.requestFocus();
                    // View.setBackground exists only from API 16 (Jelly Bean), so older devices
                    // fall back to the deprecated setBackgroundDrawable; the same split repeats in
                    // every watcher.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode1.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                }else{
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode1.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Boxes two to five repeat the first box's focus and background logic, each advancing to
        // the following box; unlike box one they leave the error message alone.
        edittext_passcode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edittext_passcode2.getText().length() == 1){
                    edittext_passcode3.requestFocus();

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode2.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                }else{

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode2.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edittext_passcode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edittext_passcode3.getText().length()==1){
                    edittext_passcode4.requestFocus();
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode3.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                }else{
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode3.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edittext_passcode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edittext_passcode4.getText().length()==1){
                    edittext_passcode5.requestFocus();
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode4.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode4.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                }else{
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode4.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode4.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edittext_passcode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edittext_passcode5.getText().length()==1){
                    edittext_passcode6.requestFocus();
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode5.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode5.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                }else{
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode5.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode5.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edittext_passcode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // There is no seventh box, so filling the sixth one submits instead of moving
                // focus. Every time this box goes back to length 1, another request is sent.
                if(edittext_passcode6.getText().length()==1){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode6.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode6.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }

                    // Last digit entered: submit the full code
                    saveReferral();

                }else{
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        edittext_passcode6.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode6.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }

                    // Emptying the sixth box returns focus to the first box. This includes the
                    // emptying done by clearAllEdittext after a rejected code, so the user starts
                    // over from the beginning.
                    edittext_passcode1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Does nothing but show a no-connection snackbar when offline. With no stored device
     * registration it sends nothing and shows nothing.
     */
    private void saveReferral() {
        if (ConnectionController.isInternetConnected(this)) {
            RegisterDeviceResponse deviceResponse = DeviceController.getRegisterDeviceData(this);
            if (deviceResponse != null) {
                String apiKey = deviceResponse.getApiKey();
                // Builds a POST for the "save_referral" action, using the registered device's API
                // key and the current user's access token.
                RequestParams requestParams = Utils.initRequestParams(apiKey, "save_referral", 0, HttpMethod.POST, UserController.getUser(VerificationActivity.this).getAccessToken());
                // Joins the boxes in order. For example, boxes holding 4,7,1,9,2,5 give "471925".
                // An empty box adds nothing, so the code is shorter than six characters if an
                // earlier box was skipped.
                StringBuilder builder = new StringBuilder(edittext_passcode1.getText().toString());
                builder.append(edittext_passcode2.getText().toString());
                builder.append(edittext_passcode3.getText().toString());
                builder.append(edittext_passcode4.getText().toString());
                builder.append(edittext_passcode5.getText().toString());
                builder.append(edittext_passcode6.getText().toString());

                // Kept in the field so onDismiss can return exactly the code that was submitted.
                referralCode = builder.toString();

                // The progress dialog is created here and handed to the task together with this
                // activity.
                ProgressDialog progressDialog = UIUtils.showProgressDialog(VerificationActivity.this);

                SaveReferralAsyncTask saveReferralAsyncTask = new SaveReferralAsyncTask(VerificationActivity.this, progressDialog) {
                    // Handles three cases. A null response changes nothing on screen. A "success"
                    // result shows the dialog only when the response is also authenticated. Any
                    // other result resets the boxes and shows the error.
                    @Override
                    public void onResult(final HttpResponse<NotificationResponse> response) {
                        if (response != null) {
                            if(response.getResult().equals("success")){
                                if(response.getAuthenticated()){
                                    textviewResponseMessage.setVisibility(View.GONE);

                                    // Registering this activity as the dismiss listener is what
                                    // finishes the screen with isCodeCorrect true once the user
                                    // closes the dialog.
                                    ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog(VerificationActivity.this);

                                    referralCodeDialog.setReferralData("", "", response.getData().getToast(), true);
                                    referralCodeDialog.setOnDismissListener(VerificationActivity.this);
                                    referralCodeDialog.show();
                                }
                            }else{
                                // Clearing must come before making the message visible. Clearing
                                // box one fires its watcher, which hides the message; in the other
                                // order the error would vanish at once.
                                clearAllEdittext();
                                textviewResponseMessage.setVisibility(View.VISIBLE);

                                // clearAllEdittext has just emptied the message text. The bounce
                                // therefore plays on an empty view, and the server's error text
                                // appears only in onAnimationEnd.
                                final Animation animScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce_anim);
                                textviewResponseMessage.startAnimation(animScale);

                                animScale.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        textviewResponseMessage.setText(response.getData().getErrorMessage());
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        }
                    }
                };

                // Sends the request parameters and the joined code; the answer arrives later in
                // onResult above.
                saveReferralAsyncTask.execute(requestParams, referralCode);
            }
        } else {
            UIUtils.showSnackBar(VerificationActivity.this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    /**
     * Each setText fires that box's watcher. Every box reverts to the empty circle, box one's
     * watcher hides the message view, and box six's watcher moves focus back to box one.
     */
    public void clearAllEdittext(){
        textviewResponseMessage.setText("");

        edittext_passcode1.setText("");
        edittext_passcode2.setText("");
        edittext_passcode3.setText("");
        edittext_passcode4.setText("");
        edittext_passcode5.setText("");
        edittext_passcode6.setText("");
    }

    /**
     * Under an Arabic locale all three texts use the Arabic faces, with the lighter one for the
     * response message; every other language uses the NEWS face.
     */
    private void setFonts(){
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")){
            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            textViewMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            textviewResponseMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        }else{
            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            textViewMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            textviewResponseMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Only the back arrow is handled. It reports isCodeCorrect false under result code 100, the
     * same result as onBackPressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                Intent intent = new Intent();
                intent.putExtra("isCodeCorrect", false);
                setResult(100, intent);
                finish();
                break;
        }
    }

    /**
     * Undoes the always-visible keyboard request made in onCreate before the window goes away.
     */
    @Override
    protected void onDestroy() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour so the caller still receives result code 100 with
     * isCodeCorrect false, rather than a cancelled result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isCodeCorrect", false);
        setResult(100, intent);
        finish();
    }


    /**
     * The success dialog is the only dialog given this listener, so reaching here means the server
     * accepted the code; the submitted code is returned with isCodeCorrect true.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent();
        intent.putExtra("isCodeCorrect", true);
        intent.putExtra("code", referralCode);
        setResult(100, intent);
        finish();
    }
}
