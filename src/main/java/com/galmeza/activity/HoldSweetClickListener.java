/*
 * On click, dismisses the popup and then opens SweetActivity in a new task from the activity's
 * application context. The popup is closed before the start call, so it is gone even if starting
 * the activity throws.
 */
package com.galmeza.activity;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

final class HoldSweetClickListener implements View.OnClickListener {
    private HoldActivity activity;
    private PopupWindow window;

    HoldSweetClickListener(HoldActivity holdActivity, PopupWindow popupWindow) {
        this.activity = holdActivity;
        this.window = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        this.window.dismiss();
        Intent intent = new Intent(this.activity.appContext, SweetActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
        // context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.appContext.startActivity(intent);
    }
}
