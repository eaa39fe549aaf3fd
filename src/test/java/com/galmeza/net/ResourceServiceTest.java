package com.galmeza.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galmeza.model.AirPush;
import com.galmeza.model.AppListItem;
import com.galmeza.model.ResourceDetail;
import com.galmeza.model.ResourceInfo;
import com.galmeza.push.PushDomainManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ResourceService service;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the service makes its first request.
        standin.StandIn.start();
        resetDomains();
        service = new ResourceService(app);
    }

    @After
    public void tearDown() throws Exception {
        resetDomains();
    }

    // The manager is one per process; each test starts it again on its own application.
    private static void resetDomains() throws Exception {
        // Clearing the static instance makes the next lookup build a new manager on this test's
        // application.
        Field instance = PushDomainManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static int statsCount() throws Exception {
        // Reads the server's running stats counter straight over HTTP, bypassing the service under
        // test.
        InputStream in = new URL("http://127.0.0.1:18765/service.do?r=Resource/Stats").openStream();
        // The \A delimiter makes the whole stream one token, so next() returns the full body.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body).getInt("stats");
    }

    @Test
    public void pushListAndSettings() {
        ArrayList<AirPush> pushes = service.getPushList();
        assertEquals(6, pushes.size());
        assertEquals("p1", pushes.get(0).pushId);
        assertEquals("r1", pushes.get(0).resId);
        assertEquals("http://127.0.0.1:18765/files/app1.apk", pushes.get(0).apkUrl);

        ResourceInfo settings = service.fetchConfig();
        // The config values come back in the name and size fields of a ResourceInfo.
        assertEquals("7", settings.name);
        assertEquals("60", settings.size);
    }

    @Test
    public void resourceDetailById() {
        ResourceDetail detail = service.fetchResourceDetail("r2");
        assertEquals("Blue Weather", detail.appName);
        assertEquals("org.standin.app212", detail.packageKey);
        assertEquals("http://127.0.0.1:18765/files/shot1_small.png", detail.screenShotSmall.get(0));
        // An id the server doesn't know gives null, not an empty detail.
        assertNull(service.fetchResourceDetail("missing"));
    }

    @Test
    public void aPushsResourcesInBothShapes() {
        // Both calls read push p2's four resources. One returns list items with name and ad text,
        // the other full details with a size string.
        ArrayList<AppListItem> items = service.fetchResourceList("p2");
        assertEquals(4, items.size());
        assertEquals("Green Reader", items.get(1).name);
        assertEquals("Green Reader for everyday use", items.get(1).adText);

        ArrayList<ResourceDetail> details = service.getPushResourceList("p2");
        assertEquals(4, details.size());
        assertEquals("3.2 MB", details.get(0).size);
    }

    @Test
    public void statsPostsAreCounted() throws Exception {
        // The counter outlives single tests, so the check compares before and after rather than
        // expecting 1.
        int before = statsCount();
        service.reportStats("r1", "1");
        assertEquals(before + 1, statsCount());
    }

    @Test
    public void failingDomainIsReportedUntilTheCdnListTakesOver() throws Exception {
        // Port 1 on localhost refuses connections, so the stored domain fails on the first
        // request.
        app.getSharedPreferences("push_domain_domainhelper", 0).edit()
                .putString("push_domain_domains_key", "127.0.0.1:1").commit();
        ArrayList<AirPush> pushes = service.getPushList();
        long deadline = System.currentTimeMillis() + 5000;
        // Retries every 20 ms for up to 5 seconds. Early calls may give null while the failing
        // domain is reported and replaced.
        while (pushes == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            pushes = service.getPushList();
        }
        assertNotNull(pushes);
        assertEquals("http://127.0.0.1:18765/", app.getSharedPreferences("push_domain_domainhelper", 0)
                .getString("push_domain_domains_key", null));
    }
}
