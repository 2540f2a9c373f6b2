/*
 * Loads badge data for the given RequestParams in the background; BaseAsyncTask dismisses the
 * progress dialog and routes the response.
 */
package asynctasks;

import Controllers.BadgesController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.BadgesResponse;
import models.RequestParams;

public abstract class GetBadgesAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<BadgesResponse>> {
	public GetBadgesAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<BadgesResponse> doInBackground(RequestParams... params) {
		// Only the first parameter is used.
		return BadgesController.getBadges(params[0]);
	}
}
