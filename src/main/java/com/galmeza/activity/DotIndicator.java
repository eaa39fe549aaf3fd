/*
 * Horizontal dot row used as a page indicator. setCount rebuilds one ImageView per page from the
 * ap_detail_dot drawable, and select marks one dot selected so the drawable's selected state
 * shows. setCount must run first, since select works on the existing children.
 */
package com.galmeza.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeza.util.ResourceIds;

/**
 * Row of dots under the screenshot gallery, one for each screenshot, with the dot of the shown one
 * selected.
 */
public final class DotIndicator extends LinearLayout {

	public DotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setCount(int count) {
		removeAllViews();
		int dotRes = ResourceIds.getInstance(getContext()).getDrawableId("ap_detail_dot");
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(dotRes);
			// Padding is in pixels, not dp.
			dot.setPadding(4, 4, 4, 4);
			addView(dot);
		}
	}

	/** Selects the dot of a gallery position; the endless gallery's positions wrap round. */
	final void select(int position) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Taking position modulo the count maps gallery positions past the end back onto the
			// dots, e.g. position 7 with 5 dots selects dot 2. With no children the loop never
			// runs, so the modulo by zero is never reached.
			getChildAt(i).setSelected(i == position % count);
		}
	}
}
