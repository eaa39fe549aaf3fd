/*
 * Turns one report, or a batch of stored records, into a single HTTP POST and interprets the
 * answer. request and postBatch both build a body and pass it to post, the only method that
 * touches the network. post resolves the URL through EventRouter, writes the body and reads the
 * reply. postBatch then ties the outcome back to storage: accepted rows are deleted through
 * LogDataStore, and the records are always released through CacheManager.unmarkSending.
 * EventRouter is the shared state, and every post that fails or gets a 5xx answer is reported to
 * it.
 */
package com.evvanix.net;

import android.content.Context;

import com.evvanix.cache.CacheManager;
import com.evvanix.config.EventRouter;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.LogDataStore;
import com.task.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the log cloud. Every call is an HTTP POST of a JSON body (Content-Type
 * application/json, UTF-8) to the domain that EventRouter gives for the event code, e.g.
 * "http://127.0.0.1:18765/" + code:
 * <ul>
 * <li>request(json): POST {domain}{code}, code = EventRouter.getEventName(json.req_type)
 * ("getSession" goes to /sessionLog on the session domain); the body is json itself. The answer
 * body is returned as is; for getSession it is {"session_id": "..."}.</li>
 * <li>postBatch(code, records): POST {domain}{code} (e.g. /showRes) with body
 * {"req_type": code, "records": [ each record's content as a JSON object (a string if it is not
 * JSON), ... ]}. The server accepts with HTTP 200 (or 206) and a body containing "SUCCESS";
 * anything else is a refusal. Returns {status, body}, or null when the post failed.</li>
 * </ul>
 * A domain that cannot be reached or answers with a 5xx status is reported to EventRouter.
 */
public final class CloudConnection {

    private static final int TIMEOUT = 15000;

    private Context context;

    public CloudConnection(Context context) {
        this.context = context;
    }

    /**
     * Returns the answer body, or null when the request failed.
     */
    public final String request(JSONObject json) {
        // The event code both names the URL path and selects the domain; a report without req_type
        // passes an empty string to getEventName.
        String code = EventRouter.getInstance(context).getEventName(json.optString("req_type"));
        String[] result = post(code, json.toString());
        // Only exactly 200 counts here; a 206 or any other status returns null, even when there is
        // a body.
        if (result != null && "200".equals(result[0])) {
            return result[1];
        }
        return null;
    }

    /**
     * Sends the records in one POST. Once the server accepted them, their stored rows are deleted;
     * either way they are released from the sending set so that a refused batch stays stored for
     * the next sendAll.
     */
    public final String[] postBatch(String eventCode, List<CacheRecord> records) {
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (CacheRecord record : records) {
            try {
                // Content that parses as a JSON object is sent as an object; anything else is sent
                // as a plain string, so one malformed record does not spoil the batch.
                array.put(new JSONObject(record.content));
            } catch (Exception e) {
                array.put(record.content);
            }
            // Only stored rows enter the delete list, e.g. rowIds 12, 0 and 15 give "12,15".
            // Records read from the old database have rowId 0 and are never deleted here.
            if (record.rowId > 0) {
                ids.append(ids.length() == 0 ? "" : ",").append(record.rowId);
            }
        }
        try {
            body.put("req_type", eventCode);
            body.put("records", array);
        } catch (JSONException e) {
            DebugLog.error("CloudConnection.postBatch()", "" + e.getMessage());
        }
        String[] result = post(eventCode, body.toString());
        // Acceptance needs all three: status 200 or 206, a non-null body, and "SUCCESS" somewhere
        // in it. A 200 whose body lacks it leaves the rows stored.
        if (result != null && ("200".equals(result[0]) || "206".equals(result[0]))
                && result[1] != null && result[1].contains("SUCCESS")) {
            // ids can be empty when no record had a row id; deleteCacheData then receives an empty
            // string.
            LogDataStore.getInstance(context).deleteCacheData(ids.toString());
        }
        // Runs whatever the outcome, and after the delete, so a refused batch can be sent again.
        // unmarkSending gets its own list object rather than the caller's.
        CacheManager.getInstance(context).unmarkSending(new ArrayList<CacheRecord>(records));
        return result;
    }

    /**
     * Returns {status as text, body} for any HTTP answer, 4xx and 5xx included. It returns null
     * only when the domain or code is unknown or the exchange threw.
     */
    private String[] post(String code, String body) {
        EventRouter router = EventRouter.getInstance(context);
        String domain = router.getDomainValue(code);
        // Without a domain nothing is sent and, unlike a network failure, nothing is reported to
        // the router.
        if (domain == null || code == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(domain + code).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // For status 400 and above the body is on the error stream, which may be null; the
            // returned body is then empty.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] bytes = new byte[4096];
                int n;
                while ((n = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, n);
                }
                in.close();
            }
            // A 5xx answer marks the domain as failed even though a result is still returned; 4xx
            // answers do not.
            if (status >= 500) {
                router.reportFailedDomain(domain, code);
            }
            return new String[] { String.valueOf(status), buffer.toString("UTF-8") };
        } catch (Exception e) {
            DebugLog.error("CloudConnection.post()", domain + code + " " + e);
            // Timeouts, refused connections and write errors all land here, and each marks the
            // domain as failed.
            router.reportFailedDomain(domain, code);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
