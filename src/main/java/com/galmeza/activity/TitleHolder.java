/*
 * Holds the title TextView of a row so it can be reached without another lookup.
 */
package com.galmeza.activity;

import android.widget.TextView;

final class TitleHolder {

	TextView titleView;
	
}
