/*
 * Any button press on the exit dialog dismisses it by its EXIT_DIALOG id and finishes the
 * TopOneActivity, ignoring which button was pressed.
 */
package com.galmeza.activity;

import android.content.DialogInterface;

final class ExitOkListener implements DialogInterface.OnClickListener {
	
	private TopOneActivity activity;
	
	ExitOkListener(TopOneActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(TopOneActivity.EXIT_DIALOG);
		activity.finish();
	}
	
}
