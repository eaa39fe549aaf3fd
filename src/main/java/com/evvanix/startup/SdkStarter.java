package com.evvanix.startup;

import android.content.Context;

import com.evvanix.settings.SettingsUtils;
import com.evvanix.thread.FetchSessionThread;

/**
 * SDK启动器，启动获取会话的线程，随后上报首次启动信息
 */
public final class SdkStarter {

	/**
	 * 实现启动
	 * 
	 * @param context
	 */
	public static synchronized void start(Context context) {
		// Skips starting while a session fetch is running; FetchSessionThread holds this flag for
		// the length of its request.
		if (!SettingsUtils.sessionFetching) {
			Thread fetchSessionThread = new FetchSessionThread(context);
			fetchSessionThread.start();
		}
	}

}
