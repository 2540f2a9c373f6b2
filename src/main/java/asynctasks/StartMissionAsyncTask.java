package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionParams;
import models.MissionStartDetails;

/**
 * Starts or resumes a mission and fetches its tasks.
 */
public abstract class StartMissionAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<MissionStartDetails>> {
	public StartMissionAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, which shows their notification (toast, PIN or
		// screener question) and checks code 433.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<MissionStartDetails> doInBackground(Object... params) {
		// params: MissionParams, answer String, location id String and deep link Boolean, in this order.
		return MissionsController.startMission((MissionParams) params[0], (String) params[1],
				(String) params[2], (Boolean) params[3]);
	}
}
