/*
 * Dialog button handler that calls onResourcesReady on its TopOneActivity whichever button was
 * pressed, since the which argument is ignored.
 */
package com.galmeza.activity;

import android.content.DialogInterface;

final class ConfirmClickListener implements
		
		DialogInterface.OnClickListener {
	
	private TopOneActivity activity;
	
	ConfirmClickListener(TopOneActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.onResourcesReady();
	}
	
}
