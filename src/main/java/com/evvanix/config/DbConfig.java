/*
 * Static, non-final database settings; processQueue uses dbFileName to find the old file it
 * migrates.
 */
package com.evvanix.config;

public final class DbConfig {

    public static int maxCacheSize = 400;
    public static String dbFileName = "log.db";
    public static int databaseVersion = 2;

}
