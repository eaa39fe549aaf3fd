package com.galmeza.activity;

import android.view.View;

import com.galmeza.model.DownloadEntry;
import com.galmeza.util.AppUtils;

import java.io.File;

final class OpenOrInstallListener implements View.OnClickListener {
	
	private AppListAdapter adapter = null;
	private DownloadEntry item = null;
	
	OpenOrInstallListener(AppListAdapter adapter, DownloadEntry item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if(new File(item.filePath).exists()) {
			AppUtils.installApk(adapter.context2, item.filePath);
		} else {
			adapter.listener.onFileMissing(item);
		}
		adapter.notifyDataSetChanged();	
	}
	
}
