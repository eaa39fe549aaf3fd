package com.galmeza.activity;

import android.view.View;

/**
 * Closes the popup, as the settings and back listeners do.
 */
final class DoPopCloseListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopCloseListener(DoPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closePopup();
    }
}
