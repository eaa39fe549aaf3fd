/*
 * Plain holder that pairs the package and version a download was meant for with those the
 * downloaded file actually had, together with the resource's uuid, cloud id and URL.
 */
package com.evvanix.database;

/**
 * A downloaded package that does not match the package and version it was downloaded for.
 */
public final class UnmatchedDownload {

    public String serverInfo;
    public String uuid;
    public String cloudId;
    public String url;
    public String dstPackage;
    /**
     * Version codes are kept as text here, unlike ActionRecord's numeric versionCode.
     */
    public String dstVersionCode;
    public String downloadedPackage;
    public String downloadedVersionCode;
}
