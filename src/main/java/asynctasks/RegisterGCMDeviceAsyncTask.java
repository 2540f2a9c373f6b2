package asynctasks;

import Controllers.SettingsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.RegisterDeviceParams;
import models.RequestParams;

/**
 * Sends the device's push notification and location service state to the server.
 */
public abstract class RegisterGCMDeviceAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<ErrorResponse>> {
	public RegisterGCMDeviceAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the RegisterDeviceParams.
		return SettingsController.updateDevice((RequestParams) params[0], (RegisterDeviceParams) params[1]);
	}
}
