/*
 * Sets up the detail screen's views by resource name, then always starts the detail load and
 * starts the related-apps load only when a push is present. State lives in package-private fields
 * that the tasks, listeners and handler created here read and write. The static helpers merge push
 * data and fetched data into one ResourceDetail. A refresh receiver is registered from onCreate to
 * onDestroy, and the menu key opens a popup in place of the system menu.
 */
package com.galmeza.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeza.download.DownloadManager;
import com.galmeza.download.ImageLoader;
import com.galmeza.model.AirPush;
import com.galmeza.model.ResourceDetail;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.push.ActionConstants;
import com.galmeza.util.AppInstallStatus;
import com.galmeza.util.AppUtils;
import com.galmeza.util.ResourceIds;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Detail screen of one resource: header, download button, screenshots, description and the
 * related apps of the push. The Intent carries the push (pushKey), the resource id
 * (resourceIdKey) and, when opened from the related grid, the already loaded detail (detailKey).
 */
public final class HoldActivity extends Activity {

	public static final String pushKey = "airpush";
	public static final String resourceIdKey = "resource_id";
	public static final String detailKey = "detail";

	String resourceId;
	AirPush pushInfo;
	ResourceDetail detailModel;
	/**
	 * Set once in onCreate: hasLocalDetail is true when the Intent carried a detail, and
	 * needsFetch starts as its exact opposite.
	 */
	boolean hasLocalDetail;
	boolean needsFetch;
	/**
	 * True only when the push's isMainAd is the string "1"; with no push it is false.
	 */
	boolean isMainAd;
	boolean descExpanded;

	View loadingView;
	View errorView;
	ScrollView descScroll;
	TextView appNameView;
	ImageView iconView;
	TextView updateView;
	TextView versionView;
	TextView sizeView;
	TextView descView;
	TextView descMoreView;
	Gallery screenshotGallery;
	DotIndicator dotIndicator;
	Button downloadButton;
	View relatedLayout;
	GridView relatedGrid;
	View relatedLoadingView;
	View moreButton;

	ScreenshotAdapter galleryAdapter;
	RelatedAppsAdapter gridAdapter;
	/**
	 * Starts empty and never null; the screenshot click below divides by its size, so it must hold
	 * at least one URL by the time a screenshot is tapped.
	 */
	ArrayList screenshotUrls = new ArrayList();
	ArrayList recommendList;
	ImageLoader imageLoader;
	ResourceIds resourceIds;
	PrefsHelper prefStore;
	Context appContext;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * Android reports the receiver as leaked.
	 */
	private HoldRefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		resourceIds = ResourceIds.getInstance(appContext);
		imageLoader = ImageLoader.getInstance(appContext);
		prefStore = AppUtils.getAirpushStore(appContext);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the find calls below, or findViewById returns null.
		setContentView(resourceIds.getLayoutId("su_app_detail_layout"));

		Intent intent = getIntent();
		pushInfo = (AirPush) intent.getSerializableExtra(pushKey);
		resourceId = intent.getStringExtra(resourceIdKey);
		detailModel = (ResourceDetail) intent.getSerializableExtra(detailKey);
		hasLocalDetail = detailModel != null;
		needsFetch = !hasLocalDetail;
		isMainAd = pushInfo != null && "1".equals(pushInfo.isMainAd);
		// Without an explicit id, the push's resId names the resource; when both are missing,
		// resourceId stays null.
		if (resourceId == null && pushInfo != null) {
			resourceId = pushInfo.resId;
		}

		loadingView = find("ap_detail_loading");
		errorView = find("ap_detail_error");
		descScroll = (ScrollView) find("ap_detail_scroll");
		appNameView = (TextView) find("ap_detail_name");
		iconView = (ImageView) find("ap_detail_icon");
		updateView = (TextView) find("ap_detail_update");
		versionView = (TextView) find("ap_detail_version");
		sizeView = (TextView) find("ap_detail_size");
		descView = (TextView) find("ap_detail_desc");
		descMoreView = (TextView) find("ap_detail_desc_more");
		screenshotGallery = (Gallery) find("ap_detail_gallery");
		dotIndicator = (DotIndicator) find("ap_detail_dots");
		downloadButton = (Button) find("ap_detail_download");
		relatedLayout = find("ap_detail_related");
		relatedGrid = (GridView) find("ap_detail_related_grid");
		relatedLoadingView = find("ap_detail_related_loading");
		moreButton = find("ap_detail_related_more");

		// The description starts collapsed at four lines; the toggle listener gets the less/up and
		// more/down label and arrow pairs to swap between.
		descView.setMaxLines(4);
		descMoreView.setOnClickListener(new ToggleClickListener(this,
				resourceIds.getStringId("ap_detail_less"), arrow("ap_detail_arrow_up"),
				resourceIds.getStringId("ap_detail_more"), arrow("ap_detail_arrow_down")));

		galleryAdapter = new ScreenshotAdapter(this, this);
		screenshotGallery.setAdapter(galleryAdapter);
		screenshotGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				dotIndicator.select(position);
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
		screenshotGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Intent shots = new Intent(HoldActivity.this, GoldActivity.class);
				shots.putStringArrayListExtra(GoldActivity.screenshotsKey, screenshotUrls);
				// The modulo maps a gallery position back into the URL list, and the whole list
				// goes along so GoldActivity can page through every screenshot.
				shots.putExtra(GoldActivity.positionKey, position % screenshotUrls.size());
				startActivity(shots);
			}
		});

		gridAdapter = new RelatedAppsAdapter(this, this);
		relatedGrid.setAdapter(gridAdapter);
		relatedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Opens another instance of this screen with the same push and the tapped item as
				// its detail, so the new screen starts with hasLocalDetail true and needsFetch
				// false.
				ResourceDetail item = (ResourceDetail) gridAdapter.getItem(position);
				Intent detail = new Intent(HoldActivity.this, HoldActivity.class);
				detail.putExtra(pushKey, pushInfo);
				detail.putExtra(resourceIdKey, item.id);
				detail.putExtra(detailKey, item);
				startActivity(detail);
			}
		});
		moreButton.setOnClickListener(new ExpandClickListener(this));

		refreshReceiver = new HoldRefreshReceiver(this);
		registerReceiver(refreshReceiver, new IntentFilter(ActionConstants.refreshStateAction));

		// The detail load always starts; without a push the related section is hidden and no list
		// load starts.
		new DetailLoadTask(this).execute();
		if (pushInfo != null) {
			loadRecommend();
		} else {
			relatedLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here: returning true keeps the system menu from opening, and
		// every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks views up by resource name; the casts in onCreate assume each named view has the
	 * matching widget type.
	 */
	private View find(String name) {
		return findViewById(resourceIds.getViewId(name));
	}

	private Drawable arrow(String name) {
		Drawable d = getResources().getDrawable(resourceIds.getDrawableId(name));
		// A Drawable's bounds start empty, so this sizes it to its intrinsic width and height
		// before handing it on.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	// The popup menu: settings (SweetActivity) and ThinkActivity.
	private void showMenu() {
		View menu = LayoutInflater.from(this).inflate(resourceIds.getLayoutId("su_hold_menu_layout"), null);
		// A focusable popup takes key and touch focus; outside touches are allowed, and the touch
		// interceptor is given the window itself.
		PopupWindow window = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setTouchInterceptor(new HoldPopupTouchListener(this, window));
		menu.findViewById(resourceIds.getViewId("ap_hold_menu_settings"))
				.setOnClickListener(new HoldSweetClickListener(this, window));
		menu.findViewById(resourceIds.getViewId("ap_hold_menu_think"))
				.setOnClickListener(new HoldThinkClickListener(this, window));
		// Anchored to the decor view at the bottom of the screen, at full width.
		window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	Handler createHandler() {
		// Each call returns a new handler bound to this activity; updateDownloadButton attaches
		// one to the running task every time it sees status 4.
		return new HoldStatusHandler(this);
	}

	/** Queues the download of the shown resource. */
	void startDownload() {
		// With no detail yet, nothing happens; otherwise the download goes through the same
		// listener the button uses, with the button passed as the clicked view.
		if (detailModel != null) {
			new HoldDownloadClickListener(this, detailModel).onClick(downloadButton);
		}
	}

	void loadRecommend() {
		new ListLoadTask(this).execute();
	}

	/** One dot for each small screenshot. */
	void updateDotIndicator() {
		// Requires detailModel and its screenShotSmall list to be non-null; an empty list sets a
		// count of zero.
		dotIndicator.setCount(detailModel.screenShotSmall.size());
	}

	/**
	 * Draws the button for the state of this app: installed, downloading (its label then follows
	 * the task's messages), downloaded (install), started earlier (continue) or not yet (download).
	 */
	void updateDownloadButton(ResourceDetail detail) {
		if (detail == null) return;
		// The key joins the package name and version code as strings, e.g. "pkg" and 12 give
		// "pkg12"; TellActivity removes tasks by the same key form.
		String key = detail.packageName + detail.versionCode;
		// Cleared first so that the disabled states (6 and 4) keep no listener left from an
		// earlier call.
		downloadButton.setOnClickListener(null);
		switch (AppInstallStatus.getStatus(appContext, detail.packageName, detail.versionCode)) {
		case 6:
			setButton("ap_installed", false);
			break;
		case 4:
			setButton("ap_on_downloading", false);
			// While the status is 4, the button stays disabled and a new handler is attached under
			// the task key.
			DownloadManager.getInstance(appContext).attachListener(key, createHandler());
			break;
		case 1:
		case 5:
			setButton("ap_download_ok", true);
			downloadButton.setOnClickListener(new HoldApkClickListener(this, detail,
					resourceIds.getStringId("ap_download_text")));
			break;
		case 3:
			setButton("ap_continues", true);
			downloadButton.setOnClickListener(new HoldCheckClickListener(this));
			break;
		default:
			setButton("ap_download_text", true);
			downloadButton.setOnClickListener(new HoldDownloadClickListener(this, detail));
		}
	}

	private void setButton(String textName, boolean enabled) {
		// The name is resolved to a string id on every call.
		downloadButton.setText(getString(resourceIds.getStringId(textName)));
		downloadButton.setEnabled(enabled);
	}

	// The notification of a download is posted under the resource id.
	void cancelNotification(ResourceDetail item) {
		// A null or non-numeric id makes parseInt throw; the catch then leaves every notification
		// in place.
		try {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(item.id));
		} catch (Exception e) {
		}
	}

	/** Fills the empty fields of detail from the push; fields the detail has are kept. */
	static ResourceDetail convertToDetail(AirPush push, ResourceDetail detail) {
		// Mutates and returns the same detail object. Only null fields, and versionCode when it is
		// 0, are taken from the push: for example, a detail.appName of "A" stays "A", while a null
		// appName becomes push.resName. Both arguments must be non-null.
		if (detail.id == null) detail.id = push.resId;
		if (detail.appName == null) detail.appName = push.resName;
		if (detail.iconUrl == null) detail.iconUrl = push.iconUrl;
		if (detail.packageName == null) detail.packageName = push.packageName;
		if (detail.packageUrl == null) detail.packageUrl = push.packageUrl;
		if (detail.apkUrl == null) detail.apkUrl = push.apkUrl;
		if (detail.versionCode == 0) detail.versionCode = push.versionCode;
		if (detail.versionName == null) detail.versionName = push.versionName;
		if (detail.size == null) detail.size = push.size;
		if (detail.resType == null) detail.resType = push.resType;
		if (detail.showType == null) detail.showType = push.showType;
		if (detail.downloadControl == null) detail.downloadControl = push.downLoadControl;
		if (detail.downloadNumber == null) detail.downloadNumber = push.downLoadCount;
		if (detail.isMainAd == null) detail.isMainAd = push.isMainAd;
		return detail;
	}

	/** Copies every field that the fetched detail holds into the shown one. */
	static void copyDetailFields(ResourceDetail target, ResourceDetail fetched) {
		// Uses the reverse precedence of convertToDetail: a non-null fetched field, or a non-zero
		// versionCode, overwrites the shown one, and a null field leaves it alone. showType,
		// downloadNumber and isMainAd are never copied, so they keep what the push gave.
		if (fetched.id != null) target.id = fetched.id;
		if (fetched.appName != null) target.appName = fetched.appName;
		if (fetched.iconUrl != null) target.iconUrl = fetched.iconUrl;
		if (fetched.packageName != null) target.packageName = fetched.packageName;
		if (fetched.packageUrl != null) target.packageUrl = fetched.packageUrl;
		if (fetched.apkUrl != null) target.apkUrl = fetched.apkUrl;
		if (fetched.versionCode != 0) target.versionCode = fetched.versionCode;
		if (fetched.versionName != null) target.versionName = fetched.versionName;
		if (fetched.size != null) target.size = fetched.size;
		if (fetched.updateInfo != null) target.updateInfo = fetched.updateInfo;
		if (fetched.desc != null) target.desc = fetched.desc;
		if (fetched.screenShot != null) target.screenShot = fetched.screenShot;
		if (fetched.screenShotSmall != null) target.screenShotSmall = fetched.screenShotSmall;
		if (fetched.resType != null) target.resType = fetched.resType;
		if (fetched.downloadControl != null) target.downloadControl = fetched.downloadControl;
	}

	/** The related apps without the ones installed on this device. */
	ArrayList filterInstalled(ArrayList list) {
		// Builds a new list in the input's order and leaves the input untouched; every element
		// must be a ResourceDetail, or the cast throws.
		ArrayList result = new ArrayList();
		for (Object o : list) {
			if (!AppUtils.isPackageInstalled(appContext, ((ResourceDetail) o).packageName)) {
				result.add(o);
			}
		}
		return result;
	}

	/** Four of the related apps, picked at random. */
	static ArrayList pickRandomItems(ArrayList list) {
		// Shuffles a copy so the caller's order stays as it was, and copies the sublist so the
		// result does not depend on the shuffled list. Five items give four, three give all three
		// in random order, and an empty list gives an empty one.
		ArrayList copy = new ArrayList(list);
		Collections.shuffle(copy);
		return new ArrayList(copy.subList(0, Math.min(4, copy.size())));
	}

}
