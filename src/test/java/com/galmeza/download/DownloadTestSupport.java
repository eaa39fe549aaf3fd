package com.galmeza.download;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeza.model.DownloadModel;
import com.galmeza.provider.DBHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.provider.DownloadObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared pieces of the download tests: fresh singletons, stand-in models, a recording handler. */
public final class DownloadTestSupport {

	/** The process-wide singletons keep the first Context, so each test starts them again. */
	public static void reset() throws Exception {
		// Each listed class must declare a static field named instance, or getDeclaredField throws
		// NoSuchFieldException. Setting it to null makes the next getInstance call build a new
		// object.
		for (Class<?> c : new Class<?>[] { DownloadManager.class, DownloadDao.class, DBHelper.class, ImageLoader.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Observers left from the last test would otherwise still receive this test's events.
		DownloadObserver.observers.clear();
	}

	/** App n of the stand-in's files folder (app1.apk ... app6.apk). */
	public static DownloadModel model(int n) {
		DownloadModel m = new DownloadModel();
		String apk = "http://127.0.0.1:18765/files/app" + n + ".apk";
		m.id = "r" + n;
		m.appName = "App " + n;
		m.packageName = "org.standin.app" + n;
		m.versionCode = 10 + n;
		// The page URL repeats the apk address, percent-encoded, as the apk_url query value. For n
		// = 2 the uuid is res-2.
		m.packageUrl = apk + "?apk_url=" + Uri.encode(apk) + "&uuid=res-" + n;
		m.downloadControl = "1";
		return m;
	}

	/**
	 * Gives up with an AssertionError after about 8 seconds. Between checks it runs pending
	 * main-looper work, so results posted to the main thread can arrive.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Main-thread handler that keeps "what:obj" of each message. */
	public static final class Recorder extends Handler {
		public final List<String> got = new ArrayList<String>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// An entry for what 3 with a null obj reads "3:null".
			got.add(msg.what + ":" + msg.obj);
		}
	}
}
