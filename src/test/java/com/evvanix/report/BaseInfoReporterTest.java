/*
 * Checks that BaseInfoReporter sends an install-or-remove record and a system language record
 * under the current session, reading both back from the local server by session id and type.
 */
package com.evvanix.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evvanix.LogCloud;
import com.evvanix.net.DeviceInfo;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoReporterTest {

    @Test
    public void installRemoveAndLanguageReportsAreSent() throws Exception {
        StandIn.start();
        LogCloud.resetSdk();
        Context ctx = RuntimeEnvironment.getApplication();
        DeviceInfo.getInstance(ctx).sessionId = "base-info-session";
        // The default locale is set before reportSysLanguage, which reports it as the code 3
        // asserted below.
        Locale.setDefault(Locale.TAIWAN);

        BaseInfoReporter.reportAppInstallOrRemove(ctx, "com.removed.app", false);
        BaseInfoReporter.reportSysLanguage(ctx);

        List<JSONObject> apps = LogCloud.await("base-info-session", "appInstallOrRemove", 1);
        assertEquals("com.removed.app", apps.get(0).getString("package_name"));
        // The false argument arrives as is_install "0".
        assertEquals("0", apps.get(0).getString("is_install"));
        assertEquals("3", LogCloud.await("base-info-session", "sysLanguage", 1).get(0).getString("sys_language"));
    }
}
