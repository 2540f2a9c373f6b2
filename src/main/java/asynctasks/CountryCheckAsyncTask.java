/*
 * Checks the device's country with the server off the UI thread; BaseAsyncTask then dismisses the
 * dialog and routes the RegisterDeviceResponse reply.
 */
package asynctasks;

import Controllers.DeviceController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.Device;
import models.RegisterDeviceResponse;
import models.RequestParams;

public abstract class CountryCheckAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<RegisterDeviceResponse>> {
	public CountryCheckAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<RegisterDeviceResponse> doInBackground(Object... params) {
		// Expects RequestParams and then a Device, in that order; any other order throws
		// ClassCastException.
		return DeviceController.countryCheck(
				(RequestParams) params[0], (Device) params[1]);
	}
}
