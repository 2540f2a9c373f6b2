/*
 * Loads the clubs list for the given RequestParams in the background; BaseAsyncTask dismisses the
 * progress dialog and routes the response.
 */
package asynctasks;

import Controllers.ClubsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ClubsList;
import models.RequestParams;

public abstract class ClubsAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<ClubsList>> {
	public ClubsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ClubsList> doInBackground(RequestParams... params) {
		// Only the first parameter is used.
		return ClubsController.getClubs(params[0]);
	}
}
