/*
 * Runs the sign-out request in the background through UserController.signout and returns its
 * HttpResponse of LoginResponse unchanged.
 */
package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;

/**
 * Signs the user out on the server.
 */
public abstract class SignoutAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<LoginResponse>> {
	public SignoutAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(RequestParams... params) {
		// Only params[0] is read; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		return UserController.signout(params[0]);
	}
}
