/*
 * Tests how DomainHelper picks the host it hands out, stores it under the preference file key +
 * "_domainhelper", and replaces its list from a CDN answer once failures pile up. Each test builds
 * a helper on the Robolectric application and reads the stored keys directly through store. The
 * asynchronous CDN fetch is waited out by polling the helper's updateThread field, while
 * updateDomainFromCdn is called directly where a test needs the fetch at a known point.
 */
package com.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        standin.StandIn.start();
    }

    /**
     * Opens the same preference file the helper under test writes for key, so assertions can read
     * its stored list and counters; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences store(String key) {
        return app.getSharedPreferences(key + "_domainhelper", 0);
    }

    @Test
    public void failuresPastTheThresholdTakeTheCdnList() throws Exception {
        DomainHelper helper = new DomainHelper(app, "push_domain", "127.0.0.1:1");
        assertEquals("http://127.0.0.1:1/", helper.getDomain());
        // Two failures with a getDomain between them reach the threshold, so the second report
        // starts the background CDN fetch that the loop below waits for.
        helper.reportFailedDomain("http://127.0.0.1:1/getPush.do");
        helper.getDomain();
        helper.reportFailedDomain("http://127.0.0.1:1/getPush.do");
        long deadline = System.currentTimeMillis() + 5000;
        // Polls in 20 ms steps for at most five seconds; if the thread is still set at the
        // deadline the loop just stops and the assertions decide.
        while (helper.updateThread != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The CDN's blank entries are dropped, its threshold kept and the counters restarted.
        assertEquals("http://127.0.0.1:18765/", store("push_domain").getString("push_domain_domains_key", null));
        assertEquals(0.6f, store("push_domain").getFloat("fail_percent_key", 0f), 0.001f);
        assertEquals(0, store("push_domain").getInt("fail_request_num_key", -1));
        assertEquals("http://127.0.0.1:18765/", helper.getDomain());
    }

    @Test
    public void storedListBeatsTheDefaultAndBlankEntriesAreSkipped() {
        // The stored list begins and ends with blank entries, which the helper must skip to reach
        // a.example.
        store("k").edit().putString("k_domains_key", ",a.example,,").commit();
        DomainHelper helper = new DomainHelper(app, "k", "c.example");
        // Repeats the call for 20 ms so that every pick, not only the first, comes from the stored
        // list and never from the default c.example.
        long end = System.currentTimeMillis() + 20;
        while (System.currentTimeMillis() < end) {
            assertEquals("http://a.example/", helper.getDomain());
        }
    }

    @Test
    public void badCdnAnswersKeepTheList() {
        // An answer with no list for this key keeps the list but restarts the counters.
        DomainHelper helper = new DomainHelper(app, "other_domain", "127.0.0.1:1");
        helper.reportFailedDomain("http://127.0.0.1:1/x");
        // Called directly, so the fetch runs below the failure threshold and the assertions that
        // follow see its result at once.
        helper.updateDomainFromCdn();
        assertEquals("http://127.0.0.1:1/", helper.getDomain());
        assertEquals(0, store("other_domain").getInt("fail_request_num_key", -1));

        // No answer at all changes nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.domain.cdn.url", "http://127.0.0.1:18765/cdn/none.json");
        // One more failure after the CDN URL was pointed at none.json; that fetch gets no answer,
        // so the count stays at 1 instead of being reset to 0 as it was above.
        helper.reportFailedDomain("http://127.0.0.1:1/x");
        helper.updateDomainFromCdn();
        assertEquals("http://127.0.0.1:1/", helper.getDomain());
        assertEquals(1, store("other_domain").getInt("fail_request_num_key", -1));
    }

    @Test
    public void countersRestartAfterTwelveHours() {
        // The clear time is kept in seconds, so milliseconds are divided down; 13 * 3600 = 46800 s
        // puts the last clear thirteen hours back.
        long now = System.currentTimeMillis() / 1000;
        // Thirteen hours is past the twelve-hour window, so the next getDomain clears the
        // counters: 5 total and 1 failure become 0 failures and a total of 1, the request just
        // made.
        store("t").edit().putLong("last_clear_key", now - 13 * 3600).putInt("total_request_num_key", 5)
                .putInt("fail_request_num_key", 1).commit();
        new DomainHelper(app, "t", "a.example").getDomain();
        assertEquals(0, store("t").getInt("fail_request_num_key", -1));
        assertEquals(1, store("t").getInt("total_request_num_key", -1));
        // The new clear time, in the same seconds unit, is at least the moment the test started.
        assertTrue(store("t").getLong("last_clear_key", 0) >= now);
    }
}
