/*
 * Fetches BIO details for the given RequestParams off the UI thread; BaseAsyncTask then routes the
 * response to onResult or to its error handling.
 */
package asynctasks;

import Controllers.BIOController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.BIOResponse;
import models.RequestParams;

/**
 * AsyncTask used to fetch BIO details
 */
public abstract class BIODetailsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<BIOResponse>> {
	public BIODetailsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<BIOResponse> doInBackground(RequestParams... params) {
		// Only the first parameter is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return BIOController.getBIODetails(params[0]);
	}
}
