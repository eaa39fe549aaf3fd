/*
 * Routes a click from the tell screen's action dialog according to install status, then always
 * dismisses the dialog, even for a null item.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.util.AppInstallStatus;

final class TellItemClickListener implements View.OnClickListener {
    private TellActivity activity;
    private AppDownloadInfo item;

    TellItemClickListener(TellActivity tellActivity, AppDownloadInfo appItem) {
        this.activity = tellActivity;
        this.item = appItem;
    }

    @Override
    public final void onClick(View view) {
        if (item != null) {
            int status = AppInstallStatus.getStatus(this.activity.getApplicationContext(), this.item.packageName, this.item.versionCode);
            // Status 1 or 5 goes to onFinishedItem, 7 does nothing, and 4 and every other status
            // go to onDownloadingItem.
            if (status == 1 || status == 5) {
                this.activity.onFinishedItem(view, this.item);
            } else if (status == 4) {
                this.activity.onDownloadingItem(view, this.item);
            } else if (status != 7) {
                this.activity.onDownloadingItem(view, this.item);
            }
        }
        this.activity.actionDialog.dismiss();
    }
}
