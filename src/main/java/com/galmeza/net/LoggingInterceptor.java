package com.galmeza.net;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Logs each outgoing URI request through the owner's logConfig. The config is read on every call,
 * so changing or clearing it takes effect without re-registering.
 */
final class LoggingInterceptor implements HttpRequestInterceptor {

    private HttpClientFactory owner;

    LoggingInterceptor(HttpClientFactory factory) {
        this(factory, (byte) 0);
    }

    private LoggingInterceptor(HttpClientFactory factory, byte marker) {
        this.owner = factory;
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        // A null config turns logging off, and requests that are not HttpUriRequest are never
        // logged.
        LogConfig config = owner.logConfig;
        if (config != null) {
            if (Log.isLoggable(config.tag, config.level)) {
                if (request instanceof HttpUriRequest) {
                    HttpUriRequest uriRequest = (HttpUriRequest) request;
                    Log.println(config.level, config.tag, HttpClientFactory.describeRequest(uriRequest));
                }
            }
        }
    }
}
