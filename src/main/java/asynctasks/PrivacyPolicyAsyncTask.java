/*
 * Loads the privacy policy on the task's background thread and passes the controller's reply on as
 * the task result.
 */
package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.Privacy;
import models.RequestParams;

/**
 * Fetches the privacy policy.
 */
public abstract class PrivacyPolicyAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<Privacy>> {
	public PrivacyPolicyAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<Privacy> doInBackground(RequestParams... params) {
		// Reads only the first RequestParams, and passing none throws
		// ArrayIndexOutOfBoundsException.
		return UserController.getPrivacyPolicy(params[0]);
	}
}
