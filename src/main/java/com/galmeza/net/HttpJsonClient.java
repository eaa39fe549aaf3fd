package com.galmeza.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body and returns the answer's body.
 */
public final class HttpJsonClient {

    private Context context;

    public HttpJsonClient(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns the body of an HTTP 200 answer, or null when it has none. Any other status or a
     * failed connection throws IOException, which callers count as a failed domain.
     */
    public final String postJson(String url, JSONObject json) throws IOException, JSONException {
        HttpClient client = HttpClientFactory.createClient(context);
        try {
            HttpPost post = new HttpPost(url);
            StringEntity body = new StringEntity(json.toString(), "UTF-8");
            body.setContentType("application/json");
            post.setEntity(body);
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (status != HttpStatus.SC_OK) {
                throw new IOException("HTTP " + status);
            }
            return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } finally {
            HttpClientUtils.shutdownClient(client);
        }
    }
}
