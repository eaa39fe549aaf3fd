/*
 * Runs one list load in three steps. onPreExecute shows the list with the progress overlay as a
 * footer and hides the error view, doInBackground fetches the items for the activity's pushId, and
 * onPostExecute fills the adapter.
 */
package com.galmeza.activity;

import android.view.View;

import com.galmeza.download.BackgroundTask;
import com.galmeza.model.AppListItem;
import com.galmeza.net.ResourceService;

import java.util.ArrayList;

/**
 * Fetches the resource list for pushId in the background and appends each result to the adapter.
 */
final class CloudLoadTask extends BackgroundTask {
    private CloudActivity activity;

    CloudLoadTask(CloudActivity cloudActivity) {
        this.activity = cloudActivity;
    }

    @Override
    public final void onPostExecute(Object obj) {
        ArrayList list = (ArrayList) obj;
        // The footer is removed before the finishing check, so it comes off even when the activity
        // is closing.
        this.activity.resourceList.removeFooterView(this.activity.progressOverlay);
        if (!this.activity.isFinishing()) {
            // A null or empty result shows the error view and hides the list.
            if (list == null || list.isEmpty()) {
                this.activity.errorDetailView.setVisibility(View.VISIBLE);
                this.activity.resourceList.setVisibility(View.GONE);
                return;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.activity.adapter.add((AppListItem) list.get(i));
            }
        }
    }

    @Override
    public final Object doInBackground() {
        // Uses the application context and returns whatever fetchResourceList gives, which
        // onPostExecute casts to ArrayList.
        return new ResourceService(this.activity.getApplicationContext()).fetchResourceList(this.activity.pushId);
    }

    @Override
    protected final void onPreExecute() {
        this.activity.resourceList.setVisibility(View.VISIBLE);
        this.activity.resourceList.addFooterView(this.activity.progressOverlay);
        this.activity.errorDetailView.setVisibility(View.GONE);
    }
}
