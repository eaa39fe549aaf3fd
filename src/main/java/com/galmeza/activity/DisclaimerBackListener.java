/*
 * Click listener that holds a DisclaimerActivity and finishes it; the disclaimer's back button
 * uses it.
 */
package com.galmeza.activity;

import android.view.View;

/**
 * Finishes the owning activity on click.
 */
final class DisclaimerBackListener implements View.OnClickListener {
	
	private DisclaimerActivity activity;
	
	DisclaimerBackListener(DisclaimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
