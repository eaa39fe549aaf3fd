/*
 * On click, installs the APK at the item's file path when that file exists, otherwise hands the
 * item to the adapter's listener through onItemAction, then refreshes the list.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.util.AppUtils;

import java.io.File;

final class OpenOrInstallListener implements View.OnClickListener {
	
	private AppListAdapter adapter = null;
	private AppDownloadInfo item = null;
	
	OpenOrInstallListener(AppListAdapter adapter, AppDownloadInfo item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if(new File(item.filePath).exists()) {
			AppUtils.installApk(adapter.context, item.filePath);
		} else {
			adapter.listener.onItemAction(item);
		}
		adapter.notifyDataSetChanged();	
	}
	
}
