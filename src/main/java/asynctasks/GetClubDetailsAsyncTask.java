/*
 * Loads one club's details from ClubsParams in the background and hands the reply to BaseAsyncTask
 * for routing.
 */
package asynctasks;

import Controllers.ClubsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ClubDetails;
import models.ClubsParams;

public abstract class GetClubDetailsAsyncTask extends BaseAsyncTask<ClubsParams, Void, HttpResponse<ClubDetails>> {
	public GetClubDetailsAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<ClubDetails> doInBackground(ClubsParams... params) {
		// Extra parameters are ignored.
		return ClubsController.getClubDetails(params[0]);
	}
}
