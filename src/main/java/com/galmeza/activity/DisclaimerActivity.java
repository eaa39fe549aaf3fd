/*
 * Disclaimer screen whose layout and back-button id are looked up by name through ResourceIds.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galmeza.util.ResourceIds;

/**
 * A plain disclaimer screen with a back button.
 */
public final class DisclaimerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIds ids = ResourceIds.getInstance(this);
		setContentView(ids.getLayoutId("su_disclaimer_layout"));
		// The listener holds this activity and finishes it on click.
		findViewById(ids.getViewId("ap_disclaimer_back")).setOnClickListener(new DisclaimerBackListener(this));
	}

}
