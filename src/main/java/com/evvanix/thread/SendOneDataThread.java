package com.evvanix.thread;

import com.evvanix.cache.CacheManager;
import com.evvanix.config.EventRouter;
import com.evvanix.database.CacheRecord;
import com.task.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送单条数据的线程
 */
public final class SendOneDataThread extends BaseSendThread {

	/**
	 * 待发送的记录
	 */
	public CacheRecord record;

	/**
	 * 构造一个新的发送消息线程
	 */
	protected SendOneDataThread() {
		// The context starts as null. It must be assigned before start, because run passes it to
		// EventRouter and to the connection.
		super(null);
	}

	@Override
	public final void run() {
		// A null record still starts the next queued thread, so the queue keeps moving.
		if (record == null) {
			// 检查下一个线程
			CacheManager.startNextThread();
			return;
		}

		// 发送信息
		String url = EventRouter.getInstance(context).getEventName(
				record.contentType);
		List<CacheRecord> recordWaitForSend = new ArrayList<CacheRecord>();
		recordWaitForSend.add(record);
		String[] rlt = postBatch(url, recordWaitForSend);
		// For firstStart and marketInstalled records, handleResponse clears their flags whatever
		// the outcome.
		handleResponse(rlt, record);

		DebugLog.log("logtest", "SendOneDataThread Run Over"
				+ record.contentType);

		// 检查下一个线程
		CacheManager.startNextThread();
	}
}
