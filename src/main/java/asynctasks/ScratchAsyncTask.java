/*
 * Loads scratch card data on the background thread: the caller passes one RequestParams, and its
 * subclass receives MissionsController's reply as the result.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.ScratchMission;

/**
 * Fetches the data of a scratch card.
 */
public abstract class ScratchAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<ScratchMission>> {
	public ScratchAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ScratchMission> doInBackground(RequestParams... params) {
		// Arguments after the first are ignored.
		return MissionsController.getScratchData(params[0]);
	}
}
