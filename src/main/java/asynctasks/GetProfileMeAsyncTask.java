/*
 * Loads profile data through ProfileController off the UI thread; BaseAsyncTask routes the
 * response to onResult or to its error handling.
 */
package asynctasks;

import Controllers.ProfileController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ProfileDataResponse;
import models.RequestParams;

public abstract class GetProfileMeAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<ProfileDataResponse>> {
	public GetProfileMeAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ProfileDataResponse> doInBackground(RequestParams... params) {
		// Only the first parameter is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return ProfileController.getProfileData(params[0]);
	}
}
