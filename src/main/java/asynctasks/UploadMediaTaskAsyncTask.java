package asynctasks;

import Controllers.MissionsController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import interfaces.UploadMediaTaskInterface;

import models.NotificationResponse;
import models.RequestParams;
import models.UploadMediaTaskParams;

/**
 * Uploads the media file of one task of a submitted mission.
 */
public abstract class UploadMediaTaskAsyncTask extends BaseAsyncTask<Object, Void, HttpResponse<NotificationResponse>> {
	public UploadMediaTaskAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<NotificationResponse> doInBackground(Object... params) {
		// params: RequestParams, UploadMediaTaskParams and the UploadMediaTaskInterface told of progress.
		return MissionsController.uploadMediaTasks((RequestParams) params[0],
				(UploadMediaTaskParams) params[1], (UploadMediaTaskInterface) params[2]);
	}
}
