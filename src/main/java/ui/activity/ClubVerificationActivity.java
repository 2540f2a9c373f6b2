/*
 * Collects a six-character code typed one character per box and sends it, with the operation and
 * club id passed in the launching intent, as a join-or-leave club request. Each box's text watcher
 * recolours the box and moves focus on to the next box, and filling the sixth box starts the
 * request. On success the screen returns result code 100 with "isCodeCorrect" true and the
 * membership flag flipped. A rejected code clears the boxes and bounces an error message into
 * view. Leaving by the back image or the system back key returns code 100 with "isCodeCorrect"
 * false.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.JoinOrLeaveClubAsyncTask;
import asynctasks.SaveReferralAsyncTask;

import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import models.ClubsParams;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.ReferralCodeDialog;

public class ClubVerificationActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    private CoordinatorLayout coordinatorLayout;
    EditText edittext_passcode1, edittext_passcode2, edittext_passcode3,
            edittext_passcode4, edittext_passcode5, edittext_passcode6;
    TextView tvBioTitle, textViewMessage, textviewResponseMessage;
    /**
     * Intent extra keys read in onCreate: callers put the screen title, prompt text, request
     * operation, current membership flag and club id under these names, and ISJOINED is also the
     * key of the flag sent back.
     */
    public static String TITLE = "title";
    public static String MESSAGE = "message";
    public static String OPERATION = "op";
    public static String ISJOINED = "isjoined";
    public static String CLUBID = "clubid";
    /**
     * referralCode holds the last concatenation of the six boxes and is rebuilt on every
     * submission.
     */
    String title, message, op, clubID, referralCode;
    /**
     * Membership state as received from the caller; it is inverted only after a successful request
     * and then returned to the caller.
     */
    boolean isJoined;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout is inflated so the keyboard opens with the screen, ready for the
        // first box; onDestroy switches the mode back to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification);

        title = getIntent().getStringExtra(TITLE);
        message = getIntent().getStringExtra(MESSAGE);
        op = getIntent().getStringExtra(OPERATION);
        // A caller that omits the flag is treated as not joined.
        isJoined = getIntent().getBooleanExtra(ISJOINED, false);
        clubID = getIntent().getStringExtra(CLUBID);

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

        // Only box 1 hides the response message, and it does so before any change to its text,
        // including the emptying done by clearAllEdittext, so each fresh attempt starts without
        // the previous error showing.
        edittext_passcode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textviewResponseMessage.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The box's full length is checked, not the count argument: exactly one character
                // marks the box filled and moves focus on, while any other length, such as after a
                // delete, paints it white and leaves focus in place.
                if (edittext_passcode1.getText().length() == 1) {
                    edittext_passcode2.requestFocus();
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable; every watcher repeats this split.
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode1.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode1.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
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

        // Boxes 2 to 5 repeat box 1's pattern, each handing focus to the following box, but they
        // leave the response message alone.
        edittext_passcode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edittext_passcode2.getText().length() == 1) {
                    edittext_passcode3.requestFocus();
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode2.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode2.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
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
                if (edittext_passcode3.getText().length() == 1) {
                    edittext_passcode4.requestFocus();
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode3.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode3.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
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
                if (edittext_passcode4.getText().length() == 1) {
                    edittext_passcode5.requestFocus();
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode4.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode4.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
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
                if (edittext_passcode5.getText().length() == 1) {
                    edittext_passcode6.requestFocus();
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode5.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode5.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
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

        // The last box has no box after it: reaching one character submits the code, and emptying
        // it sends focus back to box 1.
        edittext_passcode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edittext_passcode6.getText().length() == 1) {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode6.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_multi_circle));
                    } else {
                        edittext_passcode6.setBackground(getResources().getDrawable(R.drawable.verification_multi_circle));
                    }
                    // A submission runs each time this box reaches one character, so retyping only
                    // the last character resends with whatever the other five boxes hold at that
                    // moment.
                    setClubDataWithVerification();
                } else {
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        edittext_passcode6.setBackgroundDrawable(getResources().getDrawable(R.drawable.verification_white_circle));
                    } else {
                        edittext_passcode6.setBackground(getResources().getDrawable(R.drawable.verification_white_circle));
                    }
                    // clearAllEdittext relies on this line too: after a rejected code it empties
                    // box 6, and focus returns here for the next attempt.
                    edittext_passcode1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the code from the boxes, fills a club request with the device API key, the user's
     * access token, the operation and the club id, and runs it while a progress dialog is shown;
     * the callback then either closes the screen with a result or shows why the code failed.
     */
    public void setClubDataWithVerification() {
        // Boxes are read in order 1 to 6, so boxes holding 4, 8, 1, 5, 9, 2 give "481592"; an
        // empty box adds nothing, so a partly filled row yields a shorter code.
        StringBuilder referralCodeBuilder = new StringBuilder(edittext_passcode1.getText().toString());
        referralCodeBuilder.append(edittext_passcode2.getText().toString());
        referralCodeBuilder.append(edittext_passcode3.getText().toString());
        referralCodeBuilder.append(edittext_passcode4.getText().toString());
        referralCodeBuilder.append(edittext_passcode5.getText().toString());
        referralCodeBuilder.append(edittext_passcode6.getText().toString());
        referralCode = referralCodeBuilder.toString();

        String accessToken = UserController.getUser(this).getAccessToken();

        ClubsParams clubsParams = new ClubsParams();
        clubsParams.setApiKey(DeviceController.getRegisterDeviceData(this).getApiKey());
        clubsParams.setStart(0);
        // An empty code leaves the code parameter unset rather than sending an empty value.
        if (!TextUtils.isEmpty(referralCode)) {
            clubsParams.setCode(referralCode);
        }
        clubsParams.setOperation(op);
        // The operation and club id come unchanged from the launching intent, so the same screen
        // serves whichever operation the caller passed in.
        clubsParams.setEndPoint("clubs");
        clubsParams.setId(clubID);
        clubsParams.setAccessToken(accessToken);

        ProgressDialog pd = UIUtils.showProgressDialog(this);
        new JoinOrLeaveClubAsyncTask(this,
                pd) {
            @Override
            public void onResult(final HttpResponse<NotificationResponse> joinOrLeaveClubHttpResponse) {
                // On success the flag is inverted before it is returned: a caller that passed
                // isJoined false gets true back, and one that passed true gets false.
                if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getResult().equals("success")) {
                    isJoined = !isJoined;
                    Intent intent = new Intent();
                    intent.putExtra("isCodeCorrect", true);
                    intent.putExtra(ISJOINED, isJoined);
                    setResult(100, intent);
                    finish();
                } else if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getResult().equalsIgnoreCase("error")) {

                    // Only an error whose error params have type "toast" is shown; an error result
                    // with no data, no error params or another type leaves the screen as it is.
                    if (joinOrLeaveClubHttpResponse.getData() != null && joinOrLeaveClubHttpResponse.getData().getErrorParams() != null &&
                            joinOrLeaveClubHttpResponse.getData().getErrorParams().getType().equalsIgnoreCase("toast")) {
                        // The boxes are cleared before the message is made visible because
                        // emptying box 1 fires its beforeTextChanged, which hides the message;
                        // reversing the order would hide it again at once.
                        clearAllEdittext();
                        textviewResponseMessage.setVisibility(View.VISIBLE);
                        // The message text is set only when the bounce animation ends, and
                        // clearAllEdittext has emptied it, so the old text never shows during the
                        // bounce and the new text appears once it finishes.
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce_anim);
                        textviewResponseMessage.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                textviewResponseMessage.setText(joinOrLeaveClubHttpResponse.getData().getErrorParams().getMessage());
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                } else {
                    // A result that is neither success nor error falls here: data with
                    // notification type "toast" shows the data's error message in the same
                    // bouncing way, data with another type does nothing, and a null response or
                    // null data shows the general error toast.
                    if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getData() != null) {
                        if (joinOrLeaveClubHttpResponse.getData() != null && joinOrLeaveClubHttpResponse.getData().getNotificationType() != null &&
                                joinOrLeaveClubHttpResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                            clearAllEdittext();
                            textviewResponseMessage.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce_anim);
                            textviewResponseMessage.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    textviewResponseMessage.setText(joinOrLeaveClubHttpResponse.getData().getErrorMessage());
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    } else {
                        // context here is the async task's, since this code runs inside the task's
                        // callback.
                        UIUtils.showToast(context, context.getString(R.string.general_error_msg));
                    }
                }
            }
        }.execute(clubsParams);
    }

    private void saveReferral() {
        if (ConnectionController.isInternetConnected(this)) {
            RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
            if (registerDeviceResponse != null) {
                RequestParams requestParams = Utils.initRequestParams(registerDeviceResponse.getApiKey(), "save_referral", 0, HttpMethod.POST,
                        UserController.getUser(this).getAccessToken());


                StringBuilder referralCodeBuilder = new StringBuilder(edittext_passcode1.getText().toString());
                referralCodeBuilder.append(edittext_passcode2.getText().toString());
                referralCodeBuilder.append(edittext_passcode3.getText().toString());
                referralCodeBuilder.append(edittext_passcode4.getText().toString());
                referralCodeBuilder.append(edittext_passcode5.getText().toString());
                referralCodeBuilder.append(edittext_passcode6.getText().toString());
                referralCode = referralCodeBuilder.toString();

                ProgressDialog progressDialog = UIUtils.showProgressDialog(this);
                SaveReferralAsyncTask saveReferralAsyncTask = new SaveReferralAsyncTask(this, progressDialog) {
                    @Override
                    public void onResult(final HttpResponse<NotificationResponse> saveReferralResponse) {
                        if (saveReferralResponse != null) {
                            if (saveReferralResponse.getResult().equals("success")) {
                                if (saveReferralResponse.getAuthenticated()) {
                                    textviewResponseMessage.setVisibility(View.GONE);
                                    ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog(ClubVerificationActivity.this);
                                    referralCodeDialog.setReferralData("", "", saveReferralResponse.getData().getToast(), true);
                                    referralCodeDialog.setOnDismissListener(ClubVerificationActivity.this);
                                    referralCodeDialog.show();
                                }
                            } else {
                                clearAllEdittext();
                                textviewResponseMessage.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce_anim);
                                textviewResponseMessage.startAnimation(animation);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        textviewResponseMessage.setText(saveReferralResponse.getData().getErrorMessage());
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }
                        }
                    }
                };
                saveReferralAsyncTask.execute(requestParams, referralCode);
            }
        } else {
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    /**
     * Empties the response message and all six boxes; each emptied box runs its watcher, which
     * repaints it white, and box 6's watcher moves focus back to box 1.
     */
    public void clearAllEdittext() {
        textviewResponseMessage.setText("");
        edittext_passcode1.setText("");
        edittext_passcode2.setText("");
        edittext_passcode3.setText("");
        edittext_passcode4.setText("");
        edittext_passcode5.setText("");
        edittext_passcode6.setText("");
    }

    /**
     * Locale is compared by language code only, so any Arabic region gets the Arabic faces, with a
     * lighter weight for the response message than for the title and prompt.
     */
    private void setFonts() {
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            textViewMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            textviewResponseMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvBioTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            textViewMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            textviewResponseMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Only the back image is handled; its result carries no ISJOINED extra, so the caller learns
     * only that no code was accepted and keeps its own membership state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                Intent intent = new Intent();
                intent.putExtra("isCodeCorrect", false);
                setResult(100, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * Reverses the always-visible keyboard mode set in onCreate so the keyboard does not stay open
     * over the next screen.
     */
    @Override
    protected void onDestroy() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onDestroy();
    }

    /**
     * Gives the system back key the same result as the back image, so the caller receives code 100
     * with "isCodeCorrect" false whichever way the user leaves.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isCodeCorrect", false);
        setResult(100, intent);
        finish();
    }


}
