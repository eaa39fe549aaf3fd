package com.galmeza.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Flips the description between expanded (1000 lines) and collapsed (4 lines), and swaps the label
 * text and right-hand drawable to match. descExpanded holds the expanded state.
 */
final class ToggleClickListener implements View.OnClickListener {
	
	private HoldActivity parent;
	
	private int textOnResId;
	private Drawable drawableOn;
	private int textOffResId;
	private Drawable drawableOff;
	
	
	ToggleClickListener(HoldActivity act, int textOnResId, Drawable drawableOn,
			int textOffResId, Drawable drawableOff) {
		this.parent = act;
		this.textOnResId = textOnResId;
		this.drawableOn = drawableOn;
		this.textOffResId = textOffResId;
		this.drawableOff = drawableOff;
	}
	
	@Override
	public final void onClick(View v) {
		if (!parent.descExpanded) {
			parent.descExpanded = true;
			parent.descMoreView.setText(parent.getString(textOnResId));
			// setCompoundDrawables draws nothing unless the drawable's bounds were set beforehand.
			parent.descMoreView.setCompoundDrawables(null, null, drawableOn, null);
			parent.descView.setMaxLines(1000);
			
		} else {
			parent.descExpanded = false;
			parent.descMoreView.setText(parent.getString(textOffResId));
			parent.descMoreView.setCompoundDrawables(null, null, drawableOff, null);
			parent.descView.setMaxLines(4);
		}
	}
}
