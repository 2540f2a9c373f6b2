/*
 * Loads a mission's details from MissionParams off the UI thread; subclasses receive the response
 * through onResult.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionDetails;
import models.MissionParams;

public abstract class GetMissionsDetailsAsyncTask extends BaseAsyncTask<MissionParams, Void, HttpResponse<MissionDetails>> {
	public GetMissionsDetailsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MissionDetails> doInBackground(MissionParams... params) {
		// Only params[0] is read; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return MissionsController.getMissionDetails(params[0]);
	}
}
