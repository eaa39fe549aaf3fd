/*
 * When the exit dialog is cancelled, dismisses it by its EXIT_DIALOG id and then finishes the
 * TopOneActivity.
 */
package com.galmeza.activity;

import android.content.DialogInterface;

final class ExitCancelListener implements
		
		DialogInterface.OnCancelListener {
	
	private TopOneActivity activity;
	
	ExitCancelListener(TopOneActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog(TopOneActivity.EXIT_DIALOG);
		activity.finish();
	}
	
}
