package com.galmeza.activity;

import android.view.View;

/**
 * Calls the same activity accessor as the settings and back listeners.
 */
final class DoPopCloseListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopCloseListener(DoPopActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        DoPopActivity.access$800(this.activity);
    }
}
