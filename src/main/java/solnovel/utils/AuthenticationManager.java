/*
 * Registers the device with the server, signs the user in, and then sends them to the right
 * screen. registerDevice posts the device details and stores the returned registration. It then
 * reports the country status through a callback. loginToServer needs that stored registration for
 * its API key. It saves the signed-in user, updates the Hotline support profile, and then picks
 * one of four routes: Facebook login, the token dialog, a pending deep link, or the main screen.
 * The async callbacks and the token dialog share the static progressDialog and signinHttpResponse
 * fields, and the callbacks cast the context to Activity.
 */
package solnovel.utils;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.UserController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import asynctasks.CheckClientTokenAsyncTask;
import asynctasks.DeviceRegisterAsyncTask;
import asynctasks.LoginAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.github.andreilisun.swipedismissdialog.SwipeDismissDialog;
import com.solnovel.R;
import com.solnovel.SolnoVelApp;

import http.HttpMethod;
import http.HttpResponse;

import interfaces.RegisterDeviceInterface;

import java.util.Locale;

import models.Device;
import models.ErrorResponse;
import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;

import ui.activity.EmailLoginSignupActivity;
import ui.activity.MainActivity;

public class AuthenticationManager {

    public static FacebookControllerNew facebookController;
    /**
     * Sent as the device type on every registration made by registerDevice.
     */
    private static final String DEVICE_TYPE_ANDROID = "2";
    /**
     * Shared by registerDevice, loginToServer and the token dialog. Each request overwrites it,
     * and a callback dismisses whatever it holds when that callback runs.
     */
    static ProgressDialog progressDialog;

    /**
     * Posts this device's data and reports the outcome to registerDeviceInterface. The context
     * must be an Activity that is not finishing; otherwise the method returns silently. When
     * offline it shows a toast and no callback fires.
     */
    public static void registerDevice(final Context context, final RegisterDeviceInterface registerDeviceInterface) {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        } else {
            return;
        }

        if (ConnectionController.isInternetConnected(context)) {
            Device device = DeviceController.getDeviceData(context);
            // The language comes from the default locale, for example "en" for an English locale.
            device.setDeviceType(DEVICE_TYPE_ANDROID);
            device.setLanguage(Locale.getDefault().getLanguage());
            // Kept in the static field so the anonymous onResult can reach and dismiss it.
            progressDialog = UIUtils.showProgressDialog(context);
            new DeviceRegisterAsyncTask(context, progressDialog) {
                @Override
                public void onResult(HttpResponse<RegisterDeviceResponse> registerDeviceDataHttpResponse) {
                    if (AuthenticationManager.progressDialog != null)
                        AuthenticationManager.progressDialog.dismiss();
                    // Only a "success" result is stored and reported. A null response or any other
                    // result shows the general error toast, and no interface method is called.
                    if (registerDeviceDataHttpResponse != null && registerDeviceDataHttpResponse.getResult().equals("success")) {
                        // The registration is saved before the country status is checked, so it is
                        // stored even for "failed" or "not_available". loginToServer later reads
                        // its API key from this saved data.
                        DeviceController.saveRegisterDeviceData(context, registerDeviceDataHttpResponse.getData());
                        String countryStatus = registerDeviceDataHttpResponse.getData().getCountryAvailability();
                        // "failed" and "not_available" each get their own callback; any other
                        // status value counts as success.
                        if (countryStatus.equals("failed")) {
                            registerDeviceInterface.onRegisterDeviceFailed(registerDeviceDataHttpResponse);
                        } else if (countryStatus.equals("not_available")) {
                            registerDeviceInterface.onRegisterDeviceNotAvailable(registerDeviceDataHttpResponse);
                        } else {
                            registerDeviceInterface.onRegisterDeviceSuccess(registerDeviceDataHttpResponse);
                        }
                    } else {
                        UIUtils.showToast(context, R.string.general_error_msg);
                    }
                }
            }.execute(device);
        } else {
            UIUtils.showToast(context, R.string.no_connection);
        }

    }

    /**
     * Last sign-in response. It is kept static so the token dialog's handlers can read the
     * confirm-email flag and email after loginToServer has returned.
     */
    public static HttpResponse<LoginResponse> signinHttpResponse;

    /**
     * Signs the user in and, on success, copies the returned profile into user and persists it
     * before routing onward. It returns without any feedback when no device registration is stored
     * or when offline. The context must be an Activity because the callback casts it.
     */
    public static void loginToServer(final Context context, final User user) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(context);
        if (registerDeviceResponse == null) {
            return;
        }
        String apiKey = registerDeviceResponse.getApiKey();

        // The request is built from the stored API key. Its access token is "0" because the real
        // token only arrives in this response.
        RequestParams loginParams = new RequestParams();
        loginParams.setApiKey(apiKey);
        loginParams.setEndPoint("sign_in");
        loginParams.setStart(0);
        loginParams.setAccessToken("0");
        loginParams.setHttpMethod(HttpMethod.POST);

        if (ConnectionController.isInternetConnected(context)) {
            // A new dialog is shown only when no global progress dialog is visible. Otherwise
            // progressDialog stays null and the callback has nothing to dismiss.
            progressDialog = null;
            if (UIUtils.getGlobalProgressDialog() != null) {
                if (!UIUtils.getGlobalProgressDialog().isShowing()) {
                    progressDialog = UIUtils.showProgressDialog(context);
                }
            } else {
                progressDialog = UIUtils.showProgressDialog(context);
            }
            new LoginAsyncTask(context, progressDialog) {
                @Override
                public void onResult(HttpResponse<LoginResponse> signinHttpResponse) {
                    // Stored before the finishing check, so the response is kept even when the
                    // Activity is already closing.
                    AuthenticationManager.signinHttpResponse = signinHttpResponse;
                    // The login-requested flag is cleared as soon as any response arrives,
                    // whatever its outcome.
                    Utils.setIsLoginRequested(false);
                    // Stops here when the Activity is finishing, so no dialogs or screens are
                    // started on a closing window.
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (AuthenticationManager.progressDialog != null) {
                        AuthenticationManager.progressDialog.dismiss();
                    }
                    if (signinHttpResponse != null && signinHttpResponse.getResult().equals("success")) {
                        // Server values overwrite the caller's user fields before the user is
                        // saved, so the saved copy carries the new access token.
                        user.setPicture(AuthenticationManager.signinHttpResponse.getData().getPicture());
                        user.setAccessToken(AuthenticationManager.signinHttpResponse.getData().getAccessToken());
                        user.setUserId(AuthenticationManager.signinHttpResponse.getData().getUserId());
                        user.setName(AuthenticationManager.signinHttpResponse.getData().getName());
                        user.setEmail(AuthenticationManager.signinHttpResponse.getData().getEmail());
                        user.setPhoneNo(AuthenticationManager.signinHttpResponse.getData().getPhone());

                        UserController.saveUser(context, user);

                        //logHotLine Update
                        if (AuthenticationManager.signinHttpResponse != null && AuthenticationManager.signinHttpResponse.getData() != null) {
                            HotlineUser hotlineUser = Hotline.getInstance(FacebookSdk.getApplicationContext()).getUser();

                            if (!TextUtils.isEmpty(AuthenticationManager.signinHttpResponse.getData().getEmail())) {
                                hotlineUser.setEmail(AuthenticationManager.signinHttpResponse.getData().getEmail());
                            }
                            if (!TextUtils.isEmpty(AuthenticationManager.signinHttpResponse.getData().getName())) {
                                hotlineUser.setName(AuthenticationManager.signinHttpResponse.getData().getName());
                            }
                            if (!TextUtils.isEmpty(AuthenticationManager.signinHttpResponse.getData().getUserId())) {
                                hotlineUser.setExternalId(AuthenticationManager.signinHttpResponse.getData().getUserId());
                            }
                            if (!TextUtils.isEmpty(AuthenticationManager.signinHttpResponse.getData().getPhone())) {
                                hotlineUser.setPhone("all", AuthenticationManager.signinHttpResponse.getData().getPhone());
                            }

                            Hotline.getInstance(FacebookSdk.getApplicationContext()).updateUser(hotlineUser);
                        }

                        // A server redirect becomes the pending deep link only when none is
                        // already pending, so a link the user opened takes precedence.
                        if (TextUtils.isEmpty(Utils.getCurrentDeepLink()) && !TextUtils.isEmpty(signinHttpResponse.getData().getRedirect())) {
                            Utils.setCurrentDeepLink(signinHttpResponse.getData().getRedirect().toString());
                        }

                        // Checked in order: a Facebook login flag wins over the token screen, and
                        // navigation happens only when neither is set.
                        if (signinHttpResponse.getData().isAuthFacebook()) {
                            if (ConnectionController.isInternetConnected(context)) {
                                ((SolnoVelApp) ((Activity) context).getApplication()).getFacebookController().login();
                            } else {
                                Utils.makeToast(context, context.getResources().getString(R.string.no_connection));
                            }
                        } else if (signinHttpResponse.getData().isShowtokenscreen()) {
                            showTokenScreen(context);
                        } else {
                            Utils.setIsLoginRequested(false);
                            String deepLinkUrl = Utils.getCurrentDeepLink();
                            // When a deep link resolves, it is cleared and its screen replaces the
                            // whole task. If it does not resolve, the link stays stored and the
                            // main screen opens instead.
                            if (deepLinkUrl != null) {
                                final Intent intent = NavigationManager.getDeepLinkIntent(context, deepLinkUrl);
                                if (intent != null) {
                                    Utils.setCurrentDeepLink(null);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                } else {
                                    openMainActivity(context, false, "");
                                }
                            } else {
                                // For an unconfirmed email, the login-requested flag is set again
                                // and the email is handed to the main screen.
                                boolean isConfirmEmail = signinHttpResponse.getData().isConfirmEmail();
                                if (isConfirmEmail) {
                                    Utils.setIsLoginRequested(true);
                                    openMainActivity(context, isConfirmEmail, signinHttpResponse.getData().getEmail());
                                } else {
                                    openMainActivity(context, false, "");
                                }
                            }
                        }
                    } else if (signinHttpResponse != null && signinHttpResponse.getData() != null && signinHttpResponse.getData().getErrorCode() != -1) {
                        UIUtils.showOkCancelAlertDialog((Activity) context, context.getString(R.string.yes), context.getString(R.string.cancel),
                                context.getString(R.string.solnovel),
                                signinHttpResponse.getData().getErrorMessage(), new MaterialDialog.Callback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        Intent intent = new Intent(context, EmailLoginSignupActivity.class);
                                        intent.putExtra("ShowForgotPassowrd", true);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {

                                    }
                                });
                    }
                }
            }.execute(loginParams, user);
        }
    }

    /**
     * Starts MainActivity as a fresh task, clearing the back stack so Back does not return to the
     * login screens. Callers pass false and "" when no email confirmation is needed.
     */
    public static void openMainActivity(final Context context, boolean isConfirmEmail, String email) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IsConfirmEmail", isConfirmEmail);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    /**
     * Shows a swipe-dismissable dialog that asks for a token. Skip routes onward the same way as a
     * plain sign-in. Add posts the token and routes onward only when the server accepts it. Both
     * paths read signinHttpResponse when no deep link is pending, so that field must already hold
     * the sign-in data.
     */
    static void showTokenScreen(final Context context) {
        View dialogView = LayoutInflater.from((Activity) context).inflate(R.layout.dialog_add_user, null);
        final SwipeDismissDialog dialog = new SwipeDismissDialog.Builder((Activity) context)
                .setView(dialogView).build().show();

        TextView textViewAddToken = (TextView) dialogView.findViewById(R.id.textViewAddToken);
        textViewAddToken.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));

        TextView textViewSkip = (TextView) dialogView.findViewById(R.id.tvSkip);
        textViewSkip.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        // The strings are passed through Html.fromHtml so any markup in the resources renders as
        // styled text.
        textViewSkip.setText(Html.fromHtml(context.getResources().getString(R.string.dialog_add_user_btn_dismiss)));

        TextView tvDesc = (TextView) dialogView.findViewById(R.id.tvDesc);
        tvDesc.setText(Html.fromHtml(context.getResources().getString(R.string.dialog_add_user_btn_desc)));
        tvDesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));

        textViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then follows the same deep-link, confirm-email or
                // main-screen routing as a successful sign-in.
                dialog.dismiss();
                Utils.setIsLoginRequested(false);
                String deepLinkUrl = Utils.getCurrentDeepLink();
                if (deepLinkUrl != null) {
                    final Intent intent = NavigationManager.getDeepLinkIntent(context, deepLinkUrl);
                    if (intent != null) {
                        Utils.setCurrentDeepLink(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        openMainActivity(context, false, "");
                    }
                } else {
                    boolean isConfirmEmail = signinHttpResponse.getData().isConfirmEmail();
                    if (isConfirmEmail) {
                        Utils.setIsLoginRequested(true);
                        openMainActivity(context, isConfirmEmail, signinHttpResponse.getData().getEmail());
                    } else {
                        openMainActivity(context, false, "");
                    }
                }
            }
        });

        final EditText tokenEditText = (EditText) dialogView.findViewById(R.id.et_token);
        tokenEditText.requestFocus();
        tokenEditText.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        tokenEditText.getBackground().setColorFilter(context.getResources().getColor(R.color.cyan), PorterDuff.Mode.SRC_IN);
        // A long press replaces the field's text with the clipboard text. Before Honeycomb the old
        // text clipboard is read; later versions read the first item of the primary clip and skip
        // non-text items. Returning false lets the default long-press handling still run.
        tokenEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasteData = clipboard.getText().toString();
                    tokenEditText.setText(pasteData);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                        CharSequence itemText = item.getText();
                        if (itemText != null) {
                            String pasteData = itemText.toString();
                            tokenEditText.setText(pasteData);
                        }
                    }
                }
                return false;
            }
        });

        Button addButton = (Button) dialogView.findViewById(R.id.btn_add);
        addButton.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-checked on every click, because the dialog can still receive taps while its
                // Activity is finishing.
                if (context != null && context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                } else {
                    return;
                }

                if (ConnectionController.isInternetConnected(context)) {
                    // Uses the API key from registerDevice and the access token that loginToServer
                    // saved with the user.
                    RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(context);
                    String apiKey = registerDeviceResponse.getApiKey();

                    RequestParams requestParams = new RequestParams();
                    requestParams.setApiKey(apiKey);
                    requestParams.setEndPoint("freewifitoken");
                    requestParams.setStart(0);
                    requestParams.setAccessToken(UserController.getUser(context).getAccessToken());
                    requestParams.setHttpMethod(HttpMethod.POST);

                    // This dialog replaces the shared field and is handed to the token task.
                    progressDialog = UIUtils.showProgressDialog(context);
                    new CheckClientTokenAsyncTask(context, progressDialog) {
                        @Override
                        public void onResult(HttpResponse<ErrorResponse> checkTokenHttpResponse) {
                            // Unlike sign-in, "success" is matched case-insensitively here. On
                            // success the dialog closes and routing proceeds exactly as for Skip.
                            if (checkTokenHttpResponse.getResult() != null && checkTokenHttpResponse.getResult().equalsIgnoreCase("success")) {
                                dialog.dismiss();
                                Utils.setIsLoginRequested(false);
                                String deepLinkUrl = Utils.getCurrentDeepLink();
                                if (deepLinkUrl != null) {
                                    final Intent intent = NavigationManager.getDeepLinkIntent(context, deepLinkUrl);
                                    if (intent != null) {
                                        Utils.setCurrentDeepLink(null);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                    } else {
                                        openMainActivity(context, false, "");
                                    }
                                } else {
                                    boolean isConfirmEmail = signinHttpResponse.getData().isConfirmEmail();
                                    if (isConfirmEmail) {
                                        Utils.setIsLoginRequested(true);
                                        openMainActivity(context, isConfirmEmail, signinHttpResponse.getData().getEmail());
                                    } else {
                                        openMainActivity(context, false, "");
                                    }
                                }
                            } else {
                                // On rejection the server's error message is shown as a toast, and
                                // the dialog stays open so another token can be entered.
                                UIUtils.showToast(context, checkTokenHttpResponse.getData().getErrorMessage());
                            }
                        }
                    }.execute(requestParams, tokenEditText.getText().toString());
                } else {
                    UIUtils.showToast(context, R.string.no_connection);
                }
            }
        });
    }

}
