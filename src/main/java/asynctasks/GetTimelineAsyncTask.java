/*
 * Sends the timeline request on the task's background thread, passing one RequestParams to the
 * controller and handing its reply back as the task result.
 */
package asynctasks;

import Controllers.TimelineController;

import android.app.ProgressDialog;
import android.content.Context;

import http.HttpResponse;

import models.RequestParams;
import models.TimelineResponse;

/**
 * Fetches a page of the user's timeline stories.
 */
public abstract class GetTimelineAsyncTask extends BaseAsyncTask<RequestParams, Void, HttpResponse<TimelineResponse>> {
	public GetTimelineAsyncTask(Context context, ProgressDialog progressDialog) {
		super(context, progressDialog);
	}

	@Override
	protected HttpResponse<TimelineResponse> doInBackground(RequestParams... params) {
		// Only the first RequestParams is read, and an execute() with none throws
		// ArrayIndexOutOfBoundsException.
		return TimelineController.getTimeline(params[0]);
	}
}
