/*
 * Popup screen for one push. onCreate reads the AirPush from the intent, fills the title, text and
 * icon from it, and wires four buttons to listener classes that each receive this activity.
 * closePopup, package-visible for those listeners, reports the push through EvvaNixBridge with the
 * push's own type and then finishes.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeza.download.ImageLoader;
import com.galmeza.model.AirPush;
import com.galmeza.util.EvvaNixBridge;
import com.galmeza.util.ResourceIds;

/**
 * The popup of one push (the intent extra pushKey): its title, text and icon, an open button that
 * takes the push to its destination, and close, settings and back buttons that close the popup.
 */
public final class DoPopActivity extends Activity {

	public static final String pushKey = "airpush";

	AirPush airpushModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view set up below reads from this push, so the extra must be present.
		airpushModel = (AirPush) getIntent().getSerializableExtra(pushKey);
		ResourceIds ids = ResourceIds.getInstance(getApplicationContext());
		setContentView(ids.getLayoutId("su_do_pop_layout"));

		((TextView) findViewById(ids.getViewId("ap_pop_title"))).setText(airpushModel.title);
		((TextView) findViewById(ids.getViewId("ap_pop_text"))).setText(airpushModel.desc);
		ImageView icon = findViewById(ids.getViewId("ap_pop_icon"));
		// The view is tagged with its icon URL before the load is queued on the shared loader.
		icon.setTag(airpushModel.iconUrl);
		ImageLoader.getInstance(getApplicationContext()).enqueueLoad(airpushModel.iconUrl, icon, 1);

		findViewById(ids.getViewId("ap_pop_open")).setOnClickListener(new DoPopFinishListener(this));
		findViewById(ids.getViewId("ap_pop_close")).setOnClickListener(new DoPopCloseListener(this));
		findViewById(ids.getViewId("ap_pop_settings")).setOnClickListener(new DoPopSettingsListener(this));
		findViewById(ids.getViewId("ap_pop_back")).setOnClickListener(new DoPopBackListener(this));
	}

	// Reports the popup closed and closes it
	void closePopup() {
		// The report uses the application context and is sent before the activity finishes.
		EvvaNixBridge.reportLog(getApplicationContext(), airpushModel, airpushModel.pushType, true);
		finish();
	}
}
