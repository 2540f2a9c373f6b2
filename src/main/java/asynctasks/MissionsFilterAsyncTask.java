package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionFilter;
import models.RequestParams;

/**
 * Fetches the mission types and brands the missions list can be filtered by.
 */
public abstract class MissionsFilterAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MissionFilter>> {
	public MissionsFilterAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MissionFilter> doInBackground(RequestParams... params) {
		return MissionsController.getMissionFilter(params[0]);
	}
}
