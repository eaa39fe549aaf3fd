package com.evvanix.thread;

import android.content.Context;

import com.evvanix.settings.SettingsUtils;
import com.evvanix.net.DeviceInfo;
import com.evvanix.report.BaseInfoReporter;
import com.prefs.ReportPrefs;
import com.task.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器获取会话ID的线程，完成后上报首次启动信息
 * 
 */
public final class FetchSessionThread extends BaseSendThread {

	public FetchSessionThread(Context context) {
		super(context);
	}

	@Override
	public final void run() {
		// The flag is tested and set under one lock before the request and cleared after it, so
		// SdkStarter and other callers skip starting a second fetch meanwhile.
		boolean fetching;
		synchronized (SettingsUtils.class) {
			fetching = SettingsUtils.sessionFetching;
			// 告诉其它人，我现在正在上报，你们不要问了
			SettingsUtils.sessionFetching = true;
		}
		if (!fetching) {
			DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

			JSONObject packet = new JSONObject();
			deviceInfo.appendDeviceInfo(packet);
			try {
				// 其实，我只想要session
				packet.put("req_type", "getSession");
			} catch (JSONException e) {
				// 无视
			}

			// On a null answer, a missing session_id or bad JSON, the stored session id is left
			// unchanged.
			String answer = postJson(packet);
			if (answer != null) {
				try {
					JSONObject rlt = new JSONObject(answer);
					if (rlt.has("session_id")) {
						deviceInfo.sessionId = rlt.getString("session_id");
						DebugLog.log("FetchSessionThread.run()",
								"server new  sessionId : "
										+ deviceInfo.sessionId);
						// 将服务器最新的会话ID，更新到本地缓存
						ReportPrefs.saveSessionId(context,
								deviceInfo.sessionId);
					}
				} catch (JSONException e) {
					// 无视
				}
			}
			// 告诉其他人：你们可以上报了
			SettingsUtils.sessionFetching = false;
			
			// The first-start report runs after the flag is cleared, whether or not a session was
			// obtained.
			BaseInfoReporter.reportFirstStart(context);
			 
		}
		

	}

}
