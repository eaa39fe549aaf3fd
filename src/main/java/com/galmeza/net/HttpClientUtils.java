package com.galmeza.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

public final class HttpClientUtils {

    /**
     * Shuts down the client's connection manager. A null client is ignored.
     */
    public static void shutdownClient(HttpClient client) {
        if (client != null) {
            ClientConnectionManager manager = client.getConnectionManager();
            manager.shutdown();
            return;
        }
        return;
    }
}
