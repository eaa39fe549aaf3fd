/*
 * Handles download messages for one list row, chosen by msg.what. Progress messages update the bar
 * and percent text found by tag under the row's container. The other codes refresh the adapter or
 * call the listener's onCancel.
 */
package com.galmeza.activity;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ProgressHandler extends Handler {
	
	private AppListAdapter adapter;
	private ViewGroup container;
	private String progressTag;
	private String textTag;
	
	ProgressHandler(AppListAdapter adapter, ViewGroup container, String progressTag, String textTag) {
		this.adapter = adapter;
		this.container = container;
		this.progressTag = progressTag;
		this.textTag = textTag;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		// When auto install is off, the listener is told to cancel before the refresh. The
		// preference defaults to on when it is unset.
		case 1537:
			String autoKey = adapter.context.getString(adapter.resourceIds.getStringId("auto_install_key"));
			boolean autoInstall = adapter.prefStore.getBoolean(autoKey, true);
			if(!autoInstall) {
				adapter.listener.onCancel();
			}
			adapter.notifyDataSetChanged();
			break;
		case 2049:
			adapter.notifyDataSetChanged();
			break;
		case 4097:
			ProgressBar lstPrg =
				container.findViewWithTag(progressTag);
			int progress = 0;
			try {
				// msg.obj carries the percent as text; a null or non-numeric value leaves progress
				// at 0.
				progress = Integer.parseInt(msg.obj.toString());
			} catch (Exception e) {
				
			}
			if(lstPrg != null) lstPrg.setProgress(progress);
			TextView txtView =
				container.findViewWithTag(textTag);
			if(txtView != null) txtView.setText(progress + "%");
			// Reaching 100 also refreshes the whole list.
			if(progress == 100) {
				adapter.notifyDataSetChanged();	
			}
			break;
		case 8914824:
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			break;
		case 8915080:
			adapter.listener.onCancel();
			break;
		case 8915336:
			adapter.notifyDataSetChanged();
			break;
		default:
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
}
