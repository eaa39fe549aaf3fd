/*
 * Fetches the list of apps tied to the current push and fills the related-apps grid.
 * doInBackground asks the service for the push's resource list, and onPostExecute drops installed
 * apps through filterInstalled and shows the rest. A missing or empty result hides the whole
 * related section.
 */
package com.galmeza.activity;

import android.os.AsyncTask;
import android.view.View;

import com.galmeza.net.ResourceService;

import java.util.ArrayList;

final class ListLoadTask extends AsyncTask {
	
	private HoldActivity activity;
	
	ListLoadTask(HoldActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ResourceService service = new ResourceService(activity.getApplicationContext());
		ArrayList popularApps = null;
		String pushId = activity.pushInfo.pushId;
		if(pushId != null) {
			popularApps = service.getPushResourceList(pushId);
		}
		return popularApps;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		ArrayList popularApps = (ArrayList) result;
		if(popularApps != null && popularApps.size() > 0) {
			activity.recommendList = activity.filterInstalled(popularApps);
			int size = activity.recommendList.size();
			if(size > 0) {
				activity.gridAdapter.clear();
				ArrayList itemList = new ArrayList();
				// With more than four apps, the more button is shown and the grid is filled with
				// the items pickRandomItems returns. If that selection is empty, the method
				// returns with the loading view still visible. Four or fewer apps are all shown.
				if(size > 4) {
					activity.moreButton.setVisibility(View.VISIBLE);
					itemList = HoldActivity.pickRandomItems(activity.recommendList);
					if(itemList.size() > 0) {
						for(int i = 0; i < itemList.size(); i++) {
							activity.gridAdapter.add(itemList.get(i));
						}
					} else {
						return;
					}
				} else {
					activity.moreButton.setVisibility(View.GONE);
					for(int i = 0; i < size; i++) {
						activity.gridAdapter.add(activity.recommendList.get(i));
					}
				}
				activity.gridAdapter.notifyDataSetChanged();
				activity.relatedGrid.setVisibility(View.VISIBLE);
				activity.relatedLoadingView.setVisibility(View.GONE);
				return;
			}
		}
		activity.relatedGrid.setVisibility(View.GONE);	
		activity.relatedLoadingView.setVisibility(View.GONE);
		activity.relatedLayout.setVisibility(View.GONE);
		
	}

	@Override
	protected void onPreExecute() {
		activity.relatedGrid.setVisibility(View.GONE);
		activity.relatedLoadingView.setVisibility(View.VISIBLE);
	}
	
}
