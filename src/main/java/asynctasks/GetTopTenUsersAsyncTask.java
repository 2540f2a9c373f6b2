/*
 * Wraps the top users request in a task: the caller executes it with one RequestParams, and the
 * controller's reply becomes the task result for the subclass to handle.
 */
package asynctasks;

import Controllers.TopTenController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.TopTenCategoryDetailsResponse;

/**
 * Fetches a page of the top users list, overall or of one category.
 */
public abstract class GetTopTenUsersAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<TopTenCategoryDetailsResponse>> {
	/**
	 * showErrorDialog stays as the base class sets it, unlike the login and sign-up tasks, which
	 * turn it off.
	 */
	public GetTopTenUsersAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<TopTenCategoryDetailsResponse> doInBackground(RequestParams... params) {
		return TopTenController.getTopTenCategoryDetails(params[0]);
	}
}
