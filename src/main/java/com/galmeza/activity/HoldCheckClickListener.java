/*
 * On every click, calls the hold activity's startDownload method.
 */
package com.galmeza.activity;

import android.view.View;

final class HoldCheckClickListener implements View.OnClickListener {
    private HoldActivity activity;

    HoldCheckClickListener(HoldActivity holdActivity) {
        this.activity = holdActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startDownload();
    }
}
