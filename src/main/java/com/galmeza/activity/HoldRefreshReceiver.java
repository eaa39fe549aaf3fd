/*
 * Keeps the hold screen's download button in step with download state changes made elsewhere. When
 * the refresh-state action arrives, such as the one TellDeleteListener broadcasts after deleting
 * an item, the button is recomputed through updateDownloadButton; intents with any other action
 * are ignored.
 */
package com.galmeza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeza.push.ActionConstants;
import com.galmeza.model.ResourceDetail;

final class HoldRefreshReceiver extends BroadcastReceiver {
    private HoldActivity activity;

    HoldRefreshReceiver(HoldActivity holdActivity) {
        this.activity = holdActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        if (ActionConstants.refreshStateAction.equals(actionName)) {
            // Uses the loaded detail model first. Otherwise it builds a fresh ResourceDetail from
            // pushInfo. If both are null, nothing happens.
            if (this.activity.detailModel != null) {
                this.activity.updateDownloadButton(this.activity.detailModel);
            } else if (this.activity.pushInfo != null) {
                this.activity.updateDownloadButton(HoldActivity.convertToDetail(this.activity.pushInfo, new ResourceDetail()));
            }
        }
    }
}
