package asynctasks;

import Controllers.LoggingController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.RequestParams;

/**
 * Sends a log entry to the server.
 */
public abstract class SaveLogAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<ErrorResponse>> {
	public SaveLogAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams; params[1] is the log, a String or any object.
		return LoggingController.saveLog((RequestParams) params[0], params[1]);
	}
}
