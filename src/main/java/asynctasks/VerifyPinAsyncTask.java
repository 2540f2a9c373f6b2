package asynctasks;

import Controllers.UserVerificationController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.UpdateSettingsParams;

/**
 * Sends the PIN the user received to verify their mobile number.
 */
public abstract class VerifyPinAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<ErrorResponse>> {
	public VerifyPinAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(UpdateSettingsParams... params) {
		return UserVerificationController.sendVerificationCode(params[0]);
	}
}
