/*
 * Runs its start-up steps in onCreate in a fixed order, then waits for TopOneLoadTask to call
 * onPushesReceived; the list kept there feeds both the push dialog and onResourcesReady. onDestroy
 * mirrors the start by reporting the close and running the cache queue once more.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvanix.cache.CacheManager;
import com.evvanix.cache.EventReporter;
import com.galmeza.download.DownloadManager;
import com.galmeza.model.AirPush;
import com.galmeza.util.AppLogger;
import com.galmeza.util.ResourceIds;

import java.util.ArrayList;

/**
 * The launcher. It starts the analytics session, sends the cached events, resumes the stored
 * downloads and fetches the pushes; when pushes came, dialog 2 offers the first one in
 * DoPopActivity. Back asks to exit with dialog 1.
 */
public final class TopOneActivity extends Activity {

	static final int EXIT_DIALOG = 1;

	private static final int PUSH_DIALOG = 2;

	private ResourceIds resourceIds;

	ArrayList<AirPush> pushList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceIds = ResourceIds.getInstance(getApplicationContext());
		setContentView(resourceIds.getLayoutId("su_top_one_layout"));

		Context ctx = getApplicationContext();
		AppLogger.appContext = ctx;
		AppLogger.resetLogFlags();
		CacheManager cacheManager = CacheManager.getInstance(ctx);
		CacheManager.processQueue();
		EventReporter.obtainSessionId(ctx);
		EventReporter.reportMarketStart(ctx);
		cacheManager.sendAll();
		DownloadManager.getInstance(ctx).resumeStoredTasks();
		new TopOneLoadTask(this).execute();
	}

	/**
	 * Activity builds each dialog id once and reuses it on later showDialog calls, so the push
	 * dialog keeps the title and first message of the list it was first built with.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == EXIT_DIALOG) {
			builder.setTitle(resourceIds.getStringId("ap_top_exit_title"));
			builder.setPositiveButton(android.R.string.ok, new ExitOkListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setOnCancelListener(new ExitCancelListener(this));
			return builder.create();
		}
		if (id == PUSH_DIALOG && pushList != null) {
			// The number of pushes is the format argument of the title string.
			builder.setTitle(getString(resourceIds.getStringId("ap_top_push_title"), pushList.size()));
			builder.setMessage(pushList.get(0).title);
			builder.setPositiveButton(resourceIds.getStringId("ap_top_push_show"), new ConfirmClickListener(this));
			return builder.create();
		}
		// Unknown ids, or the push id before any list has arrived, fall to the default, which
		// returns null.
		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; the exit dialog's listeners decide.
		showDialog(EXIT_DIALOG);
	}

	/**
	 * Called by the task once the push list is in; an empty list asks nothing.
	 */
	void onPushesReceived(ArrayList<AirPush> pushes) {
		// A null or empty list, or a finishing activity, shows nothing and leaves pushList as it
		// was.
		if (pushes != null && !pushes.isEmpty() && !isFinishing()) {
			pushList = pushes;
			showDialog(PUSH_DIALOG);
		}
	}

	/**
	 * Shows the first push in the popup.
	 */
	void onResourcesReady() {
		// Needs a non-empty pushList, which only onPushesReceived sets.
		Intent intent = new Intent(this, DoPopActivity.class);
		intent.putExtra(DoPopActivity.pushKey, pushList.get(0));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		Context ctx = getApplicationContext();
		EventReporter.reportMarketClose(ctx);
		CacheManager.processQueue();
		super.onDestroy();
	}
}
