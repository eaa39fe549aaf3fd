/*
 * Gives each download of a package and version one event number that all its reports share.
 * resolveRecord looks for the DOWNLOAD_EVENT row in LogDataStore first, then for a number cached
 * in CacheManager under the package-plus-version key, and only then makes a random id. A new row
 * is inserted with that number, so later calls find the row.
 */
package com.evvanix.report;

import android.content.Context;
import android.text.TextUtils;

import com.evvanix.cache.CacheManager;
import com.evvanix.database.ActionRecord;
import com.evvanix.database.DownloadEventValues;
import com.evvanix.database.LogDataStore;
import com.evvanix.settings.SettingsUtils;

/**
 * Finds or creates the DOWNLOAD_EVENT row of a download and gives its event number.
 */
public final class RecordResolver {

    private Context context;

    public RecordResolver(Context context) {
        this.context = context;
    }

    /**
     * An existing row for the package and version is updated and keeps its number. Otherwise a row
     * is added with the number that the show or click of this package and version started, or a
     * new one.
     */
    public final String resolveRecord(DownloadEventValues values, String uuid, String cloudId) {
        LogDataStore store = LogDataStore.getInstance(context);
        // The version is passed as text, e.g. 42 becomes "42".
        ActionRecord record = store.getDownloadEvent(values.packageName, "" + values.versionCode);
        if (record != null) {
            // The found row is refreshed with the new values, uuid and cloud id, but keeps its
            // event number.
            store.updateDownloadEvent(values, uuid, cloudId);
            return record.eventNumber;
        }
        // Plain concatenation with no separator, e.g. "com.a" and 12 give "com.a12".
        String key = values.packageName + values.versionCode;
        String eventNumber = CacheManager.getCached(key);
        // Empty and null both count as absent. The new 32-character id is cached, so a later show
        // or click of the same package and version reuses it.
        if (TextUtils.isEmpty(eventNumber)) {
            eventNumber = SettingsUtils.newRandomId();
            CacheManager.putCached(key, eventNumber);
        }
        record = new ActionRecord();
        record.uuid = uuid;
        record.cloudId = cloudId;
        record.eventNumber = eventNumber;
        record.fromModule = values.fromModule;
        record.packageName = values.packageName;
        record.versionCode = values.versionCode;
        record.resType = values.popType;
        record.airpushType = values.airpushType;
        record.pushId = values.pushId;
        // A new row always starts as not downloaded; rowId and debugInfo are left unset.
        record.downloadover = "0";
        record.lastModule = values.lastModule;
        record.isUpgrade = values.upgradeType;
        record.docId = values.docId;
        store.insertDownloadEvent(record);
        return eventNumber;
    }
}
