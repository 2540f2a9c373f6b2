/*
 * Abandons a mission in the background through MissionsController and hands the response to
 * BaseAsyncTask, which dismisses the progress dialog and routes it; subclasses supply onResult.
 */
package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.MissionParams;
import models.NotificationResponse;

public abstract class AbandonMissionAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<NotificationResponse>> {
	public AbandonMissionAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(Object... params) {
		// Expects a MissionParams and then a numeric String; a non-numeric second value throws
		// NumberFormatException.
		return MissionsController.abandonMission(
				(MissionParams) params[0], Integer.valueOf((String) params[1]));
	}
}
