package asynctasks;

import Controllers.UserVerificationController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;
import models.VerifyResponse;

/**
 * Uploads a photo of the user's government ID for verification.
 */
public abstract class VerifyGovernmentIDAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<VerifyResponse>> {
	public VerifyGovernmentIDAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<VerifyResponse> doInBackground(UpdateSettingsParams... params) {
		return UserVerificationController.verifyGovernmentId(params[0]);
	}
}
