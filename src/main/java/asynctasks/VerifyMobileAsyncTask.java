package asynctasks;

import Controllers.UserVerificationController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.UpdateSettingsParams;

/**
 * Asks the server to send a PIN to the user's mobile number.
 */
public abstract class VerifyMobileAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<ErrorResponse>> {
	public VerifyMobileAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(UpdateSettingsParams... params) {
		return UserVerificationController.verifyMobile(params[0]);
	}
}
