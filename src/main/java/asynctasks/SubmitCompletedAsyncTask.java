package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionParams;
import models.SubmitCompletedResponse;

/**
 * Fetches the result shown once a submitted mission is complete.
 */
public abstract class SubmitCompletedAsyncTask extends BaseAsyncTask<MissionParams, Void, HttpResponse<SubmitCompletedResponse>> {
	public SubmitCompletedAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<SubmitCompletedResponse> doInBackground(MissionParams... params) {
		return MissionsController.getSubmitCompletedResult(params[0]);
	}
}
