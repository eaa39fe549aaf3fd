/*
 * On click, refills the grid with a fresh random pick from the activity's cached recommendations
 * when more than four exist. Otherwise it asks the activity to load recommendations again.
 */
package com.galmeza.activity;

import android.view.View;

import java.util.ArrayList;

final class ExpandClickListener implements View.OnClickListener {
	
	private HoldActivity parent;
	
	ExpandClickListener(HoldActivity act) {
		this.parent = act;
	}
	
	@Override
	public final void onClick(View v) {
		if (parent.recommendList != null && parent.recommendList.size() > 4) {
			parent.gridAdapter.clear();
			ArrayList recommends = HoldActivity.pickRandomItems (parent.recommendList);
			int count = 0;
			while (count < recommends.size()) {
				parent.gridAdapter.add (recommends.get(count));
				count++;
			}
			// Without this call the grid keeps drawing the old items.
			parent.gridAdapter.notifyDataSetChanged();
		} else {
			parent.loadRecommend();
		}
	}
}
