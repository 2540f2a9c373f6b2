package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionParams;
import models.NotificationResponse;
import models.SharedParams;

/**
 * Tells the server that the user shared a result on a social network.
 */
public abstract class SharedAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<NotificationResponse>> {
	public SharedAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(Object... params) {
		// params[0] must be the MissionParams and params[1] the SharedParams.
		return MissionsController.shared((MissionParams) params[0], (SharedParams) params[1]);
	}
}
