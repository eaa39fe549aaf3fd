package com.galmeza.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeza.model.DownloadEntry;
import com.galmeza.push.DrawableKeys;

final class ResumeClickListener implements View.OnClickListener {
	
	private AppListAdapter adapter = null;
	private DownloadEntry item = null;
	private TextView label = null;
	private ImageView icon = null;
	
	ResumeClickListener(AppListAdapter adapter, DownloadEntry item,
			TextView label, ImageView icon) {
		this.adapter = adapter;
		this.item = item;
		this.label = label;
		this.icon = icon;
	}

	public void onClick(View v) {
		
		adapter.downloadManager.pauseDownload(item.packageName + item.version);
		int progress = 
			adapter.downloader.getInt(item.packageName + item.version, 0);
		adapter.cloudProvider.saveProgress(item.packageName, item.version, progress);
		label.setText(adapter.preferences.getStringId("ap_continues"));
		int iconId = 
			adapter.preferences.getDrawableId(DrawableKeys.continueDownloadIcon);
		icon.setBackgroundDrawable(adapter.context2.getResources().getDrawable(iconId));
		adapter.notifyDataSetChanged();
		
	}
	
}
