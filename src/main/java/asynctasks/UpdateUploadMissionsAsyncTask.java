/*
 * Sends the upload-network choice through SettingsController.updateUploadMissions on the
 * background thread and returns the HttpResponse, whose body is a String.
 */
package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.UpdateSettingsParams;

/**
 * Saves the network missions may be uploaded on.
 */
public abstract class UpdateUploadMissionsAsyncTask extends BaseAsyncTask<UpdateSettingsParams, Void, HttpResponse<String>> {
	public UpdateUploadMissionsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<String> doInBackground(UpdateSettingsParams... params) {
		// Only params[0] is sent; an empty params array throws ArrayIndexOutOfBoundsException.
		return SettingsController.updateUploadMissions(params[0]);
	}
}
