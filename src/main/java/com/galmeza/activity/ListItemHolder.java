/*
 * Plain holder for one ImageView and one TextView, with no behavior.
 */
package com.galmeza.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    public ImageView iconView;
    public TextView titleView;

    ListItemHolder() {
    }
}
