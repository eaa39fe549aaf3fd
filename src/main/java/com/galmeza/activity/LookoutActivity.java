/*
 * Hosts a single WebView that loads the URL from the Intent; both web clients are handed this
 * activity and can reach progressBar, which is package-private.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galmeza.util.ResourceIds;

/**
 * Shows the web page whose URL it is started with (under urlExtra), the progress bar following
 * the page load.
 */
public final class LookoutActivity extends Activity {

	public static final String urlExtra = "url";

	ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceIds ids = ResourceIds.getInstance(this);
		setContentView(ids.getLayoutId("su_lookout_layout"));
		// Views are found by resource name, so the layout must define both names.
		progressBar = findViewById(ids.getViewId("ap_lookout_progress"));
		WebView webView = findViewById(ids.getViewId("ap_lookout_web"));
		webView.setWebViewClient(new PageLoadClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra(urlExtra));
	}

}
