package asynctasks;

import Controllers.BIOController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.BIOParams;
import models.ErrorResponse;

/**
 * Saves the BIO details the user edited.
 */
public abstract class UpdateBIODetailsAsyncTask extends BaseAsyncTask<BIOParams, Void, HttpResponse<ErrorResponse>> {
	public UpdateBIODetailsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Error responses reach onResult, where the caller shows the error message itself.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(BIOParams... params) {
		return BIOController.updateBIODetails(params[0]);
	}
}
