package com.evvanix.thread;

import android.content.Context;

import com.evvanix.cache.CacheManager;
import com.evvanix.config.EventRouter;
import com.evvanix.database.CacheRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 线程：按URL分组后发送多条数据到服务器
 */
public final class SendBatchThread extends BaseSendThread {

	/**
	 * 待发送的记录
	 */
	public List<CacheRecord> records = null;

	/**
	 * 构造一个新的发送消息线程
	 */
	public SendBatchThread(Context context, List<CacheRecord> records) {
		super(context);
		this.records = records;
	}

	@Override
	public final void run() {
		// A null list queues nothing and starts no next thread.
		if (records != null) {
			List<CacheRecord> list = records;
			int listSize = list.size();
			EventRouter router = EventRouter.getInstance(context);

			// Records are grouped by the URL their content type routes to. For example, three
			// records mapping to two URLs give two entries.
			HashMap<String, List<CacheRecord>> results = new HashMap<String, List<CacheRecord>>();
			for (int i = 0; i < listSize; i++) {
				CacheRecord record = list.get(i);
				// Null entries in the list are skipped.
				if (record != null) {
					String url = router.getEventName(record.contentType);
					List<CacheRecord> entry = null;
					if (results.containsKey(url)) {
						entry = results.get(url);
					} else {
						entry = new ArrayList<CacheRecord>();
						results.put(url, entry);
					}
					entry.add(record);
				}
			}

			// One SendListWithKeyThread is queued per URL. This thread posts nothing itself.
			for (String key : results.keySet()) {
				CacheManager.enqueueTask(new SendListWithKeyThread(context, key,
						results.get(key)));
			}
		}
	}
}
