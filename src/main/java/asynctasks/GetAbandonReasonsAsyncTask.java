/*
 * Fetches mission abandon reasons in the background; because the payload is a list rather than an
 * ErrorResponse, BaseAsyncTask delivers it to onResult only when the result string is success.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import java.util.ArrayList;

import models.AbandonReason;
import models.MissionParams;

public abstract class GetAbandonReasonsAsyncTask extends BaseAsyncTask<MissionParams, Void, HttpResponse<ArrayList<AbandonReason>>> {
	public GetAbandonReasonsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ArrayList<AbandonReason>> doInBackground(MissionParams... params) {
		return MissionsController.getAbandonReasons(params[0]);
	}
}
