package com.galmeza.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeza.util.AppLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;

public final class ProxyResolver {

    /**
     * Fallback gateway address for each WAP APN name. Keys match exactly, so resolveHost only
     * looks for a proxy when the active APN name is one of these four.
     */
    private static ConcurrentHashMap apnProxies = new ConcurrentHashMap();
    static {
        apnProxies.put("3gwap", "10.0.0.172");
        apnProxies.put("cmwap", "10.0.0.172");
        apnProxies.put("uniwap", "10.0.0.172");
        apnProxies.put("ctwap", "10.0.0.200");
    }

    /**
     * Reads the preferred-APN row. Its "proxy" column is used only when it is a dotted IPv4
     * address; otherwise the table entry for apnName is used. The cursor is always closed, and any
     * exception returns null.
     */
    private static String findApnProxy(Context context, String apnName) {
        AppLogger.logWarn("CheckRequestState:getProxyIpDB",
                "prepare find proxy from apn");
        String proxyIpFromAPN = null;
        Cursor c = null;
        try {
            Uri preferAPNUri = Uri
                    .parse("content://telephony/carriers/preferapn");

            c = context.getContentResolver().query(preferAPNUri, null, null,
                    null, null);
            if (c != null) {
                // Only the first row is read. On an empty result getString throws, which lands in
                // the catch and returns null.
                c.moveToNext();
                String proxy = c.getString(c.getColumnIndex("proxy"));
                AppLogger.logWarn("CheckRequestState:getProxyIpDB",
                        " find proxy from apn value is :" + proxy);
                if (proxy == null || proxy.trim().length() <= 0 || !isIpv4(proxy)) {
                    proxyIpFromAPN = (String) ProxyResolver.apnProxies
                            .get(apnName);
                } else {
                    proxyIpFromAPN = proxy;
                }
                AppLogger.logWarn("CheckRequestState:getProxyIpDB",
                        " replace proxy ip:" + proxyIpFromAPN);
                return proxyIpFromAPN;
            }
            return null;
        } catch (Exception e) {
            AppLogger.logWarn("CheckRequestState", "" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns an HTTP proxy only for a mobile connection on a listed WAP APN. No active network,
     * Wi-Fi (type 1) or WiMAX (type 6) all give null.
     */
    public static HttpHost resolveHost(Context context) {
        HttpHost proxy = null;

        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        String apnName = null;
        if (info == null) {
            proxy = null;
        } else {
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX) {
                AppLogger.logWarn("CheckRequestState:isWap", "Use wifi ... not a wap ");
                return null;
            }
            apnName = info.getExtraInfo();
        }

        AppLogger.logWarn("CheckRequestState:isWap", "find networkinfo extraInfo:" + apnName);

        if (apnName != null && apnProxies.containsKey(apnName)) {

            String proxyHost = android.net.Proxy.getHost(context);
            int proxyPort = android.net.Proxy.getPort(context);

            AppLogger.logWarn("CheckRequestState:checkHttpHost", "default proxy :" + proxyHost
                    + "  " + proxyPort);

            // The system proxy host is used only when it is a dotted IPv4 address. A blank host or
            // a host name falls back to the APN database, always on port 80.
            if (proxyHost == null || TextUtils.isEmpty(proxyHost.trim())
                    || !isIpv4(proxyHost)) {
                // find proxy from database
                String hostAPN = findApnProxy(context, apnName);
                if (hostAPN != null && !TextUtils.isEmpty(hostAPN)) {
                    proxy = new HttpHost(hostAPN, 80);
                    AppLogger.logWarn("CheckRequestState:getHttpHostFromDb",
                            "proxy is:" + proxy);
                }
            } else {
                // if proxy_port is -1, default one is empty, then use 80
                int port = proxyPort == -1 ? 80 : proxyPort;
                proxy = new HttpHost(proxyHost, port);
            }
        }
        return proxy;
    }

    private static boolean isIpv4(String ipAddress) {
        String ip = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
        Pattern pattern = Pattern.compile(ip);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }
}
