package com.galmeza.activity;

import android.view.View;

/**
 * Calls the same activity accessor as the close and settings listeners.
 */
final class DoPopBackListener implements View.OnClickListener {
    private DoPopActivity activity;

    DoPopBackListener(DoPopActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onClick(View view) {
        DoPopActivity.access$800(this.activity);
    }
}
