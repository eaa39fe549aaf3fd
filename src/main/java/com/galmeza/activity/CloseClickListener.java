/*
 * Click handler that finishes the WhatActivity it was built with, closing that screen on any
 * click.
 */
package com.galmeza.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	
	private WhatActivity activity = null;
	
	CloseClickListener(WhatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
