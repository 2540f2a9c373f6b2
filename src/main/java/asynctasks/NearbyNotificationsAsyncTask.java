/*
 * Checks for nearby missions through UserController on the background thread and returns the reply
 * as the task result for the subclass to act on.
 */
package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.NearbyNotificationsResponse;
import models.RequestParams;

/**
 * Asks the server whether missions are near the user.
 */
public abstract class NearbyNotificationsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<NearbyNotificationsResponse>> {
	public NearbyNotificationsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<NearbyNotificationsResponse> doInBackground(RequestParams... params) {
		// Only params[0] is read, so an execute() call with no RequestParams throws
		// ArrayIndexOutOfBoundsException.
		return UserController.getNearbyNotification(params[0]);
	}
}
