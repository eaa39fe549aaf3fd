/*
 * Dismisses the popup window when a touch lands outside it; no touch is ever consumed.
 */
package com.galmeza.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class HoldPopupTouchListener implements View.OnTouchListener {
    private HoldActivity activity;
    private PopupWindow window;

    HoldPopupTouchListener(HoldActivity holdActivity, PopupWindow popupWindow) {
        this.activity = holdActivity;
        this.window = popupWindow;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the event continue to other handlers.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.window.dismiss();
        }
        return false;
    }
}
