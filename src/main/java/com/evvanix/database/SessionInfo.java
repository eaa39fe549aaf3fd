/*
 * Plain holder for a session id and last push id read from the old BASE_INFO table.
 */
package com.evvanix.database;

/**
 * One row of BASE_INFO.
 */
public final class SessionInfo {

    public long rowId;
    public String sessionId;
    public String lastPushId;
}
