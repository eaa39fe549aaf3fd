/*
 * Adapts SweetActivity's settingItems list, choosing one of two row layouts per item and reading
 * each check state from the activity's preference store when the row is bound.
 */
package com.galmeza.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmeza.model.SettingItem;

/**
 * Rows of SweetActivity: a section header for an empty key, else the label and a check that is
 * selected when the key's stored value is true.
 */
final class SettingAdapter extends ArrayAdapter {

	private SweetActivity activity = null;

	/**
	 * Wraps the activity's list itself, so the list must be filled before the adapter is built, as
	 * SweetActivity does.
	 */
	SettingAdapter(SweetActivity activity) {
		super(activity, 0, activity.settingItems);
		this.activity = activity;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep headers and items in separate recycling pools, so a recycled
		// convertView always has the layout this position needs; a header row has no check view to
		// find.
		return TextUtils.isEmpty(((SettingItem) getItem(position)).key) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItem item = (SettingItem) getItem(position);
		boolean header = TextUtils.isEmpty(item.key);
		if (convertView == null) {
			// With attachToRoot false the row takes the parent's layout params without being added
			// to it; the ListView adds it itself.
			convertView = LayoutInflater.from(activity).inflate(activity.resourceIds.getLayoutId(
					header ? "su_setting_header" : "su_setting_item"), parent, false);
		}
		((TextView) convertView.findViewById(activity.resourceIds.getViewId("ap_setting_name")))
				.setText(item.name);
		if (!header) {
			convertView.findViewById(activity.resourceIds.getViewId("ap_setting_check_img"))
					.setSelected(activity.prefStore.getBoolean(item.key, false));
		}
		return convertView;
	}

}
