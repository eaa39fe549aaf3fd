/*
 * Sets the hold activity's download button from status messages, choosing its label and whether it
 * can be pressed. Each message code is matched by value only, and unknown codes reset the button
 * to the plain download label.
 */
package com.galmeza.activity;

import android.os.Handler;
import android.os.Message;

final class HoldStatusHandler extends Handler {
    private HoldActivity activity;

    HoldStatusHandler(HoldActivity holdActivity) {
        this.activity = holdActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // All five labels are resolved on every message, even though each case uses one.
        int downloadingTextId = this.activity.resourceIds.getStringId("ap_on_downloading");
        int downloadTextId = this.activity.resourceIds.getStringId("ap_download_text");
        int downloadSuccessTextId = this.activity.resourceIds.getStringId("ap_download_ok");
        int installedTextId = this.activity.resourceIds.getStringId("ap_installed");
        int installingTextId = this.activity.resourceIds.getStringId("ap_app_installing");
        switch (msg.what) {
            case 1537:
                this.activity.downloadButton.setText(this.activity.getString(downloadSuccessTextId));
                this.activity.downloadButton.setEnabled(true);
                return;
            // Both codes show the downloading label and lock the button.
            case 2305:
            case 4097:
                this.activity.downloadButton.setText(this.activity.getString(downloadingTextId));
                this.activity.downloadButton.setEnabled(false);
                return;
            case 8915080:
                this.activity.downloadButton.setText(this.activity.getString(installedTextId));
                this.activity.downloadButton.setEnabled(false);
                return;
            case 8915336:
                this.activity.downloadButton.setText(this.activity.getString(installingTextId));
                this.activity.downloadButton.setEnabled(false);
                return;
            // Any code not listed, including 0, restores the enabled download button.
            default:
                this.activity.downloadButton.setText(this.activity.getString(downloadTextId));
                this.activity.downloadButton.setEnabled(true);
                return;
        }
    }
}
