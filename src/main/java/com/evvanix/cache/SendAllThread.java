/*
 * Reads every unsent record from the store, filters the list through markSending so rows already
 * in flight are skipped, and starts a SendBatchThread with what remains.
 */
package com.evvanix.cache;

import com.evvanix.database.LogDataStore;
import com.evvanix.thread.SendBatchThread;
import com.task.DebugLog;

import java.util.List;

final class SendAllThread extends Thread {

    private CacheManager owner;

    SendAllThread(CacheManager owner) {
        super();
        this.owner = owner;

    }

    @Override
    public final void run() {
        List records = LogDataStore.getInstance(CacheManager.appContext)
                .getUnsentCacheData();

        if (records == null || records.size() == 0) {
            DebugLog.info("CacheDataManage:sendAll", "no data to send,return");

            // Cleared on both paths so that a later sendAll can start another run.
            owner.isSending = false;
            return;
        }

        DebugLog.info("CacheDataManage:sendAll", "before processSendingData "
                + String.valueOf(records.size()));
        // Removes records whose rowId another batch already holds, so the size can drop to zero
        // and end the run below.
        owner.markSending(records);

        owner.isSending = false;

        DebugLog.info("CacheDataManage:sendAll", "after processSendingData "
                + String.valueOf(records.size()));
        if (records.size() == 0) {
            return;
        } else {
            SendBatchThread sendThread = new SendBatchThread(
                    CacheManager.appContext, records);
            sendThread.start();
        }

    }

}
