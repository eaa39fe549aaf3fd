/*
 * Click handler that starts the hosting activity's download when the view is tapped.
 */
package com.galmeza.activity;

import android.view.View;

final class HoldClickListener implements View.OnClickListener {
	
	private HoldActivity parent;
	
	HoldClickListener(HoldActivity act) {
		this.parent = act;
	}
	
	@Override
	public final void onClick(View v) {
		parent.startDownload();
	}
}
