/*
 * On click, queues a new download for the detail item with DownloadManager, passing a new handler
 * from the activity's createHandler.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.download.DownloadManager;
import com.galmeza.model.DownloadModel;
import com.galmeza.model.ResourceDetail;
import com.galmeza.util.AppUtils;

final class HoldDownloadClickListener implements View.OnClickListener {
    private HoldActivity activity;
    private ResourceDetail item;

    HoldDownloadClickListener(HoldActivity holdActivity, ResourceDetail resourceDetail) {
        this.activity = holdActivity;
        this.item = resourceDetail;
    }

    @Override
    public final void onClick(View view) {
        // The model gets the progress saved in the airpush store under packageName + versionCode,
        // or 0 if absent, along with the activity's pushInfo.
        DownloadModel task = new DownloadModel(this.item, AppUtils.getAirpushStore(this.activity.getApplicationContext()).getInt(this.item.packageName + this.item.versionCode, 0), this.activity.pushInfo);
        DownloadManager manager = DownloadManager.getInstance(this.activity.getApplicationContext());
        manager.addDownloadTask(this.activity.createHandler(), task);
    }
}
