/*
 * Sends the remind-me-later request on the background thread and returns the controller's reply,
 * typed HttpResponse<ErrorResponse> as in the device update task.
 */
package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.RequestParams;

/**
 * Asks the server to ask for an app rating later.
 */
public abstract class RemindMeLaterAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<ErrorResponse>> {
	/**
	 * showErrorDialog stays as the base class sets it, unlike the login, sign-up, club, referral
	 * and mission time tasks, which clear it.
	 */
	public RemindMeLaterAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(RequestParams... params) {
		return SettingsController.remindMeLater(params[0]);
	}
}
