/*
 * Fetches the terms through UserController.getTerms on the background thread, passing the first
 * RequestParams and returning the HttpResponse as received.
 */
package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.Terms;

/**
 * Fetches the terms and conditions.
 */
public abstract class TermsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<Terms>> {
	public TermsAsyncTask(Context context, ProgressDialog progressDialog) {
		// showErrorDialog is left as BaseAsyncTask sets it.
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<Terms> doInBackground(RequestParams... params) {
		return UserController.getTerms(params[0]);
	}
}
