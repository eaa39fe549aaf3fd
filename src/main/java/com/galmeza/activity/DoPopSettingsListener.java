package com.galmeza.activity;

import android.view.View;

/**
 * Calls the same activity accessor as the close and back listeners.
 */
final class DoPopSettingsListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopSettingsListener(DoPopActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        DoPopActivity.access$800(this.activity);
    }
}
