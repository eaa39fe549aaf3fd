/*
 * Tests how CacheManager sends the records LogDataStore holds unsent. sendAll posts them grouped
 * by event type and deletes a batch only after a SUCCESS answer, markSending keeps a row in one
 * batch at a time, and processQueue moves an old log.db into the store before running queued
 * tasks. Every test clears SDK singletons through LogCloud.resetSdk and reads the store through
 * stored. Sends are checked by polling the local server with LogCloud.await, or by counting posts
 * to an answering server.
 */
package com.evvanix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.c.storage.StorageUtils;
import com.evvanix.LogCloud;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.LogDataStore;
import com.evvanix.net.DeviceInfo;
import com.evvanix.thread.SendNowThread;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LogCloud.resetSdk();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Unsent rows as LogDataStore returns them; the last test relies on them coming back in
     * insertion order.
     */
    private List<CacheRecord> stored() {
        return LogDataStore.getInstance(ctx).getUnsentCacheData();
    }

    @Test
    public void sendAllSendsStoredRowsByEventCodeAndDeletesThem() throws Exception {
        // Setting the session id directly lets LogCloud.await pick this test's records out of
        // everything the server holds.
        DeviceInfo.getInstance(ctx).sessionId = "resend-session";
        EventReporter.reportSearchKeyword(ctx, "m", "first", "c");
        EventReporter.reportSearchKeyword(ctx, "m", "second", "c");
        // No Wi-Fi is set, so all three reports are stored rather than sent: two of type
        // searchKeyword and one downloadError.
        EventReporter.reportDownloadError(ctx, "http://127.0.0.1/x.apk?cloud_id=9", "404");
        assertEquals(3, stored().size());

        CacheManager.getInstance(ctx).sendAll();

        assertEquals(2, LogCloud.await("resend-session", "searchKeyword", 2).size());
        // Each event type is posted to its own path, here /downloadError.
        assertEquals("/downloadError", LogCloud.await("resend-session", "downloadError", 1).get(0).getString("path"));
        // Rows are deleted only after the answer arrives, so the empty store is polled for rather
        // than asserted at once.
        assertTrue(LogCloud.waitFor(() -> stored().isEmpty()));
    }

    @Test
    public void aRefusedBatchStaysForTheNextSendAll() throws Exception {
        // BUSY is not SUCCESS, so the first batch counts as refused and its rows must stay.
        AtomicReference<String> answer = new AtomicReference<String>("BUSY");
        AtomicInteger posts = new AtomicInteger();
        HttpServer server = LogCloud.answering(answer, posts);
        try {
            LogCloud.useDomain(ctx, "127.0.0.1:" + server.getAddress().getPort());
            EventReporter.reportSearchKeyword(ctx, "m", "one", "c");
            EventReporter.reportSearchKeyword(ctx, "m", "two", "c");

            CacheManager.getInstance(ctx).sendAll();
            // Both rows go out in a single post, as the count of 1 shows.
            assertTrue(LogCloud.waitFor(() -> posts.get() == 1));
            // Gives a wrongful delete time to happen before the rows are counted.
            Thread.sleep(200);
            assertEquals(2, stored().size());

            answer.set("SUCCESS");
            CacheManager.getInstance(ctx).sendAll();
            assertTrue(LogCloud.waitFor(() -> stored().isEmpty()));
            // Two posts in all: the second sendAll sent the same two rows again in one batch.
            assertEquals(2, posts.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRowIsClaimedByOneBatchAtATime() {
        // Records with only rowId set are enough, since the claim is made by rowId.
        CacheRecord a = new CacheRecord(), b = new CacheRecord(), c = new CacheRecord();
        a.rowId = 1;
        b.rowId = 2;
        c.rowId = 3;
        CacheManager manager = CacheManager.getInstance(ctx);
        manager.markSending(new ArrayList<CacheRecord>(Arrays.asList(a, b)));
        List<CacheRecord> second = new ArrayList<CacheRecord>(Arrays.asList(b, c));
        // Row 2 is already claimed by the first batch, so markSending removes b from the list it
        // is given and leaves only c.
        manager.markSending(second);
        assertEquals(Arrays.asList(c), second);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void processQueueMovesTheOldDatabaseThenSavesQueuedRecords() throws Exception {
        // StorageUtils.getDirectory needs external storage mounted; the old database is built by
        // hand under .android with the three tables the move reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = StorageUtils.getDirectory(".android");
        dir.mkdirs();
        File old = new File(dir, "log.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE CACHE_DATA (_ID integer primary key, content text,content_type text,sending text)");
        db.execSQL("CREATE TABLE DOWNLOAD_EVENT (_ID integer primary key, uuid text,event_number text,fromModule text,"
                + "package_name text,version_code text,res_type text,airpush_type text,push_id text,cloud_id text)");
        db.execSQL("CREATE TABLE BASE_INFO (_ID integer primary key, session_id text,last_push_id text)");
        // One row per old table; the DOWNLOAD_EVENT and BASE_INFO rows must come back through
        // LogDataStore lookups.
        db.execSQL("INSERT INTO CACHE_DATA (content, content_type) VALUES (?, ?)", new Object[] { "{}", "clickRes" });
        db.execSQL("INSERT INTO DOWNLOAD_EVENT (event_number, package_name, version_code) VALUES (?, ?, ?)",
                new Object[] { "n-old", "com.old", "3" });
        db.execSQL("INSERT INTO BASE_INFO (session_id) VALUES (?)", new Object[] { "old-session" });
        db.close();

        // The manager is built first; taskQueue is a private static collection, so the
        // SendNowThread is added by reflection as a task queued before the start.
        CacheManager.getInstance(ctx);
        CacheRecord queued = new CacheRecord();
        queued.contentType = "userFeedBack";
        queued.content = "{}";
        Field queue = CacheManager.class.getDeclaredField("taskQueue");
        queue.setAccessible(true);
        ((Collection<Object>) queue.get(null)).add(new SendNowThread(ctx, queued));

        // The old file's rows are moved in and the file deleted before the queued task runs, which
        // is why the clickRes row comes before userFeedBack.
        CacheManager.processQueue();

        assertFalse(old.exists());
        List<CacheRecord> rows = stored();
        assertEquals(2, rows.size());
        assertEquals("clickRes", rows.get(0).contentType);
        assertEquals("userFeedBack", rows.get(1).contentType);
        assertEquals("n-old", LogDataStore.getInstance(ctx).getDownloadEvent("com.old", "3").eventNumber);
        assertEquals("old-session", LogDataStore.getInstance(ctx).getBaseInfo().sessionId);

        // the start's reports carry the moved session
        assertEquals("old-session", EventReporter.obtainSessionId(ctx));
        assertEquals(1, LogCloud.await("old-session", "firstStart", 1).size());
        // the live database is not taken for an old one at the next start
        CacheManager.processQueue();
        // A second move of the same rows would have doubled the count to four.
        assertEquals(2, stored().size());
    }
}
