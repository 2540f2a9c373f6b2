/*
 * Sends a mobile number to the server's "verify_mobile" endpoint so a PIN code can be issued, and
 * can then open the PIN entry screen. sendPinCode takes the API key from the stored device
 * registration and the access token from the stored user. It packs them with the number into an
 * UpdateSettingsParams and hands that to a VerifyMobileAsyncTask. The task's onResult override
 * decides whether the user gets the PIN screen, an error toast or nothing.
 */
package solnovel.utils;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import asynctasks.VerifyMobileAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.UpdateSettingsParams;

import ui.activity.MobileVerificationPinActivity;

public class PinCodeUtil {
    public void sendPinCode(final Context context, final String mobileNum, final boolean openNew){
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(context);
        // Without stored device registration there is no API key, so the method returns silently,
        // with no request and no toast.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("verify_mobile");
            updateSettingsParams.setValue(mobileNum);
            updateSettingsParams.setAccessToken(UserController.getUser(context).getAccessToken());

            if (ConnectionController.isInternetConnected(context)) {
                // The dialog is shown before the task starts and is passed into the task together
                // with the context.
                final ProgressDialog pd = UIUtils.showProgressDialog(context);

                new VerifyMobileAsyncTask(context, pd) {

                    @Override
                    public void onResult(HttpResponse<ErrorResponse> response) {
                        // A null response gives the user no feedback at all; any non-null result
                        // other than "success" shows the error message carried in the response
                        // data.
                        if (response != null && response.getResult().equals("success")) {
                            // With openNew false, a successful send shows nothing and starts no
                            // screen.
                            if (openNew) {
                                startMobileVerificationPinActivity(context, mobileNum);
                            }
                        } else if (response != null) {
                            UIUtils.showToast(context, response.getData().getErrorMessage());
                        }
                    }
                }.execute(updateSettingsParams);

            } else {
                UIUtils.showToast(context, R.string.no_connection);
            }
        }
    }

    private void startMobileVerificationPinActivity(Context context, String mobileNum){
        Intent intent = new Intent(context, MobileVerificationPinActivity.class);
        // The number travels under the "mob_num" extra key, so MobileVerificationPinActivity must
        // read that same key to get it.
        intent.putExtra("mob_num", mobileNum);
        context.startActivity(intent);
    }
}
