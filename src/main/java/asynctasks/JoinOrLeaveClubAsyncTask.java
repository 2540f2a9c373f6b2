package asynctasks;

import Controllers.ClubsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ClubsParams;
import models.NotificationResponse;

/**
 * Joins or leaves a club, as the operation of the ClubsParams says.
 */
public abstract class JoinOrLeaveClubAsyncTask extends BaseAsyncTask<ClubsParams, Void, HttpResponse<NotificationResponse>> {
	public JoinOrLeaveClubAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, which shows their toast or message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(ClubsParams... params) {
		return ClubsController.joinOrLeave(params[0]);
	}
}
