package com.galmeza.activity;

import android.content.Context;

import com.evvanix.cache.EventReporter;
import com.galmeza.download.BackgroundTask;
import com.galmeza.model.AirPush;
import com.galmeza.net.ResourceService;

import java.util.ArrayList;

/**
 * The push cycle of the start: push settings, then the push list, each received push reported.
 */
final class TopOneLoadTask extends BackgroundTask {

	private TopOneActivity activity;

	TopOneLoadTask(TopOneActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground() {
		Context ctx = activity.getApplicationContext();
		ResourceService service = new ResourceService(ctx);
		service.fetchConfig();
		ArrayList<AirPush> pushes = service.getPushList();
		if (pushes != null) {
			for (AirPush push : pushes) {
				EventReporter.reportReceiveAirpush(ctx, push.pushId, push.pushType);
			}
		}
		return pushes;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		activity.onPushesReceived((ArrayList<AirPush>) result);
	}
}
