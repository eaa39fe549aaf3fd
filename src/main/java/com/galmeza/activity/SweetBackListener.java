/*
 * Closes SweetActivity when its back view is tapped; the listener holds the activity for its whole
 * life.
 */
package com.galmeza.activity;

import android.view.View;

/**
 * Finishes the owning activity on click.
 */
final class SweetBackListener implements View.OnClickListener {
	
	private SweetActivity activity;
	
	SweetBackListener(SweetActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
}
