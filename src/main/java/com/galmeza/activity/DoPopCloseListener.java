package com.galmeza.activity;

import android.view.View;

/**
 * Closes the popup, as the settings and back listeners do.
 */
final class DoPopCloseListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopCloseListener(DoPopActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closePopup();
    }
}
