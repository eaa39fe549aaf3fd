/*
 * Binds push resource items into list rows. getView inflates a new row or reuses a recycled one
 * with its ResourceItemHolder. Each bind sets the name and ad text, attaches a new click listener
 * for the item, and shows either the cached icon or the default icon while a load is queued.
 */
package com.galmeza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galmeza.download.ImageLoader;
import com.galmeza.model.AirPush;
import com.galmeza.model.AppListItem;
import com.galmeza.push.DrawableKeys;
import com.galmeza.push.ViewResourceKeys;
import com.galmeza.util.ResourceIds;

/**
 * List adapter for AppListItem rows, each with an icon, a name, a summary and a download click
 * area. View ids are resolved by name once, here in the constructor.
 */
public final class ResourceAdapter extends ArrayAdapter {
	
	private LayoutInflater inflater = null;
	private ImageLoader imageCache = null;
	private ResourceIds resolver = null;
	Context context = null;
	AirPush push = null;
	
	private int itemLayoutRes = 0;
	private int iconId = 0;
	private int nameId = 0;
	private int subtitleId = 0;
	private int containerId = 0;
	private int defaultIconRes = 0;
	
	public ResourceAdapter(Context context, AirPush push) {
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageCache = ImageLoader.getInstance(context);
		this.push = push;
		resolver = ResourceIds.getInstance(context);
		itemLayoutRes =
			resolver.getLayoutId("su_resource_list_item");
		iconId = resolver.getViewId(ViewResourceKeys.resourceIcon);
		nameId = resolver.getViewId(ViewResourceKeys.labelAppName);
		subtitleId = resolver.getViewId(ViewResourceKeys.appAdText);
		containerId = resolver.getViewId(ViewResourceKeys.hButtonState);
		defaultIconRes = resolver.getDrawableId(DrawableKeys.uuIcon);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ResourceItemHolder holder;
		
		if(convertView == null) {
			
			// Inflating with attachToRoot false returns the row unattached, so the list can add it
			// itself.
			convertView = inflater.inflate(itemLayoutRes, parent, false);
			holder = new ResourceItemHolder();
			holder.icon = convertView.findViewById(iconId);
			holder.title = convertView.findViewById(nameId);
			holder.subtitle = convertView.findViewById(subtitleId);
			holder.container = convertView.findViewById(containerId);
			convertView.setTag(holder);
			
		} else {
			// A recycled row keeps its ResourceItemHolder in the tag, which saves the findViewById
			// lookups.
			holder = (ResourceItemHolder) convertView.getTag();
		}
		
		AppListItem current = (AppListItem) getItem(position); 

		holder.title.setText(current.name);
		holder.subtitle.setText(current.adText);	

		// The listener is replaced on every bind; otherwise a recycled row would keep the listener
		// for the item it showed before.
		holder.container.setOnClickListener(null);
		holder.container.setOnClickListener(new DownloadButtonClickListener(this, current));
		
		Bitmap cacheBitmap = imageCache.getCachedBitmap(current.iconUrl);
		// The icon view is tagged with its URL, and the load below is queued against the parent
		// list rather than against this view.
		holder.icon.setTag(current.iconUrl);
		
		// A recycled bitmap counts as a miss: the default icon is shown and the URL is queued for
		// loading with type 1.
		if(cacheBitmap != null && !cacheBitmap.isRecycled()) {
			holder.icon.setImageBitmap(cacheBitmap);
		} else {
			holder.icon.setImageResource(defaultIconRes);
			imageCache.enqueueLoad(current.iconUrl, parent, 1);
		}
		
		return convertView;
	}

}
