package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galmeza.util.ResourceIds;

/**
 * A plain screen with a close button.
 */
public final class WhatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIds ids = ResourceIds.getInstance(this);
		setContentView(ids.getLayoutId("su_what_layout"));
		findViewById(ids.getViewId("ap_what_close")).setOnClickListener(new CloseClickListener(this));
	}

}
