package com.galmeza.download;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads one image off the main thread, sets it on the view tagged with its URL (the given view
 * or one inside it) and lets the loader start the next pending load.
 */
final class ImageLoadTask extends BackgroundTask {

	private final ImageLoader loader;
	private final String url;
	private final View view;
	private final int type;

	ImageLoadTask(ImageLoader loader, String url, View view, int type) {
		this.loader = loader;
		this.url = url;
		this.view = view;
		this.type = type;
	}

	@Override
	protected Object doInBackground() {
		return loader.loadBitmap(url, type);
	}

	@Override
	protected void onPostExecute(Object result) {
		View target = view == null ? null : view.findViewWithTag(url);
		if (result != null && target instanceof ImageView) {
			((ImageView) target).setImageBitmap((Bitmap) result);
		}
		ImageLoader.finishDownload(loader, url);
	}
}
