/*
 * WebViewClient bound to a LookoutActivity, whose onPageFinished only defers to the default
 * behaviour.
 */
package com.galmeza.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadClient extends WebViewClient {

	private LookoutActivity activity = null;
	
	PageLoadClient(LookoutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	
}
