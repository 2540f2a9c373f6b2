/*
 * Registers a device in the background through the DeviceController instance obtained with this
 * task's context.
 */
package asynctasks;

import Controllers.DeviceController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.Device;
import models.RegisterDeviceResponse;

public abstract class DeviceRegisterAsyncTask extends BaseAsyncTask<Device, Void, HttpResponse<RegisterDeviceResponse>> {
	public DeviceRegisterAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<RegisterDeviceResponse> doInBackground(Device... params) {
		// Only the first Device is registered; any extra arguments are ignored.
		return DeviceController.getInstance(context)
				.register(params[0]);
	}
}
