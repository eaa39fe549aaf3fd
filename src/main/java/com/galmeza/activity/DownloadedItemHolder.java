/*
 * A plain set of view references for one finished-download row; it has no behaviour of its own,
 * and the code that inflates a row fills its fields.
 */
package com.galmeza.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one finished download row so they are looked up only once.
 */
final class DownloadedItemHolder {
	ImageView icon = null;
	TextView title;
	TextView subtitle;
	TextView summary;
	LinearLayout tagContainer;
	ImageView badge;
	Button actionButton;
	RelativeLayout infoContainer;
	RelativeLayout buttonContainer;
	TextView footer;
}
