/*
 * Sends the nearby-mission notification settings through
 * SettingsController.updateNearbyMissionNotification in the background; the reply body is kept as
 * a String in the HttpResponse.
 */
package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;

/**
 * Saves the nearby mission notification state and radius.
 */
public abstract class UpdateNearbyMissionNotifAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<String>> {
	public UpdateNearbyMissionNotifAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<String> doInBackground(UpdateSettingsParams... params) {
		// Any UpdateSettingsParams after the first are ignored.
		return SettingsController.updateNearbyMissionNotification(params[0]);
	}
}
