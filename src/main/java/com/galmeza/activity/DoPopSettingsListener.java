package com.galmeza.activity;

import android.view.View;

/**
 * Closes the popup, as the close and back listeners do.
 */
final class DoPopSettingsListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopSettingsListener(DoPopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.closePopup();
    }
}
