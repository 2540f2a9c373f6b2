/*
 * Loads the user's server-side settings on the task's background thread and returns the
 * controller's reply as the task result for the subclass to handle.
 */
package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.UserSavedSettingsResponse;

/**
 * Fetches the settings the user saved on the server.
 */
public abstract class GetUserSavedSettingsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<UserSavedSettingsResponse>> {
	public GetUserSavedSettingsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<UserSavedSettingsResponse> doInBackground(RequestParams... params) {
		// Arguments after the first are ignored, and an empty execute() throws
		// ArrayIndexOutOfBoundsException here.
		return SettingsController.getSavedUserSettings(params[0]);
	}
}
