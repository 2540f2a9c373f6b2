/*
 * Fetches crowd data for the given RequestParams in the background, leaving dialog dismissal and
 * error routing to BaseAsyncTask.
 */
package asynctasks;

import Controllers.MyCrowdController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MyCrowdResponse;
import models.RequestParams;

public abstract class GetMyCrowdAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<MyCrowdResponse>> {
	public GetMyCrowdAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MyCrowdResponse> doInBackground(RequestParams... params) {
		// Only the first parameter is used.
		return MyCrowdController.getMyCrowdData(params[0]);
	}
}
