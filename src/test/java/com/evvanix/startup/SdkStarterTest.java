/*
 * Follows the start sequence that EventReporter.obtainSessionId sets off: a session id fetched and
 * kept in both DeviceInfo and SessionStore, then firstStart and sysLanguage reports, then a record
 * that stops firstStart from being sent again for the same app id.
 */
package com.evvanix.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvanix.LogCloud;
import com.evvanix.cache.EventReporter;
import com.evvanix.net.DeviceInfo;
import com.evvanix.report.BaseInfoReporter;
import com.prefs.ReportPrefs;
import com.session.SessionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SdkStarterTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LogCloud.resetSdk();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sessionIsFetchedThenFirstStartOncePerAppThenLanguage() throws Exception {
        EventReporter.obtainSessionId(ctx);
        // The fetch is asynchronous, so the session id is polled for rather than read at once.
        assertTrue(LogCloud.waitFor(() -> DeviceInfo.getInstance(ctx).getSessionId() != null));
        String session = DeviceInfo.getInstance(ctx).getSessionId();
        assertEquals(session, SessionStore.getSessionId(ctx));

        assertEquals("/firstStart", LogCloud.await(session, "firstStart", 1).get(0).getString("path"));
        assertEquals(1, LogCloud.await(session, "sysLanguage", 1).size());
        // The first-start record is written after the send, so it is polled for as well.
        assertTrue(LogCloud.waitFor(() -> ReportPrefs.hasFirstStartRecord(ctx, "100")));

        // a later start of the same market app id reports no second first start
        BaseInfoReporter.reportFirstStart(ctx);
        // Waiting for a report sent after reportFirstStart means anything that call sent has
        // reached the server, so the firstStart count of 1 can be trusted.
        BaseInfoReporter.reportAppInstallOrRemove(ctx, "com.after.start", true);
        LogCloud.await(session, "appInstallOrRemove", 1);
        assertEquals(1, LogCloud.posted(session, "firstStart").size());
    }
}
