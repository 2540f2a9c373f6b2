/*
 * Runs the mission result request on the background thread, passing the first RequestParams to
 * MissionsController and giving back its reply as the task's result.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MyMissionResult;
import models.RequestParams;

/**
 * Fetches the result of one of the user's missions.
 */
public abstract class MyMissionResultAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MyMissionResult>> {
	public MyMissionResultAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MyMissionResult> doInBackground(RequestParams... params) {
		// Needs at least one argument, and only the first is read.
		return MissionsController.getMyMissionResult(params[0]);
	}
}
