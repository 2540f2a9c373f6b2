package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

/**
 * Sets the new password of a password reset.
 */
public abstract class UpdatePasswordAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<LoginResponse>> {
	public UpdatePasswordAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the User holding the new password.
		return UserController.updatePassword((RequestParams) params[0], (User) params[1]);
	}
}
