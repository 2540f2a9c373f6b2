/*
 * Submits a reward claim through RewardsController off the UI thread and lets BaseAsyncTask route
 * the reply.
 */
package asynctasks;

import Controllers.RewardsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ClaimRewardParam;
import models.ClaimRewardResponse;

/**
 * AsyncTask to send claim data to web
 */
public abstract class ClaimRewardAsyncTask extends BaseAsyncTask<ClaimRewardParam, Void, HttpResponse<ClaimRewardResponse>> {
	public ClaimRewardAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		// Turns off the base alert, so server errors without a branch of their own are delivered
		// to onResult for the subclass to show.
		showErrorDialog = false;
	}

	@Override
	protected HttpResponse<ClaimRewardResponse> doInBackground(ClaimRewardParam... params) {
		return RewardsController.claimReward(params[0]);
	}
}
