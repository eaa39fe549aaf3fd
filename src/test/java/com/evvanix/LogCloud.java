/*
 * Shared helpers the evvanix tests use to reset the SDK's static state, steer where and how it
 * reports, and read back what reached the log server. resetSdk clears cached singletons by
 * reflection before each test, useDomain and wifi change manifest metadata and network state
 * through Robolectric shadows, and posted reads the server's /cloud/events list, which await and
 * waitFor poll. answering starts a separate local HTTP server whose reply text a test can change
 * while it runs, and counts the posts it receives.
 */
package com.evvanix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvanix.settings.SettingsUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test side of the log cloud. */
public final class LogCloud {

    /** Drops the SDK's singletons so each test runs on its own application and database. */
    public static void resetSdk() throws Exception {
        // Each pair names a class under com.evvanix and one of its static fields; every field is
        // set to null so nothing built on an earlier test's application is reused.
        String[][] fields = { { "cache.CacheManager", "instance" }, { "database.LogDataStore", "instance" },
                { "database.LogDatabaseHelper", "instance" }, { "config.EventRouter", "instance" },
                { "net.DeviceInfo", "instance" }, { "database.OldLogDbReader", "instance" },
                { "cache.EventReporter", "prefs" } };
        for (String[] f : fields) {
            // A renamed class or field throws here, failing the test's setup instead of leaving
            // old state in place.
            Field field = Class.forName("com.evvanix." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The chained assignment clears the three static SettingsUtils flags together with the
        // singletons.
        SettingsUtils.sessionFetching = SettingsUtils.firstStartSending = SettingsUtils.marketInstalledSending = false;
    }

    /** Points the log and session domains at host (before the first report of a test). */
    public static void useDomain(Context ctx, String host) throws Exception {
        // Writes into the PackageInfo that Robolectric keeps, so later metadata reads by the SDK
        // see the new host.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData.putString("com.log.domains", host);
    }

    /**
     * Makes the active network a connected Wi-Fi one; the event tests switch to it to see types
     * sent that are otherwise only stored.
     */
    public static void wifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Records of that session the stand-in stored, each with "path" added. */
    public static List<JSONObject> posted(String sessionId, String reqType) throws Exception {
        // The server answers with a JSON array of events, each holding the request path and the
        // posted body as a string.
        InputStream in = new URL("http://127.0.0.1:18765/cloud/events").openStream();
        String all = new String(in.readAllBytes(), "UTF-8");
        in.close();
        JSONArray events = new JSONArray(all);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONArray records = new JSONObject(event.getString("body")).optJSONArray("records");
            // Bodies without a records array and entries that are not objects are skipped; a
            // record matches only when both session_id and req_type equal the arguments.
            for (int j = 0; records != null && j < records.length(); j++) {
                JSONObject r = records.optJSONObject(j);
                if (r != null && sessionId.equals(r.optString("session_id")) && reqType.equals(r.optString("req_type"))) {
                    // put changes the record in place and returns it, so the record is collected
                    // with the path of the request it arrived in.
                    found.add(r.put("path", event.getString("path")));
                }
            }
        }
        return found;
    }

    /** Waits up to 10 s for at least count records. */
    public static List<JSONObject> await(String sessionId, String reqType, int count) throws Exception {
        // Reads again after the wait, so the list may hold more than count records, or fewer if
        // the ten seconds ran out; callers assert on the size.
        waitFor(() -> posted(sessionId, reqType).size() >= count);
        return posted(sessionId, reqType);
    }

    public static boolean waitFor(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Checks every 50 ms and returns false rather than throwing once ten seconds have passed,
        // leaving the assertion to the caller.
        while (!check.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** A log cloud on a free port that answers 200 with answer's text and counts the posts. */
    public static HttpServer answering(final AtomicReference<String> answer, final AtomicInteger posts) throws Exception {
        // Port 0 lets the system choose a free port, which tests read back through getAddress; 10
        // is the connection backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        server.createContext("/", ex -> {
            // The request body is read in full before the reply, and the count rises only after
            // the exchange is closed, so a test that sees posts change knows the reply went out.
            ex.getRequestBody().readAllBytes();
            byte[] body = answer.get().getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            posts.incrementAndGet();
        });
        server.start();
        return server;
    }
}
