/*
 * Routes event records either to send threads or to the local store for later batch sending.
 * sendOrCache and sendOrCacheAsync choose by network type and by a set of realtime content types.
 * Send threads go into one static queue, and dispatchNext starts them when an enqueue finds no
 * other thread waiting or when startNextThread is called. sendAll hands stored rows to
 * SendAllThread, which uses markSending to drop rows already in flight; unmarkSending releases
 * them. getInstance must run before the static methods, since they read the appContext its
 * constructor sets.
 */
package com.evvanix.cache;

import android.content.Context;

import com.common.network.NetworkUtils;
import com.c.storage.StorageUtils;
import com.evvanix.config.DbConfig;
import com.evvanix.database.ActionRecord;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.LogDataStore;
import com.evvanix.database.OldLogDbReader;
import com.evvanix.database.SessionInfo;
import com.evvanix.thread.BaseSendThread;
import com.evvanix.thread.SendBatchThread;
import com.evvanix.thread.SendListWithKeyThread;
import com.evvanix.thread.SendNowThread;
import com.evvanix.thread.SendOneDataThread;
import com.task.DebugLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton whose instance fields hold the realtime type set and the in-flight rowId set, while
 * the queue, value cache and context are static and shared by all callers.
 */
public final class CacheManager {

    private static CacheManager instance;
    /**
     * String-to-string cache behind getCached and putCached; ConcurrentHashMap throws
     * NullPointerException on a null key or value.
     */
    private static ConcurrentHashMap cacheMap = new ConcurrentHashMap();
    /**
     * Holds BaseSendThread objects waiting to start; dispatchNext removes a thread from here when
     * it starts it, so a running thread is no longer counted in the size.
     */
    private static ConcurrentLinkedQueue taskQueue = new ConcurrentLinkedQueue();
    /**
     * Selects how dispatchNext drains the queue: -1 starts every queued thread at once, and any
     * other value starts only the head.
     */
    private static int queueMode = 1;

    /**
     * Set by the constructor and read by every static method and by SendAllThread, so it is null
     * until getInstance has run once.
     */
    static Context appContext = null;
    private static ThreadPoolExecutor executor = null;

    /**
     * Checked by sendAll before it starts SendAllThread; SendAllThread sets it back to false on
     * both of its paths.
     */
    boolean isSending = false;

    /**
     * Content types that are sent at once even without Wi-Fi or a high-speed link; only the keys
     * are tested, and the values just repeat them.
     */
    private ConcurrentHashMap realtimeTypes = null;
    /**
     * rowIds, as strings, of stored records handed to a batch send; each is stored as both key and
     * value, which lets the value-checking contains() in markSending and unmarkSending act as a
     * key test.
     */
    private ConcurrentHashMap sendingIds = null;

    private ConcurrentLinkedQueue pendingList = null;

    private CacheManager(Context context) {

        appContext = context;

        pendingList = new ConcurrentLinkedQueue();

        realtimeTypes = new ConcurrentHashMap();
        sendingIds = new ConcurrentHashMap();

        // Each type listed here bypasses the network check in sendOrCache and sendOrCacheAsync; a
        // type not listed, such as "clickAd", is saved to the store when neither Wi-Fi nor a
        // high-speed link is up.
        realtimeTypes.put("firstStart", "firstStart");
        realtimeTypes.put("marketStart", "marketStart");

        realtimeTypes.put("receiveAirpush", "receiveAirpush");
        realtimeTypes.put("activeApp", "activeApp");

        realtimeTypes.put("showRes", "showRes");
        realtimeTypes.put("downloadSuccessRes", "downloadSuccessRes");
        realtimeTypes.put("installRes", "installRes");

        realtimeTypes.put("showAd", "showAd");
        realtimeTypes.put("downloadAd", "downloadAd");
        realtimeTypes.put("downloadSuccessAd", "downloadSuccessAd");
        realtimeTypes.put("installAd", "installAd");

        realtimeTypes.put("userFeedBack", "userFeedBack");

        realtimeTypes.put("mobileInfo", "mobileInfo");
        realtimeTypes.put("sysLanguage", "sysLanguage");
        realtimeTypes.put("appInstallOrRemove", "appInstallOrRemove");

        realtimeTypes.put("recommendStart", "recommendStart");
        realtimeTypes.put("marketInstalled", "marketInstalled");

        realtimeTypes.put("payResult", "payResult");
        realtimeTypes.put("audition", "audition");

        realtimeTypes.put("downloadMusic", "downloadMusic");
        realtimeTypes.put("downloadedMusic", "downloadedMusic");
        realtimeTypes.put("musicPayResult", "musicPayResult");

        realtimeTypes.put("clickMobileAssistant", "clickMobileAssistant");
        realtimeTypes.put("downloadedUnmatched", "downloadedUnmatched");
        realtimeTypes.put("showTopicOrActivity", "showTopicOrActivity");
        realtimeTypes.put("immediatelyCleanUp", "immediatelyCleanUp");

        if (executor == null) {
            executor = new ThreadPoolExecutor(2, 4, 3, TimeUnit.SECONDS,
                    new ArrayBlockingQueue(3),
                    new ThreadPoolExecutor.DiscardOldestPolicy());

        }
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getCached(String key) {
        return (String) cacheMap.get(key);
    }

    /**
     * Returns the value previously stored under the key, or null if there was none.
     */
    public static String putCached(String key, String value) {
        return (String) cacheMap.put(key, value);
    }

    /**
     * Precondition: appContext is set. It runs in two stages: migration of an old database file,
     * then persisting whatever is still queued. It holds the same lock as enqueueTask, so no thread
     * is queued while it runs.
     */
    public synchronized static void processQueue() {
        // move data from an old log.db into the current store, then delete it
        boolean hasOldDb = false;
        // The old file is looked for first in a hidden directory named after the package and then
        // in ".android"; hasOldDb becomes true only if one of the two exists.
        File path = StorageUtils.getDirectory("."
                + appContext.getPackageName());
        File dbFile = new File(path, DbConfig.dbFileName);
        if (!dbFile.exists()) {
            path = StorageUtils.getDirectory(".android");
            dbFile = new File(path, DbConfig.dbFileName);
        }
        if (dbFile.exists()) {
            hasOldDb = true;
        }
        if (hasOldDb) {
            OldLogDbReader oldDb = OldLogDbReader.getInstance(appContext);
            LogDataStore newDb = LogDataStore.getInstance(appContext);
            List cache = null;
            int length = 0;
            int start = 0;
            // Copies each cache record from the old file into the current store; a null or empty
            // list skips the copy.
            cache = oldDb.getCacheData();
            if (cache != null && cache.size() != 0) {
                length = cache.size();
                start = 0;
                while (start < length) {
                    newDb.insertCacheData((CacheRecord) cache.get(start));
                    start = start + 1;
                }
            }

            // Download events and session infos are copied the same way, each in its own loop with
            // length and start reset.
            List download = oldDb.getDownloadEvents();
            if (download != null && download.size() != 0) {
                length = download.size();
                start = 0;
                while (start < length) {
                    newDb.insertDownloadEvent((ActionRecord) download.get(start));
                    start = start + 1;
                }
            }
            List session = oldDb.getSessionInfos();
            if (session != null && session.size() != 0) {
                length = session.size();
                start = 0;
                while (start < length) {
                    newDb.insertBaseInfo((SessionInfo) session.get(start));
                    start = start + 1;
                }
            }
            // Deleted only after all three lists are copied, so an exception during the copy
            // leaves the file in place for the next call.
            dbFile.delete();
        }
        // save the data of all queued send threads to the database
        int queueSize = taskQueue.size();
        // The size is read once, so the loop polls exactly that many entries, and each poll
        // removes the thread before its records are saved.
        if (queueSize > 0) {
            CacheRecord sendNowRecord = null;
            for (int i = 0; i < queueSize; i++) {
                // Each entry is handled inside its own try, so an exception on one is printed and
                // the loop moves on to the next.
                try {
                    BaseSendThread queuedThread = (BaseSendThread) taskQueue
                            .poll();
                    if (queuedThread != null) {
                        if (queuedThread instanceof SendNowThread) {
                            sendNowRecord = ((SendNowThread) queuedThread).record;
                            DebugLog.info("CacheDataManage:saveLog",
                                    "save data from SendNowThread :" + sendNowRecord.contentType + " " + sendNowRecord);
                            // Records of these two types from a SendNowThread are not saved; for
                            // example, a queued "firstStart" send is discarded, while a queued
                            // "showAd" send is written to the store.
                            if (!"firstStart".equals(sendNowRecord.contentType) && !"sysLanguage".equals(sendNowRecord.contentType)) {
                                saveToDb(sendNowRecord);
                            }
                            sendNowRecord = null;
                        }
                        // Threads that hold a list save each of its records; a null or empty list
                        // saves nothing.
                        if (queuedThread instanceof SendListWithKeyThread) {
                            List<CacheRecord> records = ((SendListWithKeyThread) queuedThread).records;
                            if (records != null && records.size() > 0) {
                                for (CacheRecord record : records) {
                                    DebugLog.info("logtest",
                                            "save data from SendListWhitKeyThread :"
                                                    + record.contentType
                                                    + " " + record);
                                    saveToDb(record);
                                }
                            }
                        }
                        if (queuedThread instanceof SendBatchThread) {
                            List<CacheRecord> records = ((SendBatchThread) queuedThread).records;
                            if (records != null && records.size() > 0) {
                                for (CacheRecord record : records) {
                                    DebugLog.info("logtest",
                                            "save data from SendListWhitoutKeyThread :"
                                                    + record.contentType
                                                    + " " + record);
                                    saveToDb(record);
                                }
                            }
                        }
                        // Saved without the type filter that is applied to SendNowThread records.
                        if (queuedThread instanceof SendOneDataThread) {
                            sendNowRecord = ((SendOneDataThread) queuedThread).record;
                            DebugLog.info("logtest",
                                    "save data from SendOneDataThread :"
                                            + sendNowRecord.contentType + " "
                                            + sendNowRecord);
                            saveToDb(sendNowRecord);
                            sendNowRecord = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            DebugLog.info("logtest", "THREAD_LINKS size=0");
        }

        // Empties the queue; the lock keeps threads from being added while the loop ran.
        taskQueue.clear();
    }

    /**
     * Adds the thread and starts it at once only if it is now the sole entry; otherwise it stays
     * queued until a later dispatch reaches it.
     */
    public synchronized static void enqueueTask(BaseSendThread thread) {
        taskQueue.add(thread);
        if (taskQueue.size() == 1) {
            DebugLog.info("logtest", "size===1 no index");
            dispatchNext();
        }
    }

    /**
     * Starts the next queued thread according to queueMode; unlike the two enqueue methods it does
     * not take the class lock, and ConcurrentLinkedQueue allows it to poll while another thread
     * adds.
     */
    public static void startNextThread() {
        DebugLog.info("logtest", "startNextThread"
                + String.valueOf(taskQueue.size()));
        dispatchNext();
    }

    /**
     * Follows the same steps as enqueueTask and differs only in its log text; sendDataAsync queues
     * through it.
     */
    private synchronized static void enqueueIndexed(BaseSendThread thread) {

        taskQueue.add(thread);

        if (taskQueue.size() == 1) {
            DebugLog.info("logtest", "size===1 have index");
            dispatchNext();
        }
    }

    /**
     * A null record is logged and ignored; any other record is inserted into the current store.
     */
    private static void saveToDb(CacheRecord cacheData) {
        if (cacheData == null) {
            DebugLog.error("CacheDataManage.insert2db()",
                    "Cache data is null,return");
            return;
        }
        LogDataStore.getInstance(appContext).insertCacheData(cacheData);
    }

    /**
     * Wraps the record in a SendNowThread and queues it through enqueueTask.
     */
    private static void sendData(CacheRecord cacheData) {
        SendNowThread sendNowThread = new SendNowThread(appContext, cacheData);
        DebugLog.error("CacheDataManage.sendData()",
                "cacheData.contentType:" + cacheData.contentType);
        enqueueTask(sendNowThread);
    }

    /**
     * Runs with the class lock held when called from either enqueue method, and without it when
     * called from startNextThread.
     */
    private static void dispatchNext() {
        if (queueMode == -1) {

            int queueSize = taskQueue.size();
            for (int i = 0; i < queueSize; i++) {
                BaseSendThread queuedThread = (BaseSendThread) taskQueue
                        .poll();
                if (queuedThread != null) {
                    queuedThread.start();
                }
            }
        } else {

            // In the default mode only the head is polled, so threads start one per dispatch in
            // the order they were queued.
            if (taskQueue.size() > 0) {
                BaseSendThread queuedThread = (BaseSendThread) taskQueue
                        .poll();
                if (queuedThread != null) {

                    // A thread that is already running is removed by the poll without being
                    // started again; start() on a thread that has already finished throws, and the
                    // catch prints it.
                    if (!queuedThread.isAlive()) {
                        try {
                            DebugLog.info("logtest",
                                    "detectThread BaseThread start");
                            queuedThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as sendData, but queues through enqueueIndexed.
     */
    private static void sendDataAsync(CacheRecord cacheData) {
        SendNowThread sendNowThread = new SendNowThread(appContext, cacheData);
        DebugLog.error("CacheDataManage.sendData()",
                "cacheData.contentType:" + cacheData.contentType);
        enqueueIndexed(sendNowThread);
    }

    /**
     * On Wi-Fi or a high-speed link every record is sent; otherwise only realtime types are sent
     * and the rest wait in the store for sendAll. Example: "pageView" on a slow mobile link goes
     * to saveToDb.
     */
    public final void sendOrCache(CacheRecord cacheData) {

        if (NetworkUtils.isWifiConnected(appContext) || NetworkUtils
                .isHighSpeedConnected(appContext)) {
            sendData(cacheData);
        } else if (realtimeTypes.containsKey(cacheData.contentType)) {
            sendData(cacheData);
        } else
        {
            saveToDb(cacheData);
        }

    }

    /**
     * Edits the given list in place: a record whose rowId is already in sendingIds is removed, and
     * every other non-null record has its rowId added. If a rowId appears twice in one list, the
     * first record is kept and the second removed. Synchronized so that two callers cannot both
     * claim the same rowId.
     */
    public final synchronized void markSending(List records) {
        Iterator<CacheRecord> it = records.iterator();
        while (it.hasNext()) {

            CacheRecord record = it.next();
            if (record != null) {
                if (sendingIds.contains("" + record.rowId)) {
                    // already being sent, drop the duplicate
                    DebugLog.info("CacheDataManage:processSendingData",
                            "remove : ->" + record.contentType + " "
                                    + record.rowId);
                    // Iterator.remove keeps the iteration valid while the list shrinks.
                    it.remove();
                } else {
                    // mark the rowId as being sent
                    DebugLog.info("CacheDataManage:processSendingData",
                            "add : ->" + record.contentType + " " + record.rowId);
                    sendingIds.put("" + record.rowId, "" + record.rowId);
                }
            }

        }
    }

    /**
     * Same routing as sendOrCache, but sends go through sendDataAsync.
     */
    public final void sendOrCacheAsync(CacheRecord cacheData) {

        if (NetworkUtils.isWifiConnected(appContext) || NetworkUtils
                .isHighSpeedConnected(appContext)) {
            sendDataAsync(cacheData);
        } else if (realtimeTypes.containsKey(cacheData.contentType)) {
            sendDataAsync(cacheData);
        } else
        {
            saveToDb(cacheData);
        }
    }

    /**
     * Let rowId of the Sent data out of 'sending queue'
     */
    public final void unmarkSending(List records) {

        // A null list is ignored; each record whose rowId is in sendingIds has its id released and
        // is removed from the list, and records that were not marked stay in it.
        if (records == null) {
            return;
        }
        int len = records.size();
        for (int i = 0; i < len; i++) {
            // len is fixed before removals shrink the list, so this check ends the loop once i
            // passes the current end.
            if (records.size() <= i) {
                break;
            }
            String id = "" + ((CacheRecord) records.get(i)).rowId;

            if (sendingIds.contains(id)) {
                sendingIds.remove(id);
                records.remove(i);
                // Steps back so the element that shifted into slot i is examined next. Example:
                // with [a, b] both marked, a is removed at i 0, i returns to 0, b is removed, and
                // the next pass breaks at size 0.
                i--;
            }
        }
    }

    /**
     * Starts SendAllThread only while isSending is false; the thread itself only ever clears the
     * flag.
     */
    public final void sendAll() {
        DebugLog.info("CacheDataManage:sendAll", "mIsSending : " + isSending);

        if (!isSending) {
            new SendAllThread(this).start();
        }
    }

}
