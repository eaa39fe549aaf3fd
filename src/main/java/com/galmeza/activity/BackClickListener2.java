package com.galmeza.activity;

import android.view.View;

/**
 * Finishes the owning activity on click.
 */
final class BackClickListener2 implements View.OnClickListener {
	
	private DisclaimerActivity activity;
	
	BackClickListener2(DisclaimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
