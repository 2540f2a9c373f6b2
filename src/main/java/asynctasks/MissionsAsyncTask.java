package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionsList;
import models.RequestParams;

/**
 * Fetches a page of the missions list, or of the nearby missions, as the end point says.
 */
public abstract class MissionsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MissionsList>> {
	public MissionsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MissionsList> doInBackground(RequestParams... params) {
		return MissionsController.getMissions(params[0]);
	}
}
