/*
 * View references for one in-progress row, including a progress bar and a status text; it has no
 * methods, so all reads and writes happen in the code that fills the row.
 */
package com.galmeza.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one in-progress download row so they are looked up only once.
 */
final class DownloadingItemHolder {
	LinearLayout actionLayout;
	TextView name;
	ImageView icon;
	TextView size;
	RelativeLayout container;
	ImageView actionIcon;
	TextView actionText;
	ProgressBar progressBar;
	TextView status;
}
