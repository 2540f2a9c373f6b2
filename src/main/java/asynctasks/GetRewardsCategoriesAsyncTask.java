package asynctasks;

import Controllers.RewardsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.RewardsCategories;

/**
 * Fetches the reward categories of the marketplace with their brands and the user credit.
 */
public abstract class GetRewardsCategoriesAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<RewardsCategories>> {
	public GetRewardsCategoriesAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<RewardsCategories> doInBackground(RequestParams... params) {
		return RewardsController.getRewardsCategories(params[0]);
	}
}
