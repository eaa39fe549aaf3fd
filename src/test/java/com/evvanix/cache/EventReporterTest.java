package com.evvanix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.evvanix.LogCloud;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.DownloadEventValues;
import com.evvanix.database.LogDataStore;
import com.evvanix.net.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LogCloud.resetSdk();
        ctx = RuntimeEnvironment.getApplication();
    }

    private DownloadEventValues values(String pkg) {
        DownloadEventValues v = new DownloadEventValues();
        v.packageName = pkg;
        v.versionCode = 7;
        v.packageUrl = "http://127.0.0.1:18765/files/app1.apk?uuid=u-" + pkg + "&cloud_id=c-" + pkg;
        v.fromModule = "201053";
        v.pushId = "p1";
        return v;
    }

    private List<CacheRecord> stored(String type) {
        List<CacheRecord> rows = LogDataStore.getInstance(ctx).getUnsentCacheData();
        rows.removeIf(r -> !type.equals(r.contentType));
        return rows;
    }

    @Test
    public void offWifiRealtimeTypesAreSentAndOthersStored() throws Exception {
        DeviceInfo.getInstance(ctx).uuid = "events-session";
        EventReporter.reportShowRes(ctx, values("com.shown"), 3);
        EventReporter.reportClickRes(ctx, values("com.shown"), 3);

        JSONObject show = LogCloud.await("events-session", "showRes", 1).get(0);
        assertEquals("/showRes", show.getString("path"));
        assertEquals("u-com.shown", show.getString("uuid"));
        assertEquals(1, stored("clickRes").size());
        assertTrue(LogCloud.posted("events-session", "clickRes").isEmpty());

        LogCloud.wifi(ctx);
        EventReporter.reportClickRes(ctx, values("com.shown"), 3);
        JSONObject click = LogCloud.await("events-session", "clickRes", 1).get(0);
        assertEquals(show.getString("event_number"), click.getString("event_number"));
    }

    @Test
    public void twoFailedSendsStoreTheRecordAndReportTheDomain() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        LogCloud.useDomain(ctx, "127.0.0.1:" + deadPort);

        EventReporter.reportShowRes(ctx, values("com.unsent"), 1);

        assertTrue(LogCloud.waitFor(() -> stored("showRes").size() == 1));
        assertTrue(ctx.getSharedPreferences("log_domain_domainhelper", 0).getInt("fail_request_num_key", 0) >= 2);
    }

    @Test
    public void anAnswerWithoutSuccessIsNotASend() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer server = LogCloud.answering(new AtomicReference<String>("FAILED"), posts);
        try {
            LogCloud.useDomain(ctx, "127.0.0.1:" + server.getAddress().getPort());
            EventReporter.reportShowRes(ctx, values("com.refused"), 1);
            assertTrue(LogCloud.waitFor(() -> stored("showRes").size() == 1));
            assertEquals(2, posts.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadEventsCarryOneEventNumberFromShowToInstall() throws Exception {
        String s = "download-session";
        DeviceInfo.getInstance(ctx).uuid = s;
        LogCloud.wifi(ctx);
        DownloadEventValues v = values("com.flow");

        EventReporter.reportShowRes(ctx, v, 1);
        EventReporter.reportClickRes(ctx, v, 1);
        String number = EventReporter.createEventNumber(ctx, v);
        EventReporter.reportDownloadRes(ctx, v, 1);
        assertEquals(number, LogDataStore.getInstance(ctx).getDownloadEvent("com.flow", "7").eventNumber);
        EventReporter.reportDownloadSuccess(ctx, "com.flow", 7);
        EventReporter.reportInstalled(ctx, "com.flow", 7);

        for (String type : new String[] { "showRes", "clickRes", "downloadRes", "downloadSuccessRes", "installRes" }) {
            assertEquals(type, number, LogCloud.await(s, type, 1).get(0).getString("event_number"));
        }
        assertEquals("c-com.flow", LogCloud.posted(s, "installRes").get(0).getString("cloud_id"));
        assertNull(LogDataStore.getInstance(ctx).getDownloadEvent("com.flow", "7"));
    }

    @Test
    public void installWithoutFinishedDownloadReportsNothing() throws Exception {
        DeviceInfo.getInstance(ctx).uuid = "unfinished-session";
        LogCloud.wifi(ctx);
        DownloadEventValues v = values("com.unfinished");
        EventReporter.createEventNumber(ctx, v);
        EventReporter.reportInstalled(ctx, "com.unfinished", 7);
        EventReporter.reportUserFeedback(ctx, "1", "marker");
        LogCloud.await("unfinished-session", "userFeedBack", 1);
        assertTrue(LogCloud.posted("unfinished-session", "installRes").isEmpty());
        assertFalse(LogDataStore.getInstance(ctx).getDownloadEvent("com.unfinished", "7") == null);
    }
}
