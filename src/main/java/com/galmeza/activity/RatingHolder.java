/*
 * Holds a row's text, icon and rating bar views, plus the RelatedAppsAdapter it was created for.
 */
package com.galmeza.activity;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

@SuppressWarnings("unused")
final class RatingHolder {
	
	private RelatedAppsAdapter parent;

	TextView text;
	ImageView icon;
	RatingBar rating;
	
	RatingHolder(RelatedAppsAdapter parent) {
		this.parent = parent;
	}
	
}
