/*
 * On click, passes the activity and its airpushModel to ComputerReceiver.openPushDestApp, then
 * finishes the activity.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.receiver.ComputerReceiver;

final class DoPopFinishListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopFinishListener(DoPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ComputerReceiver.openPushDestApp(this.activity, this.activity.airpushModel);
        this.activity.finish();
    }
}
