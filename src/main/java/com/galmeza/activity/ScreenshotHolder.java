/*
 * Holds the image view of one screenshot row, kept in the row's tag by ScreenshotAdapter.
 */
package com.galmeza.activity;

import android.widget.ImageView;

final class ScreenshotHolder {
	ImageView image;
}
