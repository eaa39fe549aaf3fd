/*
 * Mutable log record that goes from the reporters to CacheManager and on to
 * CloudConnection.postBatch, which deletes stored rows by rowId.
 */
package com.evvanix.database;

/**
 * One log record: a row of CACHE_DATA, or a record on its way to the log cloud.
 */
public final class CacheRecord {

    /**
     * 0 for a record that is not stored; postBatch only deletes rows with a positive id.
     */
    public long rowId;
    public String content;
    public String contentType;
    /**
     * "0" for a row that no batch has taken.
     */
    public String sending = "0";

    @Override
    public String toString() {
        return "CacheRecord[" + rowId + "," + contentType + "]";
    }
}
