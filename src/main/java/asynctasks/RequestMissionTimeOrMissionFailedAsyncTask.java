package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionParams;
import models.NotificationResponse;

/**
 * Requests more time for a mission, or reports it failed, as the operation of the MissionParams says.
 */
public abstract class RequestMissionTimeOrMissionFailedAsyncTask extends BaseAsyncTask<MissionParams, Void, HttpResponse<NotificationResponse>> {
	public RequestMissionTimeOrMissionFailedAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, which shows their message in the toast banner.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(MissionParams... params) {
		return MissionsController.requestMissionTimeOrSubmitMissionFailed(params[0]);
	}
}
