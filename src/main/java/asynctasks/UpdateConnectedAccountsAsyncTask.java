package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.UpdateSettingsParams;

/**
 * Links or unlinks a social account.
 */
public abstract class UpdateConnectedAccountsAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<ErrorResponse>> {
	public UpdateConnectedAccountsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(UpdateSettingsParams... params) {
		return SettingsController.updateConnectedAccount(params[0]);
	}
}
