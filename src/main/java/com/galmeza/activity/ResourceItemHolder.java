/*
 * Four view references for one resource row; the holder has no logic and is filled by whoever
 * inflates the row.
 */
package com.galmeza.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row views of ResourceAdapter, kept in the row's tag.
 */
final class ResourceItemHolder {
	
	ImageView icon;
	TextView title;
	TextView subtitle;
	RelativeLayout container;
	
}
