/*
 * Binds each ResourceDetail to a name, a rating and an icon, reusing row views through a holder.
 * It asks the shared ImageLoader for any icon that is not cached yet.
 */
package com.galmeza.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galmeza.model.ResourceDetail;
import com.galmeza.push.DrawableKeys;

/**
 * List adapter whose items are ResourceDetail. The layout and view ids are looked up by name
 * through the activity's resources on every call.
 */
final class RelatedAppsAdapter extends ArrayAdapter {

	/**
	 * The activity supplies resourceIds and imageLoader; context is used only to inflate rows.
	 */
	private HoldActivity activity;
	private Context context;

	public RelatedAppsAdapter(HoldActivity activity, Context context) {
		// Resource id 0 is never used for inflating, because getView builds its own rows; the item
		// list starts empty.
		super(context, 0);
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		int itemLayoutId = this.activity.resourceIds.getLayoutId("su_sub_ad_item");
		int itemImgId = this.activity.resourceIds.getViewId("ap_iv_img");
		int itemTxtId = this.activity.resourceIds.getViewId("ap_tv_name");
		int itemRatingId = this.activity.resourceIds.getViewId("ap_ratingbar");

		// The holder lives in the view's tag, so reused rows skip the findViewById lookups.
		RatingHolder holder;
		if (view == null) {
			holder = new RatingHolder(this);
			view = View.inflate(context, itemLayoutId, null);

			holder.icon = view.findViewById(itemImgId);
			holder.text = view.findViewById(itemTxtId);
			holder.rating = view.findViewById(itemRatingId);
			view.setTag(holder);
		} else {
			holder = (RatingHolder) view.getTag();
		}

		// Every item must be a ResourceDetail, or the cast throws.
		ResourceDetail resource = (ResourceDetail) getItem(position);
		holder.text.setText(resource.appName);
		Bitmap smallIcon = this.activity.imageLoader
				.getCachedBitmap(resource.iconUrl);
		// The tag is reset on every bind, so a reused row carries the current item's URL rather
		// than the previous item's.
		holder.icon.setTag(resource.iconUrl);
		// The rating is set on every bind, so a reused row never keeps the previous item's stars.
		holder.rating.setRating(resource.recommend);

		if (smallIcon != null)
			holder.icon.setImageBitmap(smallIcon);
		else {
			// On a cache miss the default icon shows at once and a type 1 (48dp square) load is
			// queued. Here parent is the ViewGroup argument, not the activity field.
			holder.icon.setImageResource(this.activity.resourceIds
					.getDrawableId(DrawableKeys.defaultIcon));
			this.activity.imageLoader.enqueueLoad(resource.iconUrl, parent, 1);
		}

		return view;
	}
}
