package asynctasks;

import Controllers.ClientDataController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.ErrorResponse;
import models.RequestParams;

/**
 * Used to check if the token is valid
 */
public abstract class CheckClientTokenAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<ErrorResponse>> {

	/**
	 * @param context
	 * @param progressDialog is dismissed when the call is done
	 */
	public CheckClientTokenAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
		
	}

	@Override
	protected HttpResponse<ErrorResponse> doInBackground(Object... params) {
		// Expects params[0] to be a RequestParams and params[1] a String. Wrong types or order
		// throw ClassCastException on the background thread.
		HttpResponse<ErrorResponse> responseHttpResponse = ClientDataController.getClientResponse((RequestParams)params[0], (String)params[1]);
		return responseHttpResponse;
	}

}
