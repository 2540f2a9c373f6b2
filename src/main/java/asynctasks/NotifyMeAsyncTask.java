package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

/**
 * Leaves the user's e-mail to be told when the app comes to their country.
 */
public abstract class NotifyMeAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<LoginResponse>> {
	public NotifyMeAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<LoginResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the User holding the e-mail.
		return UserController.notifyMe((RequestParams) params[0], (User) params[1]);
	}
}
