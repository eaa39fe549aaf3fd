/*
 * Handles a click on the hold screen's download button. If the apk file named from the package
 * name and version code exists, it is installed. Otherwise the download's notification, stored
 * progress, database row and observer entry are cleared, and the button goes back to its textResId
 * label with a HoldClickListener attached.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.model.ResourceDetail;
import com.galmeza.provider.DownloadDao;
import com.galmeza.provider.DownloadObserver;
import com.galmeza.util.AppUtils;

import java.io.File;

final class HoldApkClickListener implements View.OnClickListener {
    private ResourceDetail item;
    private int textResId;
    final HoldActivity activity;

    HoldApkClickListener(HoldActivity holdActivity, ResourceDetail resourceDetail, int textResId) {
        this.activity = holdActivity;
        this.item = resourceDetail;
        this.textResId = textResId;
    }

    @Override
    public final void onClick(View view) {
        // For package com.example.app at version 3, the name passed is
        // sanitizeName("com.example.app3") + ".apk".
        File downloadFile = AppUtils.getDownloadFile(this.activity, AppUtils.sanitizeName(this.item.packageName + this.item.versionCode) + ".apk");
        if (downloadFile.exists()) {
            AppUtils.installApk(this.activity, downloadFile.getPath());
            return;
        }
        AppUtils.showToast(this.activity.getApplicationContext(), this.activity.resourceIds.getStringId("ap_apk_is_exists"));
        this.activity.cancelNotification(this.item);
        this.activity.prefStore.remove(this.item.packageName + this.item.versionCode);
        this.activity.prefStore.commitChanges();
        // The observer entry is removed only when at least one row was deleted.
        if (DownloadDao.getInstance(this.activity.getApplicationContext()).deleteByPackage(this.item.packageName, this.item.versionCode) > 0) {
            DownloadObserver.observers.remove(this.item.packageName + this.item.versionCode);
        }
        this.activity.downloadButton.setText(this.activity.getString(this.textResId));
        this.activity.downloadButton.setEnabled(true);
        this.activity.downloadButton.setOnClickListener(new HoldClickListener(this.activity));
    }
}
