/*
 * Sends a password change request in the background and returns the ErrorResponse-typed reply for
 * BaseAsyncTask to route.
 */
package asynctasks;

import Controllers.ChangePasswordController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ChangePasswordParams;
import models.ErrorResponse;

public abstract class ChangePasswordAsyncTask extends BaseAsyncTask<ChangePasswordParams, Void, HttpResponse<ErrorResponse>> {
	public ChangePasswordAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Unhandled error codes then reach onResult instead of an alert, so the subclass must
		// report them.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(ChangePasswordParams... params) {
		return ChangePasswordController.changePassword(params[0]);
	}
}
