package com.galmeza.activity;

import android.view.View;

/**
 * Closes the popup, as the close and settings listeners do.
 */
final class DoPopBackListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopBackListener(DoPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closePopup();
    }
}
