package com.galmeza.net;

import android.content.Context;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients: on a WAP APN the proxy that ProxyResolver finds is the default route,
 * and every request is logged through LoggingInterceptor when logConfig's tag is loggable.
 */
public final class HttpClientFactory {

    LogConfig logConfig;

    private HttpClientFactory() {
        logConfig = new LogConfig();
        logConfig.tag = "HttpClientFactory";
        logConfig.level = Log.VERBOSE;
    }

    public static HttpClient createClient(Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpHost proxy = ProxyResolver.resolveHost(context);
        if (proxy != null) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        client.addRequestInterceptor(new LoggingInterceptor(new HttpClientFactory()));
        return client;
    }

    /**
     * The method, URI and headers of a request on one line.
     */
    static String describeRequest(HttpUriRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.getMethod()).append(' ').append(request.getURI());
        for (Header header : request.getAllHeaders()) {
            builder.append(" [").append(header.getName()).append(": ").append(header.getValue()).append(']');
        }
        return builder.toString();
    }
}
