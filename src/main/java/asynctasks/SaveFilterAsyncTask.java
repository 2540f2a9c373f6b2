package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionFilter;
import models.RequestParams;

/**
 * Saves the missions filter the user chose.
 */
public abstract class SaveFilterAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<MissionFilter>> {
	public SaveFilterAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<MissionFilter> doInBackground(Object... params) {
		// params[0] must be the RequestParams and params[1] the formatted filter String.
		return MissionsController.saveFilter((RequestParams) params[0], (String) params[1]);
	}
}
