// Stand-in for the resource/push service that com.galmeza.net.ResourceService calls: answers from the pushes and resources in a data file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST bodies are the JSON objects that ResourceRequests/ResourceService build.
 * getPush.do: {"data":[pushes]}; getPushSetting.do: the settings object;
 * getPushResourceList.do and getResourceList.do {"push_id"}: {"data":[that push's resources]}
 * (none when push_id names no push); service.do?r=Resource/Fetch {"id"}: {"data":resource};
 * service.do?r=Resource/Stats {"resource_id","type"}: counted, answers {"status":"SUCCESS"}.
 * GET service.do?r=Resource/Stats answers {"stats":count} so tests can read the count.
 * The data file is read on every request, so edits show at once.
 */
final class ResourceServiceHandler implements HttpHandler {

    static final String[] PATHS = {"getPush.do", "getPushSetting.do", "getPushResourceList.do",
            "getResourceList.do", "service.do"};

    private final File dataFile;
    private final AtomicInteger stats = new AtomicInteger();

    ResourceServiceHandler(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String query = ex.getRequestURI().getQuery();
            String body = StandIn.readBody(ex);
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONObject answer;
            if (path.equals("getPush.do")) {
                answer = new JSONObject().put("data", data.getJSONArray("pushes"));
            } else if (path.equals("getPushSetting.do")) {
                answer = data.getJSONObject("settings");
            } else if (path.equals("getPushResourceList.do") || path.equals("getResourceList.do")) {
                answer = new JSONObject().put("data", pushResources(data, req.optString("push_id")));
            } else if (path.equals("service.do") && "r=Resource/Fetch".equals(query)) {
                JSONObject res = findResource(data, req.optString("id"));
                if (res == null) {
                    StandIn.sendText(ex, 404, "application/json", "{}");
                    return;
                }
                answer = new JSONObject().put("data", res);
            } else if (path.equals("service.do") && "r=Resource/Stats".equals(query)) {
                if ("GET".equals(ex.getRequestMethod())) {
                    answer = new JSONObject().put("stats", stats.get());
                } else {
                    stats.incrementAndGet();
                    answer = new JSONObject().put("status", "SUCCESS");
                }
            } else {
                StandIn.sendText(ex, 404, "text/plain", "no such path");
                return;
            }
            StandIn.sendText(ex, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            StandIn.sendText(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private static JSONArray pushResources(JSONObject data, String pushId) throws JSONException {
        JSONArray pushes = data.getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            if (push.optString("pid").equals(pushId)) {
                JSONArray ids = push.optJSONArray("resources");
                JSONArray out = new JSONArray();
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    JSONObject res = findResource(data, ids.getString(j));
                    if (res != null) {
                        out.put(res);
                    }
                }
                return out;
            }
        }
        return new JSONArray();
    }

    private static JSONObject findResource(JSONObject data, String id) throws JSONException {
        JSONArray all = data.getJSONArray("resources");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
