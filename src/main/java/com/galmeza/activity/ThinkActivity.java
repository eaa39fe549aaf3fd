/*
 * Shows one fixed layout, looked up by resource name, and has no state or logic of its own; the
 * system back key closes it.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galmeza.util.ResourceIds;

/**
 * A plain screen opened from the detail screen's menu; back closes it.
 */
public final class ThinkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.getInstance(this).getLayoutId("su_think_layout"));
	}

}
