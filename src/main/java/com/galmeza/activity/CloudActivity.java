/*
 * Screen that lists a push's resources. onCreate reads the AirPush extra, inflates the layout and
 * a footer by name through ResourceIds, builds a ResourceAdapter over the push and starts a
 * CloudLoadTask to load it. The view fields are package-private, so CloudLoadTask and
 * ResourceAdapter in this package can reach them.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galmeza.model.AirPush;
import com.galmeza.util.ResourceIds;

/**
 * Shows the resources of the push it is started with (an AirPush under pushExtra); each row's
 * button queues that app's download.
 */
public final class CloudActivity extends Activity {

	public static final String pushExtra = "airpush";

	String pushId = null;
	ResourceAdapter adapter = null;
	ListView resourceList = null;
	View progressOverlay = null;
	View errorDetailView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIds ids = ResourceIds.getInstance(this);
		setContentView(ids.getLayoutId("su_cloud_layout"));
		// The extra may be missing; pushId then stays null and the adapter receives a null push.
		AirPush push = (AirPush) getIntent().getSerializableExtra(pushExtra);
		if (push != null) {
			pushId = push.pushId;
		}
		resourceList = findViewById(ids.getViewId("ap_cloud_list"));
		errorDetailView = findViewById(ids.getViewId("ap_cloud_error"));
		// Inflated with no parent, so the list can take it as a footer later.
		progressOverlay = getLayoutInflater().inflate(ids.getLayoutId("su_cloud_footer"), null);
		adapter = new ResourceAdapter(this, push);
		// The task adds the progress footer in onPreExecute, which older list views accept only
		// before the adapter is set.
		new CloudLoadTask(this).execute();
		resourceList.setAdapter(adapter);
	}

}
