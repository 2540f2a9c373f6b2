package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.NotificationResponse;
import models.RequestParams;

/**
 * Sends a referral or club code the user entered.
 */
public abstract class SaveReferralAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<NotificationResponse>> {
	public SaveReferralAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, which shows their message under the code boxes.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the code String.
		return MissionsController.saveReferral((RequestParams) params[0], (String) params[1]);
	}
}
