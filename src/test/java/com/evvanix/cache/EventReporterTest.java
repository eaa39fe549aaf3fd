package com.evvanix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvanix.LogCloud;
import com.evvanix.database.DownloadEventValues;
import com.evvanix.database.LogDataStore;
import com.evvanix.net.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private int stored() {
        return LogDataStore.getInstance(ctx).getUnsentCacheData().size();
    }

    @Test
    public void offWifiRealtimeTypesAreSentAndOthersStored() throws Exception {
        DeviceInfo.getInstance(ctx).uuid = "events-session";
        EventReporter.reportShowRes(ctx, values("com.shown"), 3);
        EventReporter.reportClickRes(ctx, values("com.shown"), 3);

        JSONObject show = LogCloud.await("events-session", "showRes", 1).get(0);
        assertEquals("/showRes", show.getString("path"));
        assertEquals("u-com.shown", show.getString("uuid"));
        assertEquals(1, stored());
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

        assertTrue(LogCloud.waitFor(() -> stored() == 1));
        // the failures made the log domain's helper fetch a new list from the CDN
        assertTrue(LogCloud.waitFor(() -> !ctx.getSharedPreferences("log_domain_domainhelper", 0)
                .getString("log_domain_domains_key", "").contains("" + deadPort)));
    }

    @Test
    public void anAnswerWithoutSuccessIsNotASend() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer server = LogCloud.answering(new AtomicReference<String>("FAILED"), posts);
        try {
            LogCloud.useDomain(ctx, "127.0.0.1:" + server.getAddress().getPort());
            EventReporter.reportShowRes(ctx, values("com.refused"), 1);
            assertTrue(LogCloud.waitFor(() -> stored() == 1));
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
}
