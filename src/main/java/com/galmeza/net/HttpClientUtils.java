package com.galmeza.net;

import org.apache.http.client.HttpClient;

public final class HttpClientUtils {

    /**
     * Shuts down the client's connection manager. A null client is ignored.
     */
    public static void shutdownClient(HttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
            return;
        }
        return;
    }
}
