package com.galmeza.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evvanix.cache.EventReporter;
import com.galmeza.model.DownloadModel;
import com.galmeza.net.HttpClientFactory;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.galmeza.util.IoUtils;
import com.galmeza.util.ResourceIds;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads one app's apk into its file, going on from the bytes already there. Its handler gets
 * 2305 while the task waits for a slot, 4097 with the percent as text, 1537 when the file is
 * complete, 8915336 when the install starts, 8914824 on failure and 2049 when the task is taken
 * off the queue.
 */
public final class ApplicationDownloadTask extends BackgroundTask {

	Context context;
	DownloadModel model;
	private volatile Handler handler;
	private final String key;
	private final String url;
	private final PrefsHelper preferences;
	private String error = null;

	ApplicationDownloadTask(Context context, Handler handler, DownloadModel model) {
		this.context = context;
		this.handler = handler;
		this.model = model;
		this.key = model.packageName + model.versionCode;
		this.url = TextUtils.isEmpty(model.apkUrl) ? model.packageUrl : model.apkUrl;
		this.preferences = AppUtils.getAirpushStore(context);
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	// Queued: the task waits for one of the three slots
	final void notifyQueued() {
		send(2305, null);
	}

	// Taken off the queue: the download can be continued later from its file
	final void notifyRemoved() {
		send(2049, null);
	}

	private void send(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	// Keeps the table's PROGRESS and the airpush-store progress at the percent
	private void saveProgress(int percent) {
		DownloadDao.getInstance(context).updateProgress(model.packageName, model.versionCode, percent);
		preferences.putInt(key, percent);
		preferences.commitChanges();
	}

	@Override
	protected Object doInBackground() {
		File file = new File(model.filePath);
		long done = file.length();
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			HttpGet get = new HttpGet(url);
			if (done > 0) {
				get.addHeader("Range", "bytes=" + done + "-");
			}
			HttpResponse response = HttpClientFactory.createClient(context).execute(get);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				done = 0;
			} else if (code != HttpStatus.SC_PARTIAL_CONTENT) {
				throw new IOException("HTTP " + code);
			}
			HttpEntity entity = response.getEntity();
			long total = done + entity.getContentLength();
			in = entity.getContent();
			out = new RandomAccessFile(file, "rw");
			out.setLength(done);
			out.seek(done);
			byte[] buffer = new byte[8192];
			int len;
			int last = -1;
			while ((len = in.read(buffer)) != -1) {
				if (isCancelled()) {
					get.abort();
					return null;
				}
				out.write(buffer, 0, len);
				done += len;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != last && percent < 100) {
					last = percent;
					saveProgress(percent);
					send(4097, String.valueOf(percent));
				}
			}
			out.close();
			saveProgress(100);
			send(4097, "100");
			return Boolean.TRUE;
		} catch (Exception e) {
			error = String.valueOf(e.getMessage());
			AppLogger.logWarn("ApplicationDownloadTask", url + " " + error);
			return Boolean.FALSE;
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * A task stopped through removeTask gets null here and has already left the queue. Otherwise
	 * the task frees its slot (unless the key now belongs to a newer task), reports the outcome
	 * and installs the file when auto_install_key is on.
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			return;
		}
		DownloadManager manager = DownloadManager.getInstance(context);
		if (manager.getTask(key) == this) {
			manager.removeTask(key);
		}
		if (Boolean.TRUE.equals(result)) {
			EventReporter.reportDownloadSuccess(context, model.packageName, model.versionCode);
			new ReportThread(this).start();
			send(1537, null);
			String autoKey = context.getString(ResourceIds.getInstance(context).getStringId("auto_install_key"));
			if (preferences.getBoolean(autoKey, true)) {
				AppUtils.installApk(context, model.filePath);
				send(8915336, null);
			}
		} else {
			EventReporter.reportDownloadError(context, url, error);
			send(8914824, null);
		}
	}
}
