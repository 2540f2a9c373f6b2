/*
 * Fetches map missions on the background thread through the same MissionsController.getMissions
 * call that MissionsAsyncTask makes, so only the RequestParams the caller passes tell the two
 * apart.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionsList;
import models.RequestParams;

/**
 * Fetches the missions shown on the map.
 */
public abstract class MapMissionsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MissionsList>> {
	public MapMissionsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MissionsList> doInBackground(RequestParams... params) {
		return MissionsController.getMissions(params[0]);
	}
}
