package com.evvanix.thread;

import android.content.Context;

import com.evvanix.cache.CacheManager;
import com.evvanix.settings.SettingsUtils;
import com.evvanix.config.EventRouter;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.LogDataStore;
import com.task.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 立即发送信息的线程：最多尝试发送两次，都失败时把记录存入缓存
 * （首次启动、市场安装、系统语言的记录除外）
 */
public final class SendNowThread extends BaseSendThread {

	/**
	 * 待发送的记录
	 */
	public CacheRecord record = null;

	/**
	 * 构造一个新的发送消息线程
	 * 
	 * @param recordWaitForSend
	 *            待发送的记录
	 */
	public SendNowThread(Context context, CacheRecord recordWaitForSend) {
		super(context);
		this.record = recordWaitForSend;
	}

	@Override
	public final void run() {
		if (record == null) {
			// 检查下一个线程
			CacheManager.startNextThread();
			return;
		}

		boolean sendSucceed = false;
		String url = EventRouter.getInstance(context).getEventName(
				record.contentType);
		List<CacheRecord> recordWaitForSend = new ArrayList<CacheRecord>();
		recordWaitForSend.add(record);
		// At most two attempts. Success needs status 200 or 206 and a body containing SUCCESS.
		for (int i = 0; i < 2; i++) {
			String[] rlt = postBatch(url, recordWaitForSend);
			if (rlt != null && rlt.length == 2) {
				if (("200".equals(rlt[0]) || "206".equals(rlt[0]))
						&& (rlt[1] != null) && rlt[1].contains("SUCCESS")) {
					sendSucceed = true;
					// handleResponse saves the local record only when the body equals SUCCESS
					// exactly. A body that merely contains it counts as sent here but saves
					// nothing.
					handleResponse(rlt, record);
					break;
				}
			}
		}

		if (!sendSucceed) {
			// On failure these three types are dropped instead of cached.
			if (!"firstStart".equals(record.contentType)
					&& !"marketInstalled".equals(record.contentType)
					&& !"sysLanguage".equals(record.contentType)) {
				// 试了两次都发不了，先存储下来，下次重试
				DebugLog.log("SendNowThread:saveData", "Save pre cache data... "
						+ record.contentType);
				LogDataStore.getInstance(context).insertCacheData(record);
			}
		}
		// Clears the in-progress flags also after a failed send, so a later report is not blocked.
		if ("firstStart".equals(record.contentType)) {
			SettingsUtils.firstStartSending = false;
		} else if ("marketInstalled".equals(record.contentType)) {
			SettingsUtils.marketInstalledSending = false;
		}

		DebugLog.log("logtest",
				"Notice next thread next is:" + record.contentType);
		// 检查下一个线程
		CacheManager.startNextThread();
	}
}
