package com.galmeza.activity;

import android.view.View;

/**
 * Finishes the owning activity on click.
 */
final class FinishClickListener2 implements View.OnClickListener {
	
	private SweetActivity activity;
	
	FinishClickListener2(SweetActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
}
