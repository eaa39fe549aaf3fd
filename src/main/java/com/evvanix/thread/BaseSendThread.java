package com.evvanix.thread;

import android.content.Context;

import com.evvanix.settings.SettingsUtils;
import com.evvanix.database.CacheRecord;
import com.evvanix.net.CloudConnection;
import com.prefs.ReportPrefs;

import java.util.List;

import org.json.JSONObject;

/**
 * 信息发送线程
 */
public class BaseSendThread extends Thread {

	/**
	 * 当前的上下文
	 */
	protected Context context;

	/**
	 * The context may be null, as SendOneDataThread passes null and sets it later.
	 */
	public BaseSendThread(Context context) {
		this.context = context;
	}

	/**
	 * 使用云连接，告诉云，我现在要上报信息啦
	 * 
	 * @param json
	 * @return
	 */
	public final String postJson(JSONObject json) {
		// A new connection is made per call, so nothing is shared between threads.
		CloudConnection cloudConnection = new CloudConnection(context);
		return cloudConnection.request(json);
	}

	/**
	 * 处理服务器接收终端上传信息后的回复
	 * 
	 * @param status
	 * @param record
	 */
	public final void handleResponse(String[] status, CacheRecord record) {
		// Only firstStart and marketInstalled records get follow-up. Other content types are
		// ignored.
		if ("firstStart".equals(record.contentType)) {
			// The local record is saved only for a two-element status of code and body, with code
			// 200 or 206 and body exactly SUCCESS.
			if ((status != null) && (status.length == 2)
					&& ("200".equals(status[0])||"206".equals(status[0]))) {
				if ("SUCCESS".equals(status[1])) {
					String marketAppID = SettingsUtils.getMarketAppId(context);
					ReportPrefs.saveFirstStartRecord(context, marketAppID);

				}
			}
			// The flag is cleared whatever the result, so a later attempt can report again.
			SettingsUtils.firstStartSending = false;
		} else if ("marketInstalled".equals(record.contentType)) {
			if ((status != null) && (status.length == 2)
					&& ("200".equals(status[0])||"206".equals(status[0]))) {
				if ("SUCCESS".equals(status[1])) {
					String marketAppID = SettingsUtils.getMarketAppId(context);
					ReportPrefs.saveMarketInstallRecord(context, marketAppID);

				}
			}
			SettingsUtils.marketInstalledSending = false;
		}
	}

	/**
	 * 上传一批数据
	 * 
	 * @param url
	 * @param batch
	 * @return
	 */
	public final String[] postBatch(String url, List<CacheRecord> batch) {
		CloudConnection cloudConnection = new CloudConnection(context);
		return cloudConnection.postBatch(url, batch);
	}
}
