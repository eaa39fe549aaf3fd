/*
 * Toggles a setting when its row is tapped. The row's check image flips its selected state, and
 * the new value is saved under that SettingItem's key, committed and applied through the activity.
 */
package com.galmeza.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galmeza.model.SettingItem;

final class ItemCheckListener implements AdapterView.OnItemClickListener {
	
	private SweetActivity activity = null;
	
	ItemCheckListener(SweetActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		System.out.println(position);
		
		// these rows are section headers without a check box
		if(position == 0 
				|| position == 3 
				|| position == 8
				|| position == 13) {
			return;
		}
			
		final int viewId = 
			activity.resourceIds.getViewId("ap_setting_check_img");
		ImageView check = view.findViewById(viewId);
		if(check != null) {
			boolean on = check.isSelected();
			check.setSelected(!on);
			// The stored value is the opposite of the state read before the flip, so it matches
			// the check image's new state.
			activity.prefStore.putBoolean(
					((SettingItem) activity.settingItems.get(position)).key, on ? false : true);
			activity.prefStore.commitChanges();
			activity.applySettings();
		}
		
	}
	
}
