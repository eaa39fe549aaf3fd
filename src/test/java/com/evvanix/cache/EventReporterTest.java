/*
 * Tests how EventReporter delivers events: which types go out at once without Wi-Fi, what happens
 * after failed or refused sends, and how one event_number ties the reports of a download together
 * from click to install. values builds the DownloadEventValues each report takes, with uuid and
 * cloud_id carried in the package URL's query string. stored counts unsent rows in LogDataStore.
 * Results are read back from the local server through LogCloud, or from a separate answering
 * server when a test needs control over the reply.
 */
package com.evvanix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.evvanix.LogCloud;
import com.evvanix.database.DownloadEventValues;
import com.evvanix.database.LogDataStore;
import com.evvanix.net.DeviceInfo;
import com.galmeza.download.DownloadManager;
import com.galmeza.download.DownloadTestSupport;
import com.galmeza.receiver.ComputerReceiver;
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
        // The showRes record's uuid is taken from this query string, giving u-com.shown in the
        // first test.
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
        DeviceInfo.getInstance(ctx).sessionId = "events-session";
        EventReporter.reportShowRes(ctx, values("com.shown"), 3);
        // No Wi-Fi is set yet: showRes goes out at once while clickRes is stored.
        EventReporter.reportClickRes(ctx, values("com.shown"), 3);

        JSONObject show = LogCloud.await("events-session", "showRes", 1).get(0);
        assertEquals("/showRes", show.getString("path"));
        assertEquals("u-com.shown", show.getString("uuid"));
        assertEquals(1, stored());
        assertTrue(LogCloud.posted("events-session", "clickRes").isEmpty());

        LogCloud.wifi(ctx);
        // The same package and version again, now on Wi-Fi, so clickRes is sent and must repeat
        // the event_number of the earlier showRes.
        EventReporter.reportClickRes(ctx, values("com.shown"), 3);
        JSONObject click = LogCloud.await("events-session", "clickRes", 1).get(0);
        assertEquals(show.getString("event_number"), click.getString("event_number"));
    }

    @Test
    public void twoFailedSendsStoreTheRecordAndReportTheDomain() throws Exception {
        // Binding port 0 and then closing the socket yields a port nothing listens on, so every
        // send to it fails.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        LogCloud.useDomain(ctx, "127.0.0.1:" + deadPort);

        EventReporter.reportShowRes(ctx, values("com.unsent"), 1);

        // The record is stored only after both sends have failed, so the count is polled for.
        assertTrue(LogCloud.waitFor(() -> stored() == 1));
        // the failures made the log domain's helper fetch a new list from the CDN
        assertTrue(LogCloud.waitFor(() -> !ctx.getSharedPreferences("log_domain_domainhelper", 0)
                .getString("log_domain_domains_key", "").contains("" + deadPort)));
    }

    @Test
    public void anAnswerWithoutSuccessIsNotASend() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // FAILED comes back with status 200 but without SUCCESS, so the send counts as failed.
        HttpServer server = LogCloud.answering(new AtomicReference<String>("FAILED"), posts);
        try {
            LogCloud.useDomain(ctx, "127.0.0.1:" + server.getAddress().getPort());
            EventReporter.reportShowRes(ctx, values("com.refused"), 1);
            assertTrue(LogCloud.waitFor(() -> stored() == 1));
            // Exactly two posts: the send is tried twice before the record is stored.
            assertEquals(2, posts.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aQueuedDownloadReportsTheChainUpToTheInstall() throws Exception {
        String s = "download-session";
        DeviceInfo.getInstance(ctx).sessionId = s;
        LogCloud.wifi(ctx);
        // Clears download state left by other tests before the task is queued.
        DownloadTestSupport.reset();
        DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();

        // as DownloadClickListener queues it, then the system's PACKAGE_ADDED for the new app
        DownloadManager.getInstance(ctx).addDownloadTask(handler, DownloadTestSupport.model(6));
        // The package is installed only after the handler has recorded this entry, so the
        // download's reports come before the install report.
        DownloadTestSupport.waitFor(() -> handler.got.contains("1537:null"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.standin.app6";
        installed.versionCode = 16;
        // Version 16 is the installed one, which the install report must carry.
        shadowOf(ctx.getPackageManager()).installPackage(installed);
        new ComputerReceiver().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.standin.app6")));

        // The click's event_number is the one every later report of this download must repeat.
        String number = LogCloud.await(s, "clickRes", 1).get(0).getString("event_number");
        for (String type : new String[] { "downloadRes", "downloadSuccessRes", "installRes" }) {
            assertEquals(type, number, LogCloud.await(s, type, 1).get(0).getString("event_number"));
        }
        JSONObject install = LogCloud.posted(s, "installRes").get(0);
        assertEquals("res-6", install.getString("uuid"));
        assertEquals("the installed version, not the market's", 16, install.getInt("app_version_code"));
        // Once the install is reported, no download event is kept for that package and installed
        // version.
        assertNull(LogDataStore.getInstance(ctx).getDownloadEvent("org.standin.app6", "16"));
    }
}
