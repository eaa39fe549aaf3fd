/*
 * Ties a database-backed list of downloads to a short menu. Each row's install status picks the
 * action entry, and the chosen view's tag decides between the row's own behaviour and deletion.
 * Deleting clears the task, stored data and notifications, reloads the list, and broadcasts a
 * refresh for other screens.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvanix.config.ConstantCodes;
import com.galmeza.download.DownloadManager;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.push.ActionConstants;
import com.galmeza.util.AppInstallStatus;
import com.galmeza.util.AppUtils;
import com.galmeza.util.ResourceIds;

/**
 * The download list: a "downloading" group with the unfinished downloads and an "installable"
 * group with the finished ones, loaded again each time the screen shows. A tap on a row opens a
 * menu with what the row's state allows, and delete.
 */
public final class TellActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Ids given to the menu entries; the clicked entry's view tag is compared against MENU_DELETE,
	 * and anything else counts as the action.
	 */
	private static final int MENU_ACTION = 1;

	private static final int MENU_DELETE = 2;

	AppListAdapter adapter;
	DownloadDao downloadDatabase;
	PrefsHelper settingsStore;
	ResourceIds resourceIds;
	View loadingLayout;
	View listLayout;
	View emptyView;
	View progressOverlay;
	ContextMenuDialog actionDialog;
	private ListView listView;
	private DownloadManager downloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getApplicationContext();
		resourceIds = ResourceIds.getInstance(ctx);
		setContentView(resourceIds.getLayoutId("su_tell_layout"));
		downloadDatabase = DownloadDao.getInstance(ctx);
		downloadManager = DownloadManager.getInstance(ctx);
		// The progress of each download is kept here under packageName + versionCode.
		settingsStore = AppUtils.getAirpushStore(ctx);
		loadingLayout = findViewById(resourceIds.getViewId("ap_tell_loading"));
		progressOverlay = findViewById(resourceIds.getViewId("ap_tell_progress"));
		listLayout = findViewById(resourceIds.getViewId("ap_tell_list_layout"));
		emptyView = findViewById(resourceIds.getViewId("ap_tell_empty"));
		listView = findViewById(resourceIds.getViewId("ap_tell_list"));
		adapter = new AppListAdapter(this, new TellDeleteListener(this), ConstantCodes.secondaryCode, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list loads on every resume, so downloads that changed while the screen was hidden
		// show their current state.
		startLoad();
	}

	void startLoad() {
		new TellLoadTask(this).execute();
	}

	/**
	 * The menu follows the same states as TellItemClickListener: install for 1 and 5, pause for 4,
	 * nothing while installing (7), continue for any other unfinished row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppDownloadInfo item = (AppDownloadInfo) adapter.getItem(position);
		int status = AppInstallStatus.getStatus(getApplicationContext(), item.packageName, item.versionCode);
		if (status == 7) {
			return;
		}
		// A new dialog is made for each tap; the field keeps only the latest one.
		actionDialog = new ContextMenuDialog(this);
		actionDialog.setClickListener(new TellItemClickListener(this, item));
		String action = null;
		if (status == 1 || status == 5) {
			action = "ap_download_ok";
		} else if (status == 4) {
			action = "ap_pause";
		} else if (item.progress != 100) {
			action = "ap_continues";
		}
		if (action != null) {
			actionDialog.addMenuItem(resourceIds.getStringId(action), MENU_ACTION);
			actionDialog.addSeparator();
		}
		actionDialog.addMenuItem(resourceIds.getStringId("ap_tell_delete"), MENU_DELETE);
		actionDialog.show();
	}

	void onFinishedItem(View view, AppDownloadInfo item) {
		// Calling equals on the Integer keeps a null tag from throwing and treats it as the
		// action.
		if (Integer.valueOf(MENU_DELETE).equals(view.getTag())) {
			deleteItem(item);
		} else {
			// The action goes through the same listener the row uses to open or install.
			new OpenOrInstallListener(adapter, item).onClick(view);
		}
	}

	/**
	 * Pause or continue is the row's own button, which carries the listener for its state.
	 */
	void onDownloadingItem(View view, AppDownloadInfo item) {
		if (Integer.valueOf(MENU_DELETE).equals(view.getTag())) {
			deleteItem(item);
		} else {
			// The tag is packageName + versionCode + "_downbtn", e.g. "pkg12_downbtn"; a row
			// scrolled off screen has no attached button, and then nothing happens.
			View button = listView.findViewWithTag(item.packageName + item.versionCode + "_downbtn");
			if (button != null) {
				button.performClick();
			}
		}
	}

	/**
	 * Stops the download, removes its file, stored progress and database row, and loads the list
	 * again so that the groups and their counts follow.
	 */
	private void deleteItem(AppDownloadInfo item) {
		// The task is stopped first, before its file and stored data are removed.
		downloadManager.removeTask(item.packageName + item.versionCode);
		AppUtils.deleteDownload(item, settingsStore, downloadDatabase);
		cancelNotification(item);
		// HoldActivity registers a receiver for this action, so an open detail screen hears of the
		// deletion.
		sendBroadcast(new Intent(ActionConstants.refreshStateAction));
		// Reloading rebuilds both groups rather than removing a single row by hand.
		startLoad();
	}

	/**
	 * Cancels the notification posted under the entry's id, then redraws the summary notification.
	 */
	void cancelNotification(AppDownloadInfo item) {
		if (item != null) {
			try {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(item.id));
			} catch (Exception e) {
			}
		}
		// Runs even for a null item or a failed cancel.
		downloadManager.updateNotification();
	}

}
