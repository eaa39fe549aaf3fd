package com.evvanix.thread;

import android.content.Context;

import com.evvanix.cache.CacheManager;
import com.evvanix.database.CacheRecord;
import com.task.DebugLog;

import java.util.List;

/**
 * 发送同一URL的消息列表的线程
 */
public final class SendListWithKeyThread extends BaseSendThread {

	/**
	 * 待发送的记录
	 */
	public List<CacheRecord> records = null;
	/**
	 * The key is the URL that EventRouter produced for this group of records.
	 */
	private String key = null;

	/**
	 * 构造一个新的发送消息线程
	 * 
	 * @param recordWaitForSend
	 *            待发送的记录
	 */
	public SendListWithKeyThread(Context context, String key,
			List<CacheRecord> recordWaitForSend) {
		super(context);
		this.records = recordWaitForSend;
		this.key = key;
	}

	@Override
	public final void run() {
		// A null list still starts the next queued thread, so the queue keeps moving.
		if (records == null) {
			// 检查下一个线程
			CacheManager.startNextThread();
			return;
		}

		// 发送信息
		postBatch(key, records);
		DebugLog.log("logtest",
				"SendListWhitKeyThread Run Overlength:" + records.size());

		// 检查下一个线程
		CacheManager.startNextThread();
	}
}
