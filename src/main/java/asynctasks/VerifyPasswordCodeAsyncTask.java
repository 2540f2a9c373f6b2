package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

/**
 * Checks the code of a password reset link.
 */
public abstract class VerifyPasswordCodeAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<LoginResponse>> {
	public VerifyPasswordCodeAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the User holding the code.
		return UserController.verifyPasswordCode((RequestParams) params[0], (User) params[1]);
	}
}
