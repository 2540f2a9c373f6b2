/*
 * Requests a password reset through UserController off the UI thread and returns the reply to
 * BaseAsyncTask for routing.
 */
package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

public abstract class ForgotPasswordAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<LoginResponse>> {
	public ForgotPasswordAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(Object... params) {
		// Expects RequestParams and then a User; arguments of other types throw
		// ClassCastException.
		return UserController.forgotPassword((RequestParams) params[0],
				(User) params[1]);
	}
}
