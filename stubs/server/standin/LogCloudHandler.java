// Stand-in for the log cloud that com.evvanix.net.CloudConnection posts to: hands out session ids and stores every posted event.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST (any path not taken by the other handlers): a JSON body with "req_type":"getSession"
 * answers {"session_id":NEW_ID}; any other body is stored with its path and answered "SUCCESS".
 * GET /cloud/events lists the stored posts as [{"path":..,"body":..}] in arrival order.
 */
final class LogCloudHandler implements HttpHandler {

    private final List<JSONObject> events = new ArrayList<JSONObject>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = StandIn.readBody(ex);
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                if (!"/cloud/events".equals(path)) {
                    StandIn.sendText(ex, 404, "text/plain", "no such path");
                    return;
                }
                synchronized (events) {
                    StandIn.sendText(ex, 200, "application/json", new JSONArray(events).toString());
                }
                return;
            }
            if (body.trim().startsWith("{") && "getSession".equals(new JSONObject(body).optString("req_type"))) {
                StandIn.sendText(ex, 200, "application/json",
                        new JSONObject().put("session_id", UUID.randomUUID().toString()).toString());
                return;
            }
            synchronized (events) {
                events.add(new JSONObject().put("path", path).put("body", body));
            }
            StandIn.sendText(ex, 200, "text/plain", "SUCCESS");
        } catch (JSONException e) {
            StandIn.sendText(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }
}
