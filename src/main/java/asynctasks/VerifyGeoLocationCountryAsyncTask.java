package asynctasks;

import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.VerifyGeoLocationCountryResponse;

/**
 * Asks whether the app is available in the country of the coordinates held by the RequestParams.
 */
public abstract class VerifyGeoLocationCountryAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<VerifyGeoLocationCountryResponse>> {
	public VerifyGeoLocationCountryAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<VerifyGeoLocationCountryResponse> doInBackground(RequestParams... params) {
		return UserController.verifyGeoLocationCountry(params[0]);
	}
}
