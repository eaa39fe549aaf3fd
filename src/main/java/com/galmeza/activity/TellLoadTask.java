/*
 * Loads the download list screen. On a background thread it builds one list from the in-progress
 * and finished downloads in the database, each group led by a header row whose name holds the
 * group's count. On the UI thread it then fills the activity's adapter or shows the empty view.
 * onPreExecute clears the adapter and shows the loading state first, so each run starts from an
 * empty list.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.download.BackgroundTask;
import com.galmeza.model.AppDownloadInfo;

import java.util.ArrayList;
import java.util.List;

final class TellLoadTask extends BackgroundTask {
	
	private TellActivity activity = null;
	
	TellLoadTask(TellActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		List<AppDownloadInfo> tasks = (List<AppDownloadInfo>) result;
		activity.loadingLayout.setVisibility(View.GONE);
		
		// A null or empty list hides the list layout and shows the empty view; the loading layout
		// is hidden in both cases.
		if(tasks == null || tasks.size() == 0) {
			activity.listLayout.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
			return;
		}
		
		if(tasks != null && tasks.size() > 0) {
			for(int i = 0, count = tasks.size(); i < count; i++) {
				AppDownloadInfo current = tasks.get(i);
				activity.adapter.add(current);
			}
		}
		activity.adapter.notifyDataSetChanged();	
	}

	@Override
	protected Object doInBackground() {
		
		List<AppDownloadInfo> downloadingList =
			activity.downloadDatabase.queryInProgress();
		List<AppDownloadInfo> installList =
			activity.downloadDatabase.queryFinished();
		List<AppDownloadInfo> list = new ArrayList<AppDownloadInfo>();
		if(downloadingList != null) {
			int count = downloadingList.size();
			// A header is added only when its group has entries. For example, 2 in-progress and 0
			// finished downloads give three rows: one header and two downloads.
			if(count > 0) {
				String format = activity.getString(activity.resourceIds.getStringId("ap_count_downloading"));
				String title = String.format(format, count);
				AppDownloadInfo headerModel = new AppDownloadInfo();
				headerModel.appName = title;
				headerModel.flagTitle = true;
				list.add(headerModel);
			}
			for(int i = 0; i < count; i++) {
				AppDownloadInfo current = downloadingList.get(i);
				// flagTitle is reset on every real entry, so only the inserted header rows carry
				// true.
				current.flagTitle = false;
				list.add(current);
			}
		}
		
		if(installList != null) {
			int count = installList.size();
			if(count > 0) {
				String format = activity.getString(activity.resourceIds.getStringId("ap_count_installable"));
				String title = String.format(format, count);
				AppDownloadInfo headerModel = new AppDownloadInfo();
				headerModel.appName = title;
				headerModel.flagTitle = true;
				list.add(headerModel);
			}
			for(int i = 0; i < count; i++) {
				AppDownloadInfo current = installList.get(i);
				current.flagTitle = false;
				list.add(current);
			}
		}
	
		return list;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		activity.listLayout.setVisibility(View.VISIBLE);
		activity.emptyView.setVisibility(View.GONE);
		activity.progressOverlay.setVisibility(View.VISIBLE);
		// The adapter is cleared before the emptiness check, so the loading layout is shown on
		// every run.
		activity.adapter.clear();
		if(activity.adapter != null && activity.adapter.isEmpty()) {
			activity.loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
