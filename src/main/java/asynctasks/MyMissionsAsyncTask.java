/*
 * Loads the user's missions on the task's background thread, and the subclass receives the
 * controller's reply as the result.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MyMissionsResponse;
import models.RequestParams;

/**
 * Fetches the user's live, in review and completed missions.
 */
public abstract class MyMissionsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MyMissionsResponse>> {
	/**
	 * Keeps the base class's error dialog setting, because showErrorDialog is not cleared here as
	 * it is in the login task.
	 */
	public MyMissionsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MyMissionsResponse> doInBackground(RequestParams... params) {
		return MissionsController.getMyMissions(params[0]);
	}
}
