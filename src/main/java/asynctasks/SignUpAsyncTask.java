package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

/**
 * Creates a new e-mail account.
 */
public abstract class SignUpAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<LoginResponse>> {
	public SignUpAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the User, both cast from Object.
		return UserController.signup((RequestParams) params[0], (User) params[1]);
	}
}
