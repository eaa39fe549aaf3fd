/*
 * Mirrors WebView load progress into the activity's window progress and into its progress bar. The
 * bar is hidden once it reads 100 and shown again for any lower value.
 */
package com.galmeza.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	
	private LookoutActivity activity = null;
	
	ProgressChromeClient(LookoutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress);
		// The bar is optional; when there is none, only the window progress is set.
		if(activity.progressBar != null) {
			activity.progressBar.setProgress(newProgress);
			if(activity.progressBar.getProgress() == 100) {
				if(activity.progressBar.isShown()) {
					activity.progressBar.setVisibility(View.GONE);
				}
			} else {
				if(!activity.progressBar.isShown()) {
					activity.progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
}
