/*
 * Holds the event code that EventRouter gives the "getSession" event and routes to the session
 * domain group.
 */
package com.evvanix.config;

public final class SessionLogConfig {

    public static String sessionLogName = "sessionLog";

}
