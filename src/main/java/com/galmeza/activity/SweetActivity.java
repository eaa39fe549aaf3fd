/*
 * Builds SettingItem entries from two parallel string arrays, shows them through SettingAdapter,
 * and hands item clicks to ItemCheckListener. applySettings then folds all the stored values into
 * one toggle preference.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.galmeza.model.SettingItem;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.push.PushConstants;
import com.galmeza.util.AppUtils;
import com.galmeza.util.ResourceIds;

import java.util.ArrayList;

/**
 * The settings screen: one row per entry of ap_setting_name_store (an empty key is a section
 * header), each setting shown as a check of its stored value.
 */
public final class SweetActivity extends Activity {

	ResourceIds resourceIds = null;
	PrefsHelper prefStore = null;
	ArrayList settingItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceIds = ResourceIds.getInstance(this);
		prefStore = AppUtils.getAirpushStore(this);
		setContentView(resourceIds.getLayoutId("su_sweet_layout"));
		Resources resources = getResources();
		// keys and names are read as parallel arrays: entry i of each forms one item, so names
		// must be at least as long as keys, or the loop throws.
		String[] keys = resources.getStringArray(resourceIds.getArrayId("ap_setting_name_store"));
		String[] names = resources.getStringArray(resourceIds.getArrayId("ap_setting_title_store"));
		for (int i = 0; i < keys.length; i++) {
			SettingItem item = new SettingItem();
			item.key = keys[i];
			item.name = names[i];
			settingItems.add(item);
		}
		ListView list = findViewById(resourceIds.getViewId("ap_setting_list"));
		list.setAdapter(new SettingAdapter(this));
		list.setOnItemClickListener(new ItemCheckListener(this));
		findViewById(resourceIds.getViewId("ap_setting_back"))
				.setOnClickListener(new SweetBackListener(this));
	}

	/**
	 * Sets the toggle that the push list request sends: toggleValueOne while any setting is on,
	 * toggleValueTwo when all are off (as AppUtils.pickRandomStoreSetting / resetStoreSettings do).
	 */
	void applySettings() {
		// Section headers with empty keys are skipped; for example, with two settings stored as
		// false and true, anyOn becomes true and toggleValueOne is stored.
		boolean anyOn = false;
		for (int i = 0; i < settingItems.size(); i++) {
			String key = ((SettingItem) settingItems.get(i)).key;
			if (!TextUtils.isEmpty(key) && prefStore.getBoolean(key, false)) {
				anyOn = true;
			}
		}
		prefStore.putString(PushConstants.toggleKey,
				anyOn ? PushConstants.toggleValueOne : PushConstants.toggleValueTwo);
		prefStore.commitChanges();
	}

}
