/*
 * Singleton queue for app downloads, keyed by package name plus version code. addDownloadTask
 * finds or creates the database record and registers it with DownloadObserver. It then builds an
 * ApplicationDownloadTask and adds its key to waitingKeys. startNextTask moves keys into
 * activeKeys and executes their tasks, with at most three active at once. runningTasks maps each
 * key to its task until removeTask cancels it and frees its slot. updateNotification runs on every
 * scheduling step and sums up active, waiting and paused counts in one ongoing notification.
 */
package com.galmeza.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvanix.cache.EventReporter;
import com.evvanix.config.ConstantCodes;
import com.evvanix.database.DownloadEventValues;
import com.galmeza.activity.TellActivity;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.model.DownloadModel;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.provider.DownloadObserver;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.c.text.StringUtils;
import com.galmeza.util.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DownloadManager {
	/**
	 * Created once by getInstance, holding the first context passed in.
	 */
	private static DownloadManager instance = null;
	
	private Context context = null;
	/**
	 * Maps each key to the ApplicationDownloadTask created for it, whether waiting or active,
	 * until removeTask drops it.
	 */
	private HashMap runningTasks;
	/**
	 * Keys whose tasks have been executed; its size caps concurrent downloads at three, and only
	 * removeTask takes keys out.
	 */
	private ConcurrentLinkedQueue activeKeys;
	/**
	 * Keys queued by addDownloadTask in arrival order, waiting for a free slot.
	 */
	private ConcurrentLinkedQueue waitingKeys;
	private DownloadDao downloadDao;
	private PrefsHelper preferences;
	private NotificationManager notificationManager = null;

	@SuppressWarnings("rawtypes")
	private static HashMap downloadMap = new HashMap();
	public static HashMap downloadRecords = new HashMap();

	private DownloadManager(Context context) {
		runningTasks = new HashMap();
		activeKeys = new ConcurrentLinkedQueue();
		waitingKeys = new ConcurrentLinkedQueue();
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadDao = DownloadDao.getInstance(context);
		preferences = AppUtils.getAirpushStore(context);
	}

	public synchronized static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public final int getTaskCount() {
		return runningTasks.size();
	}

	/**
	 * Starts at most one waiting task per call, and only while fewer than three are active. poll
	 * returns null on an empty queue; getTask turns that into null, so nothing starts.
	 */
	private void startNextTask() {
		updateNotification();

		if (activeKeys.size() < 3) {
			String key = (String) waitingKeys.poll();

			ApplicationDownloadTask task = getTask(key);
			if (task != null) {
				activeKeys.add(key);
				task.execute(new Void[0]);
			}
		}
	}

	public final synchronized ApplicationDownloadTask addDownloadTask(Handler handler,
			DownloadModel downloadModel) {
		ApplicationDownloadTask newTask = null;

		// Returns null without queuing anything when the model is null or its id or package name
		// is blank.
		if (downloadModel != null
				&& !StringUtils.isBlank(downloadModel.id)
				&& !StringUtils.isBlank(downloadModel.packageName)) {

			ResourceIds resIds = ResourceIds.getInstance(context);
			int errorTextId = resIds.getStringId("ap_insert_database_error");

			// Worked example: package com.example.app with version code 12 gives the key
			// com.example.app12.
			String key = downloadModel.packageName + downloadModel.versionCode;
			ApplicationDownloadTask task = getTask(key);
			// An existing task for the key is handed back to the caller instead of creating a
			// duplicate.
			if (task != null) {
				Toast.makeText(context, "下载中", Toast.LENGTH_SHORT).show();
				newTask = task;
			} else {
				AppDownloadInfo appDownloader = downloadDao.findByPackage(
						downloadModel.packageName, downloadModel.versionCode);
				if (appDownloader != null) {
					// A record marked complete whose file is gone is reset to progress 0 in the
					// database, the preferences and the object, so the new task downloads it
					// again.
					if ((appDownloader.progress == 100) && !(new File(appDownloader.filePath).exists())) {
						downloadDao.updateProgress(appDownloader.packageName, appDownloader.versionCode, 0);
						appDownloader.progress = 0;
						preferences.putInt(appDownloader.packageName+appDownloader.versionCode, 0);
						preferences.commitChanges();
						DownloadObserver.observers.put(key, appDownloader);
					}
				} else {
					// With no stored record, one is inserted. If the insert fails, the error is
					// shown, any observer entry for the key is removed and null is returned before
					// anything is queued.
					appDownloader = downloadDao.insert(context, downloadModel);
					if (appDownloader == null) 
					{
						Toast.makeText(context, errorTextId, Toast.LENGTH_SHORT).show();
						if (DownloadObserver.observers.containsKey(key)) {		
							DownloadObserver.observers.remove(key);
						}	
						return newTask;
					}
					AppLogger.logWarn("DownloadManager.addDownloadTask()appDownloader:", appDownloader + "");
					AppLogger.logWarn("DownloadManager.addDownloadTask()"," insert to database and get it");
				}

				
				// An observer entry put earlier is kept; the record is added only when none
				// exists.
				if (!DownloadObserver.observers.containsKey(key)) {
					DownloadObserver.observers.put(key, appDownloader);
				}
				DownloadModel newDownloadTask = new DownloadModel(appDownloader,
						downloadModel.sourceId);

				newTask = new ApplicationDownloadTask(context, handler,
						newDownloadTask);

				DownloadEventValues eventValues = new DownloadEventValues();
				eventValues.packageName = downloadModel.packageName;
				eventValues.packageUrl = downloadModel.packageUrl;
				eventValues.airpushType = downloadModel.airpushType;
				eventValues.fromModule = downloadModel.sourceId;
				eventValues.pushId = downloadModel.pushId;
				eventValues.docId = downloadModel.id;
				eventValues.versionCode = downloadModel.versionCode;
				// Click and download events are reported for every newly created task, whether or
				// not it can start now.
				EventReporter.reportClickRes(context, eventValues, 0);
				EventReporter.createEventNumber(context, eventValues);
				EventReporter.reportDownloadRes(context, eventValues, 0);
				// The key must be in both waitingKeys and runningTasks before startNextTask runs,
				// since it looks the task up by the key it polls.
				waitingKeys.add(key);
				runningTasks.put(key, newTask);
      

				newTask.notifyQueued();
			}
			// Also runs when an existing task was returned, so any free slot still gets filled.
			startNextTask();
		}
		return newTask;
	}

	/**
	 * The handler is swapped only for a task that is RUNNING; queued or finished tasks keep
	 * theirs.
	 */
	public final void attachListener(String key, Handler handler) {
		if (!TextUtils.isEmpty(key)) {
			ApplicationDownloadTask task = getTask(key);
			if (task != null && task.getStatus() == TaskStatus.RUNNING) {
				task.setHandler(handler);
			}
		}
	}

	/**
	 * True from the moment startNextTask executes the task until removeTask drops the key.
	 */
	public final boolean isExecuting(String key) {
		return activeKeys.contains(key);
	}

	public final ApplicationDownloadTask getTask(String key) {
		return TextUtils.isEmpty(key) ? null
				: (ApplicationDownloadTask) runningTasks.get(key);
	}

	/**
	 * Re-queues each unfinished database record that has no task yet, with
	 * ConstantCodes.secondaryCode as its source. It also cancels any notification whose id equals
	 * the record id, silently skipping ids that are not numbers. A new Handler is created per
	 * record, so the calling thread needs a Looper.
	 */
	public final void resumeStoredTasks() {
		final List<AppDownloadInfo> appDownloaders = downloadDao.queryUnfinished();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (appDownloaders != null) {
			for (int i = 0, len = appDownloaders.size(); i < len; i++) {
				final AppDownloadInfo data = appDownloaders.get(i);
				String packageName = data.packageName+data.versionCode;
				boolean exists = false;
				if (!TextUtils.isEmpty(packageName)) {
					ApplicationDownloadTask task = getTask(packageName);
					if (task != null) {
						exists = true;
					}
				}

				if (!exists) {
					String key = data.packageName+data.versionCode;
					DownloadObserver.observers.put(key, data);
					instance.addDownloadTask(new Handler(), 
							new DownloadModel(data, ConstantCodes.secondaryCode));
					try {
						nm.cancel(Integer.parseInt(data.id));
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Shows or clears the ongoing notification summarising the download queue.
	 */
	public final void updateNotification() {
		// count includes queued tasks as well as active ones.
		int count = runningTasks.size();
		int waiting = 0;
		int downloadingCount;
		ArrayList<AppDownloadInfo> pausingDownload = DownloadDao.getInstance(context.getApplicationContext())
				.queryInProgress();
		if (pausingDownload.size() <= 0)
			waiting = 0;
		else {
			// Paused here means a record still in progress in the database that has no task in
			// runningTasks.
			for (AppDownloadInfo downloader : pausingDownload) {
				String key = downloader.packageName+downloader.versionCode;
				if (!runningTasks.containsKey(key))
					waiting++;
			}
		}

		// The notification is cleared only when the database reports no unfinished downloads,
		// whatever the in-memory queues hold.
		downloadingCount = DownloadDao.getInstance(context.getApplicationContext()).countUnfinished();
		
		System.out.println("downloadingCount="+downloadingCount);
		if (downloadingCount <= 0) {
			notificationManager.cancel(2012011);
		} else {
			ResourceIds resIds = ResourceIds.getInstance(context);
			int ap_all_app_downloading_sid = resIds
					.getStringId("ap_all_app_downloading");
			int ap_app_downloading_sid = resIds.getStringId("ap_app_downloading");
			int ap_app_waiting_sid = resIds.getStringId("ap_app_waiting");
			int ap_app_pauseing_sid = resIds.getStringId("ap_app_pauseing");

			Notification n = new Notification();
			n.icon = android.R.drawable.stat_sys_download;
			Intent intent = new Intent(context, TellActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			// Worked example: 4 tasks in runningTasks, 3 active keys, 1 waiting key and 2
			// untracked in-progress records give a title built from 4 and a detail line built from
			// 3, 1 and 2.
			String bigMessageText = context.getString(
					ap_all_app_downloading_sid, count);
			String smallestText = context.getString(ap_app_downloading_sid,
					activeKeys.size())
					+ "   "
					+ context.getString(ap_app_waiting_sid, waitingKeys.size())
					+ "   "
					+ context.getString(ap_app_pauseing_sid, waiting);

			n.tickerText = bigMessageText;
			n.number = count;
			// FLAG_NO_CLEAR stops the user dismissing it while downloads remain. The fixed id lets
			// later calls replace or cancel this same notification.
			n.flags = Notification.FLAG_NO_CLEAR;
			n.setLatestEventInfo(context, bigMessageText, smallestText,
					contentIntent);
			notificationManager.notify(2012011, n);

		}
	}

	
	/**
	 * Cancels the task and tells it it was removed, then drops the key from all three collections.
	 * startNextTask then fills the freed slot. A null or unknown key still triggers scheduling and
	 * a notification refresh.
	 */
	public final synchronized void removeTask(String key) {
		if (key != null) {
			ApplicationDownloadTask task = getTask(key);
			if (task != null) {
				task.cancel();
				task.notifyRemoved();
			}
			runningTasks.remove(key);
			waitingKeys.remove(key);
			activeKeys.remove(key);
		}
		startNextTask();
	}

}
