/*
 * Sends the business-card verification request through
 * UserVerificationController.verifyBusinessCard in the background, taking the first
 * UpdateSettingsParams, and returns the HttpResponse of VerifyResponse.
 */
package asynctasks;

import Controllers.UserVerificationController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;
import models.VerifyResponse;

/**
 * Uploads a photo of the user's business card for verification.
 */
public abstract class VerifyBusinessCardAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<VerifyResponse>> {
	public VerifyBusinessCardAsyncTask(Context context, ProgressDialog progressDialog) {
		// Unlike the government ID task, this one does not clear showErrorDialog, so
		// BaseAsyncTask's setting applies.
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<VerifyResponse> doInBackground(UpdateSettingsParams... params) {
		return UserVerificationController.verifyBusinessCard(params[0]);
	}
}
