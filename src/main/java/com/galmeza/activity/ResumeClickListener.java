/*
 * On click, removes the item's download task, writes its saved progress to the download database,
 * switches the row's label and icon to the continue state, and refreshes the list.
 */
package com.galmeza.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.push.DrawableKeys;

final class ResumeClickListener implements View.OnClickListener {
	
	private AppListAdapter adapter = null;
	private AppDownloadInfo item = null;
	private TextView label = null;
	private ImageView icon = null;
	
	ResumeClickListener(AppListAdapter adapter, AppDownloadInfo item,
			TextView label, ImageView icon) {
		this.adapter = adapter;
		this.item = item;
		this.label = label;
		this.icon = icon;
	}

	public void onClick(View v) {
		
		// The task key and the preference key are the same string, the package name with the
		// version code appended, so both refer to one download.
		adapter.downloadManager.removeTask(item.packageName + item.versionCode);
		int progress = 
			adapter.prefStore.getInt(item.packageName + item.versionCode, 0);
		adapter.downloadDatabase.updateProgress(item.packageName, item.versionCode, progress);
		label.setText(adapter.resourceIds.getStringId("ap_continues"));
		int iconId = 
			adapter.resourceIds.getDrawableId(DrawableKeys.continueDownloadIcon);
		icon.setBackgroundDrawable(adapter.context.getResources().getDrawable(iconId));
		adapter.notifyDataSetChanged();
		
	}
	
}
