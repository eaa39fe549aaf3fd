/*
 * Handles the tell screen's item dialog: cancel reloads the list, and an item action deletes that
 * download's adapter row, stored progress and database record. After any item action, even with a
 * null item, the notification is cancelled and a refresh-state broadcast is sent for listeners
 * such as HoldRefreshReceiver.
 */
package com.galmeza.activity;

import android.content.Intent;

import com.galmeza.push.ActionConstants;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.provider.DownloadObserver;
import com.galmeza.util.AppUtils;

final class TellDeleteListener implements ActionListener {
    private TellActivity activity;

    TellDeleteListener(TellActivity tellActivity) {
        this.activity = tellActivity;
    }

    @Override
    public final void onCancel() {
        this.activity.startLoad();
    }

    @Override
    public final void onItemAction(AppDownloadInfo item) {
        if (item != null) {
            this.activity.adapter.remove(item);
            AppUtils.showToast(this.activity.getApplicationContext(), this.activity.resourceIds.getStringId("ap_apk_is_exists"));
            this.activity.settingsStore.remove(item.packageName + item.versionCode);
            this.activity.settingsStore.commitChanges();
            if (this.activity.downloadDatabase.deleteByPackage(item.packageName, item.versionCode) > 0) {
                DownloadObserver.observers.remove(item.packageName + item.versionCode);
            }
            // Once the dao counts zero finished downloads, the second header recorded by the
            // adapter is removed as well.
            if (this.activity.downloadDatabase.countFinished() == 0 && this.activity.adapter.secondGroupItem != null) {
                this.activity.adapter.remove(this.activity.adapter.secondGroupItem);
            }
            this.activity.adapter.notifyDataSetChanged();
        }
        this.activity.cancelNotification(item);
        this.activity.sendBroadcast(new Intent(ActionConstants.refreshStateAction));
    }
}
