/*
 * Turns a tap on a list row's download button into a queued download task. It reads the push and
 * the context from the adapter's package-private fields when the tap happens, not when the
 * listener is built.
 */
package com.galmeza.activity;

import android.os.Handler;
import android.view.View;

import com.galmeza.download.DownloadManager;
import com.galmeza.model.AppListItem;
import com.galmeza.model.DownloadModel;

/**
 * Queues the download of a resource list row's app, tagged with the adapter's push.
 */
final class DownloadButtonClickListener implements View.OnClickListener {

	private ResourceAdapter adapter = null;
	private AppListItem item = null;

	DownloadButtonClickListener(ResourceAdapter adapter, AppListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Each tap builds a fresh DownloadModel, so two taps hand the manager two separate models.
		DownloadModel download = new DownloadModel(item, adapter.push);
		// The row shows no progress, so the task's messages go to a handler that ignores them.
		DownloadManager.getInstance(adapter.context.getApplicationContext())
				.addDownloadTask(new Handler(), download);
	}

}
