/*
 * Starts a download for one list row when clicked. It seeds the row's progress bar and percent
 * text from the progress saved in the adapter's preference store, and wraps the item and the
 * adapter's keyword in a DownloadModel. It then queues that model with the adapter's download
 * manager, together with a handler tied to the row, and refreshes the list.
 */
package com.galmeza.activity;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.model.DownloadModel;

final class DownloadClickListener implements View.OnClickListener {
	
	private AppListAdapter adapter = null;
	private AppDownloadInfo item = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;
	private ProgressBar secondProgressBar = null;
	private String progressTag = null;
	private TextView secondText = null;
	private String progressTextTag = null;
	private String textTag = null;
	private ViewGroup container = null;
	
	DownloadClickListener(AppListAdapter adapter, AppDownloadInfo item,
			ProgressBar progressBar, TextView progressText,
			ProgressBar secondProgressBar, String progressTag, TextView secondText,
			String progressTextTag, String textTag, ViewGroup container) {
		this.adapter = adapter;
		this.item = item;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.secondProgressBar = secondProgressBar;
		this.progressTag = progressTag;
		this.secondText = secondText;
		this.progressTextTag = progressTextTag;
		this.textTag = textTag;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		// Saved progress is keyed by the package name with the version code appended. When nothing
		// is saved it starts at 0, so the row shows "0%".
		int progress =
			adapter.prefStore.getInt(item.packageName + item.versionCode, 0);
		item.progress = progress;
		progressBar.setProgress(progress);
		progressText.setText(progress + "%");
		DownloadModel download = new DownloadModel(item, adapter.keyword);
		// The handler is bound to this row's progress tags and container, and is passed to
		// addDownloadTask to receive its messages.
		Handler progressHandler = adapter.createHandler(progressTag, progressTextTag, container);
		adapter.downloadManager.addDownloadTask(progressHandler, download);
		adapter.notifyDataSetChanged();
	}
	
}
