// Stand-in for the outside host helper: resolves the host of a URL to its IP address.
package com.common.net;

import java.net.InetAddress;
import java.net.URL;

public final class HostResolver {

    /**
     * Null when the URL has no host or the host cannot be resolved.
     */
    public static String resolveIp(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
