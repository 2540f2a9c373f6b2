/*
 * Runs SettingsController.updateRewardAccounts in the background with the first
 * UpdateSettingsParams and returns its HttpResponse, whose body is a String.
 */
package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;

/**
 * Saves the user's reward accounts.
 */
public abstract class UpdateRewardAccountsAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<String>> {
	public UpdateRewardAccountsAsyncTask(Context context, ProgressDialog progressDialog) {
		// There is no showErrorDialog override here, so BaseAsyncTask's setting applies.
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<String> doInBackground(UpdateSettingsParams... params) {
		return SettingsController.updateRewardAccounts(params[0]);
	}
}
