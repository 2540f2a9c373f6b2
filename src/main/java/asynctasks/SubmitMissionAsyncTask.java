package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.NotificationResponse;
import models.RequestParams;

/**
 * Submits the answers of a mission, a task or a card.
 */
public abstract class SubmitMissionAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<NotificationResponse>> {
	public SubmitMissionAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, which shows their notification or message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams (or MissionParams) and params[1] the answers String.
		return MissionsController.submitMission((RequestParams) params[0], (String) params[1]);
	}
}
