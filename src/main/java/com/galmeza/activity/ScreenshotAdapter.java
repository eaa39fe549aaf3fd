package com.galmeza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Feeds screenshot images from activity.screenshotUrls and reports an effectively endless count so the
 * gallery can cycle through them.
 */
final class ScreenshotAdapter extends ArrayAdapter {
	   
	private HoldActivity activity = null;
	private final LayoutInflater inflater;
	
	private int itemLayoutRes = 0;
	private int imageViewRes = 0;
	private int defaultImageRes = 0;
	
	public ScreenshotAdapter(HoldActivity activity, Context context) {
		super(context, 0);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		
		itemLayoutRes = 
			activity.resourceIds.getLayoutId("su_screen_shot_item");
		
		imageViewRes =
			activity.resourceIds.getViewId("ap_app_screen_shot");
		
		defaultImageRes =
			activity.resourceIds.getDrawableId("ap_screenshot_default");
	}
	
	@Override
	public int getCount() {
		// Two or more screenshots report Integer.MAX_VALUE items so scrolling wraps. Zero or one
		// report the real size.
		return activity.screenshotUrls.size() > 1 ? Integer.MAX_VALUE : activity.screenshotUrls.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Folds the virtual position into range using the count of activity.screenshotUrls, which it
		// reads from. For example, position 7 with 3 items maps to 1.
		final int actualPosition = position % activity.screenshotUrls.size();
		
		ScreenshotHolder holder;
		if(convertView == null) {
			holder = new ScreenshotHolder();
			
			convertView = inflater.inflate(
				itemLayoutRes, parent, false);
			holder.image = convertView.findViewById(imageViewRes); 
			convertView.setTag(holder);
			
		} else {
			holder = (ScreenshotHolder) convertView.getTag();
		}
		
		String url = (String) activity.screenshotUrls.get(actualPosition);
		Bitmap bitmap = activity.imageLoader.getCachedBitmap(url);
		// The view is tagged with its URL before a load is queued against the parent.
		holder.image.setTag(url);
		if(bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setImageResource(defaultImageRes);
			activity.imageLoader.enqueueLoad(url, parent, 2);
		}
		
		return convertView;
		
	}
	
}
