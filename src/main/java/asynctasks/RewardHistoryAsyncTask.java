/*
 * Fetches one page of reward history on the task's background thread, forwarding the first
 * RequestParams to RewardsController and returning its reply as the task result.
 */
package asynctasks;

import Controllers.RewardsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.RewardHistoryResponse;

/**
 * Fetches a page of the user's pending and received rewards.
 */
public abstract class RewardHistoryAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<RewardHistoryResponse>> {
	public RewardHistoryAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<RewardHistoryResponse> doInBackground(RequestParams... params) {
		// An execute() call with no arguments throws ArrayIndexOutOfBoundsException here.
		return RewardsController.getRewardsHistory(params[0]);
	}
}
