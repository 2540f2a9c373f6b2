/*
 * Deactivates the account in the background from settings params, then lets BaseAsyncTask route
 * the reply.
 */
package asynctasks;

import Controllers.DeactivateAccountController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.UpdateSettingsParams;

public abstract class DeactivateAccountAsyncTask extends
		BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<ErrorResponse>> {
	public DeactivateAccountAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Turns off the base alert, so unhandled error codes are passed to onResult and the
		// subclass handles the messaging.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(UpdateSettingsParams... params) {
		return DeactivateAccountController.deactivateAccount(params[0]);
	}
}
