/*
 * Downloads a text document over HTTP and returns it as a UTF-8 string. Here it is used for the
 * CDN's domain configuration. Building a client first hands its context to CdnConfig, so
 * CdnConfig.getCdnUrl can read the manifest setting afterwards.
 */
package com.domain.cache;

import android.content.Context;

import com.domain.config.CdnConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @describe: 从CDN获取域名配置
 */
public final class CdnClient
{
    public CdnClient(Context context)
    {
        // Until some client has been built, CdnConfig.getCdnUrl has no context and returns null.
        CdnConfig.init(context);
    }

    /**
     * Returns the body of an HTTP 200 answer, else null. A connection failure throws.
     */
    public final String fetch(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 15 seconds, which surfaces to the caller as
        // an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try
        {
            // Any final status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        finally
        {
            // Runs on every path, including the early null return and a failed read.
            conn.disconnect();
        }
    }
}
