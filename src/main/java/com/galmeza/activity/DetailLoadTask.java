/*
 * Loads one resource's detail off the UI thread and fills the HoldActivity's detail screen with
 * it. onPreExecute shows the loading view and hides the description and error views, and
 * doInBackground fetches the detail for activity.resourceId. onPostExecute merges the result into
 * activity.detailModel, fills the text, icon, screenshots and gallery, and reports a show event,
 * while a null result shows the error view instead. All shared state lives in the activity's
 * fields, which this task reads and writes directly.
 */
package com.galmeza.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.evvanix.database.DownloadEventValues;
import com.evvanix.cache.EventReporter;
import com.galmeza.download.BackgroundTask;
import com.galmeza.model.AirPush;
import com.galmeza.model.ResourceDetail;
import com.galmeza.net.ResourceService;
import com.galmeza.util.EvvaNixBridge;

import java.util.List;

final class DetailLoadTask extends BackgroundTask {
	
	final HoldActivity activity;
	
	DetailLoadTask(HoldActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPostExecute(Object r) {
		
		final ResourceDetail result = (ResourceDetail) r;
		// If the activity is finishing, the result is dropped and no views are touched.
		if(activity.isFinishing()) return;
		
		activity.loadingView.setVisibility(View.GONE);
		Context ctx = activity.getApplicationContext();
		
		if(result != null) {
			
			activity.descScroll.setVisibility(View.VISIBLE);
			
			// Without local detail, the model is rebuilt from pushInfo plus the fetched result.
			// With local detail, the fetched fields are copied into the existing model, or the
			// result is used as is when no model exists yet. If hasLocalDetail is false and
			// pushInfo is null, detailModel keeps whatever value it already had.
			if(!activity.hasLocalDetail) {
				if(activity.pushInfo != null) {
					activity.detailModel = HoldActivity.convertToDetail(activity.pushInfo, result);
				}
				
			} else {
				if(activity.detailModel != null) {
					HoldActivity.copyDetailFields(activity.detailModel, result);
				} else {
					activity.detailModel = result;
				}
			}
			
			activity.updateDownloadButton(activity.detailModel);
			
			activity.appNameView.setText(activity.detailModel.appName);
			activity.appNameView.requestFocus();
			activity.iconView.setTag(activity.detailModel.iconUrl);
			activity.imageLoader.enqueueLoad(activity.detailModel.iconUrl, activity.iconView, 1);
			
			final int updateInfoId = activity.resourceIds.getStringId("ap_detail_update_date");
			activity.updateView.setText(ctx.getString(updateInfoId, activity.detailModel.updateInfo));
			
			final int versionInfoId = activity.resourceIds.getStringId("ap_detail_version");
			activity.versionView.setText(ctx.getString(versionInfoId, activity.detailModel.versionName));
			
			final int sizeInfoId = activity.resourceIds.getStringId("ap_detail_size");
			activity.sizeView.setText(ctx.getString(sizeInfoId, activity.detailModel.size));

			activity.descScroll.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(activity.detailModel.desc)) {
				activity.descView.setText(Html.fromHtml(activity.detailModel.desc));
			}

			// Full-size screenshot URLs are appended to screenshotUrls, which ScreenshotAdapter reads.
			List<String> screenshots = activity.detailModel.screenShot;
			if(screenshots != null) {
				for(String ss : screenshots) {
					activity.screenshotUrls.add(ss);
				}
			}
			int count;
			if((screenshots = activity.detailModel.screenShotSmall) != null) {
				
				count = screenshots.size();
				activity.screenshotGallery.setVisibility(View.VISIBLE);
				// start in the middle so the gallery can scroll both ways
				activity.screenshotGallery.setSelection(Integer.MAX_VALUE / 2);
				for(int i = 0; i < count; ++i) {
					String url = screenshots.get(i);
					activity.galleryAdapter.add(url);
					activity.galleryAdapter.notifyDataSetChanged();
				}
				// The dot indicator is rebuilt and set to the gallery's selected position only
				// when at least one small screenshot was added.
				if(count > 0) {
					int position = activity.screenshotGallery.getSelectedItemPosition();
					activity.updateDotIndicator();
					activity.dotIndicator.select(position);
				}
			}
			
			Context context = activity.getApplicationContext();
			ResourceDetail detail = activity.detailModel;
			AirPush ai = activity.pushInfo;
			// needsFetch decides which of the two fromModule codes is sent with the show event.
			boolean clicked = activity.needsFetch;
			if (ai != null) {
				DownloadEventValues eventValues = new DownloadEventValues();
				eventValues.pushId = ai.pushId;
				eventValues.packageUrl = detail.packageUrl;
                eventValues.airpushType = EvvaNixBridge.mapLogType(ai.pushType);
				eventValues.versionCode = detail.versionCode;
				eventValues.docId = detail.id;
				eventValues.packageName = detail.packageName;
				eventValues.viewType = "1";
				if (clicked) {
					eventValues.fromModule = "201052";
				} else {
					eventValues.fromModule = "201053";
				}
				EventReporter.reportShowRes(context, eventValues, 0);
			}

			// For a main ad whose push type is "7", a ScrollToBottomTask is posted on the
			// description scroll to run 1000 ms after the view is filled.
			if(activity.isMainAd) {
				String adType = activity.pushInfo.pushType;
				if("7".equals(adType)) {
					activity.descScroll.postDelayed(new ScrollToBottomTask(this), 1000L);
				}
			}
			
			
		} else {
			activity.errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Object doInBackground() {
		ResourceService service = new ResourceService(activity.getApplicationContext());
		return service.fetchResourceDetail(activity.resourceId);
	}

	@Override
	protected void onPreExecute() {
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.descScroll.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.GONE);
	}

}
