/*
 * Gallery adapter that shows screenshot images from a list of URLs, cycling through them endlessly
 * when there is more than one. Each item is an ImageView that shows the cached bitmap for its URL
 * or, failing that, a default screenshot while the image loader fetches it. Drawable ids come from
 * the owning GoldActivity's resourceIds.
 */
package com.galmeza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galmeza.download.ImageLoader;
import com.galmeza.push.DrawableKeys;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
final class GalleryAdapter extends BaseAdapter {
	
	private Gallery.LayoutParams layoutParams;
	private boolean fixedSize = false;
	private int imageType = 2;
	private Context context;
	private ImageLoader imageCache;
	private ArrayList imageUrls;
	private GoldActivity activity;
	
	public GalleryAdapter(GoldActivity activity, Context context, ArrayList imageUrls) {
		this.activity = activity;
		this.context = context;
		imageCache = ImageLoader.getInstance(context);
		this.imageUrls = imageUrls;
		fixedSize = true;
		if(fixedSize) {
			// Fixed size fills the gallery and loads with type 5. The other branch sizes items at
			// 133 x 222 dp, which is 266 x 444 px at density 2.0.
			imageType = 5;
			layoutParams = new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			
		} else {
			DisplayMetrics metrics =
				context.getResources().getDisplayMetrics();
			layoutParams = new Gallery.LayoutParams(
					(int)(metrics.density * 133),
					(int)(metrics.density * 222));
		}
	}
	
	public int getCount() {
		// More than one URL reports Integer.MAX_VALUE, so the gallery scrolls without end. Zero or
		// one URL reports the real size.
		return imageUrls.size() > 1 ? Integer.MAX_VALUE : imageUrls.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Positions past the list wrap around: with 3 URLs, position 10 maps to 1. An empty list
		// makes getCount return 0, so getView is not called for it.
		position = position % imageUrls.size();
		
		final int borderRes = 
			activity.resourceIds.getDrawableId(DrawableKeys.screenshotBorder);
		final int defaultRes =
			activity.resourceIds.getDrawableId(DrawableKeys.defaultScreenshot);
		
		ImageView image = null;
		// A new view gets its scale type, the shared layout params, the optional border and the
		// default image once. A recycled view keeps its last image until it is replaced below.
		if(convertView == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(layoutParams);
			if(!fixedSize) image.setBackgroundResource(borderRes);
			image.setImageResource(defaultRes);      	
		} else image = (ImageView) convertView;
		
		String imageUrl = (String) imageUrls.get(position);
		Bitmap bitmap = imageCache.getCachedBitmap(imageUrl);	
		// The URL tag is set on every bind, so a late load for the view's previous URL matches
		// nothing.
		image.setTag(imageUrl);
		if(bitmap != null) {
			image.setImageBitmap(bitmap);	
		} else {
			imageCache.enqueueLoad(imageUrl, image, imageType);
		}

		return image;
		
	}
	
}
