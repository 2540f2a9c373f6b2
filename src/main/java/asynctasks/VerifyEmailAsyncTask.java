/*
 * Calls UserVerificationController.verifyEmail on the background thread with the first
 * RequestParams; the HttpResponse it returns carries an ErrorResponse body.
 */
package asynctasks;

import Controllers.UserVerificationController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.RequestParams;

/**
 * Asks the server to send a verification e-mail.
 */
public abstract class VerifyEmailAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<ErrorResponse>> {
	public VerifyEmailAsyncTask(Context context, ProgressDialog progressDialog) {
		// showErrorDialog keeps the value BaseAsyncTask gives it.
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(RequestParams... params) {
		return UserVerificationController.verifyEmail(params[0]);
	}
}
