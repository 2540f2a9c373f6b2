/*
 * Fetches the top-ten categories off the UI thread through TopTenController, then BaseAsyncTask
 * routes the reply to onResult or to its error handling.
 */
package asynctasks;

import Controllers.TopTenController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.TopTenCategoriesResponse;

public abstract class GetCategoriesAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<TopTenCategoriesResponse>> {
	public GetCategoriesAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<TopTenCategoriesResponse> doInBackground(RequestParams... params) {
		// Uses only the first RequestParams.
		return TopTenController.getTopTenCategories(params[0]);
	}
}
