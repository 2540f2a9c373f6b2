package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;

/**
 * Saves one notification preference.
 */
public abstract class UpdateNotificationPrefsAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<String>> {
	public UpdateNotificationPrefsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller undoes the change.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<String> doInBackground(UpdateSettingsParams... params) {
		return SettingsController.updateNotificationPrefs(params[0]);
	}
}
