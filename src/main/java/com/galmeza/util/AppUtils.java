/*
 * Static helpers for a download-and-push feature, built on the package manager, manifest
 * meta-data, preferences and the display. Several methods read the app's manifest meta-data and
 * return an empty or default value when the package or bundle is missing. getServerUrl prefers a
 * stored preference over meta-data and forces an http scheme. installOrForgetDownload and
 * deleteDownload keep three records of a download in step: a preference entry, a DownloadDao row
 * and a DownloadObserver entry, the first and last keyed by package name followed by version code.
 * The store-setting methods write boolean flags, named by a string-array resource, plus a toggle
 * value into the "airpush" preferences.
 */
package com.galmeza.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.c.storage.StorageUtils;
import com.c.text.StringUtils;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.provider.DownloadObserver;
import com.galmeza.push.PushConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AppUtils {
	
	private static boolean notifyEnabled = false;

	/**
	 * Returns "" when the package is not found or has no meta-data bundle, but null when the
	 * bundle lacks the key, because Bundle.get returns null for a missing key.
	 */
	public static Object getMetaDataFromPackage(Context context, String packageName, String key) {
		Object value = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				value = bundle.get(key);
			}
		} catch (NameNotFoundException ignore) {
		}
		return value;
	}
	
	public static String getCurrentTimeString() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return simpleDateFormat.format(new Date());
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so this yields "0" in that case and "" only when
	 * the package lookup fails or there is no bundle.
	 */
	public static String getMarketAppId(Context context) {
		String appId = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				appId = String.valueOf(bundle.getInt("com.market.appid"));
			}
		} catch (NameNotFoundException e) {
			Log.e("Not Found", "An application with the given package name can not be found on the system.");
		}
		return appId;
	}

	/**
	 * Returns "0.0.0" only when the package is not installed.
	 */
	public static String getVersionName(Context context, String pkgName) {
		String versionName = "0.0.0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Example: "a/b:c" becomes "abc". A null or blank name becomes the current time in
	 * milliseconds, so the result is never empty.
	 */
	public static String sanitizeName(String name) {
		if (name == null || TextUtils.isEmpty(name.trim())) {
			return "" + System.currentTimeMillis();
		}
		return name.replaceAll("/", "").replace(":", "");
	}

	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Does nothing unless notifyEnabled is true. FLAG_AUTO_CANCEL removes the notification when it
	 * is tapped, and its intent is an empty broadcast.
	 */
	public static void showNotification(Context context, String tickerText, String messageText, int notifyId) {
		if (AppUtils.notifyEnabled) {
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = new Notification(android.R.drawable.stat_notify_sync, tickerText, System.currentTimeMillis());
			PendingIntent pend = PendingIntent.getBroadcast(context, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			notif.setLatestEventInfo(context, tickerText, messageText, pend);
			mNM.notify(notifyId, notif);
		}
	}

	/**
	 * If the file at filePath exists, it is handed to the installer. Otherwise a toast is shown
	 * and all three records of the download are dropped. Example: package "p" with version code 12
	 * uses the key "p12".
	 */
	public static void installOrForgetDownload(final AppDownloadInfo downloadInfo, Context context, PrefsHelper sharedPrefsStore, DownloadDao dao) {
		if (downloadInfo == null) {
			return;
		}
		File file = new File(downloadInfo.filePath);
		if (file.exists()) {
			AppUtils.installApk(context, downloadInfo.filePath);
		} else {
			AppUtils.showToast(context, ResourceIds.getInstance(context).getStringId("ap_apk_is_exists"));
			sharedPrefsStore.remove(downloadInfo.packageName + downloadInfo.versionCode);
			sharedPrefsStore.commitChanges();
			int rows = dao.deleteByPackage(downloadInfo.packageName, downloadInfo.versionCode);
			// The observer entry is removed only when the DAO deleted at least one row.
			if (rows > 0) {
				DownloadObserver.observers.remove(downloadInfo.packageName + downloadInfo.versionCode);
			}
		}
	}

	/**
	 * Deletes the file path stored in the DAO row rather than downloadInfo.filePath; the
	 * preference entry is removed even when no row is found.
	 */
	public static void deleteDownload(AppDownloadInfo downloadInfo, PrefsHelper sharedPrefsStore, DownloadDao dao) {
		if (downloadInfo == null) {
			return;
		}
		AppDownloadInfo info = dao.findByPackage(downloadInfo.packageName, downloadInfo.versionCode);
		if (info != null) {
			String filePath = info.filePath;
			new File(filePath).delete();
		}
		sharedPrefsStore.remove(downloadInfo.packageName + downloadInfo.versionCode);
		sharedPrefsStore.commitChanges();
		int rows = dao.deleteByPackage(downloadInfo.packageName, downloadInfo.versionCode);
		if (rows > 0) {
			DownloadObserver.observers.remove(downloadInfo.packageName + downloadInfo.versionCode);
		}
	}

	/**
	 * True only when the file exists and the archive yields a non-blank package name.
	 * getPackageNameFromApk gives "" when the package manager cannot read the archive and null
	 * when it throws.
	 */
	public static boolean isForeignApk(Context context, File file) {
		boolean foreignApk = false;
		if (file.exists()) {
			
		    if (StorageUtils.isStorageAvailable()) {

		    	String pn = getPackageNameFromApk(context, file.getAbsolutePath());
		    	foreignApk = file.exists() && !StringUtils.isEmptyTrimmed(pn);
		    } else {
		    	String pn = getPackageNameFromApk(context, file.getAbsolutePath());
		    	foreignApk = file.exists() && !StringUtils.isEmptyTrimmed(pn);
		    }
		}
		return foreignApk;
	}

	private static String getPackageNameFromApk(Context context, String apkPath) {
		try {
	        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	        if (info != null) {
	            return info.packageName;
	        }
	        return "";
	    } catch (Exception e) {
	        // archive could not be parsed
	    } 
	    return null;
	}

	/**
	 * Requires an exact versionCode match; an uninstalled package gives false.
	 */
	public static boolean isVersionInstalled(Context context, String packageName, int versionCode) {
		boolean installed = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				if (versionCode == packageInfo.versionCode) {
					installed = true;
				}
			}
		} catch (NameNotFoundException e) {

		}
		return installed;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start the installer from a context that is not an Activity;
	 * a null path is ignored.
	 */
	public static void installApk(Context context, String filePath) {
		if (filePath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
	   		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
	   		context.startActivity(intent);
		}
	}

	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(Context context, String packageName) {	
		int versionCode = 0;
	    PackageManager pm = context.getPackageManager();
	    try {
	        PackageInfo pi = pm.getPackageInfo(packageName, 0);
	        versionCode = pi.versionCode;
	    } catch (NameNotFoundException e) {

	    }
	    return versionCode;
	}

	/**
	 * Any country other than the three listed gets "5". getCountryCodeByte uses the same mapping
	 * as a byte, so the two must change together.
	 */
	public static String getCountryCode() {
		String code = "5";
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		if("CN".equals(country)) {
			code = "2";
		} else if ("TW".equals(country)) {
			code = "3";
		} else if("US".equals(country)) {
			code = "4";
		}
		return code;
	}

	public static String getMarketChannel(Context context) {
		String channel = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				channel = String.valueOf(bundle.getInt("com.market.channel"));
			}
		} catch (NameNotFoundException e) {
			Log.e("Not Found", "An application with the given package name can not be found on the system.");
		}
		return channel;
	}

	public static byte getCountryCodeByte() {
		int code = 5;
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		if("CN".equals(country)) {
			code = 2;
		} else if ("TW".equals(country)) {
			code = 3;
		} else if("US".equals(country)) {
			code = 4;
		}
		return (byte) code;
	}

	/**
	 * Each call builds a new PrefsHelper over the "ccs.setting" store; getAirpushStore does the
	 * same for "airpush".
	 */
	public static PrefsHelper getSettingsStore(Context context) {
		return new PrefsHelper(context, "ccs.setting");
	}
	
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (NameNotFoundException e) {

		}
		return installed;
	}

	public static PrefsHelper getAirpushStore(Context context) {
		return new PrefsHelper(context, "airpush");
	}

	public static Object getMetaDataObject(Context context, String key) {
		Object value = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				value = bundle.get(key);
			}
		} catch (NameNotFoundException ignore) {
		}
		return value;
	}

	public static String getServerUrl(Context context, String key) {
		String url = AppUtils.getSettingsStore(context).getString(key, "");
		if (TextUtils.isEmpty(url) || "".equals(url.trim())) {
			url = getMetaDataString(context, key);
		}
		if (!url.trim().startsWith("http://") && !url.trim().startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * Also returns true while a connection is still being set up, not only once it is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    if (networkInfo != null) {
	    	return networkInfo.isConnectedOrConnecting();
	    }
	    return false;
	}

	/**
	 * Creates the download directory on shared storage when it is missing, but never creates the
	 * file itself. Without shared storage, the file is placed in the app's internal files
	 * directory.
	 */
	public static File getDownloadFile(Context context, String key) {
		File file = null;
		if (StorageUtils.isStorageAvailable()) {

			File dd = StorageUtils.getDirectory("download_air");
			if (!dd.exists()) {
				dd.mkdirs();
			}
			file = new File(dd, key);
		} else {

			File dd = context.getFilesDir();
			file = new File(dd, key);
		}
		return file;
	}

	public static String getUdpHeartbeatDomains(Context context) {
		return com.core.config.ConfigReader.read(context, "com.udp.heartbeat.domains");
	}

	public static String getPushServiceDomains(Context context) {
		return com.core.config.ConfigReader.read(context, "com.push.service.domains");
	}

	/**
	 * Inserts "_width_height" of a size bucket before the last dot, choosing the bucket from the
	 * screen's short side. Example: a portrait screen 720 pixels wide falls in the 640 to 800
	 * bucket, so "img.png" becomes "img_768_1280.png".
	 */
	public static String appendResolutionSuffix(Context context, String uri) {
		int[] windowDimensions = new int[2];
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		windowDimensions[0] = screenWidth;
		windowDimensions[1] = screenHeight;
		Resources resources = context.getResources();
		if(resources == null) {
			return uri;
		}
		Configuration config = resources.getConfiguration();
		if(config == null) {
			return uri;
		}
		StringBuffer url = new StringBuffer(uri);
		int lastIndex = url.lastIndexOf(".");
		if(lastIndex == -1) {
			return uri;
		}
		int[] imgSize = new int[2];
		// In portrait the width is taken as the short side; in any other orientation the height is
		// used.
		int shortSize = config.orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenHeight;
		if(shortSize <= 380) {
			imgSize[0]=320;
			imgSize[1]=480;
		} else if(shortSize > 380 && shortSize <= 480) {
			imgSize[0]=480;
			imgSize[1]=800;
			// 480x800 is served under the unsuffixed name
			return uri;
		} else if(shortSize > 480 && shortSize <= 540) {
			imgSize[0]=540;
			imgSize[1]=960;
		} else if(shortSize > 540 && shortSize <= 640) {
			imgSize[0]=640;
			imgSize[1]=960;
		} else if(shortSize > 640 && shortSize <= 800) {
			imgSize[0]=768;
			imgSize[1]=1280;
		} else {
			imgSize[0]=1080;
			imgSize[1]=1920;
		}
		url.insert(lastIndex, "_"+imgSize[0]+"_"+imgSize[1]);
		
		return url.toString();
	}

	/**
	 * The meta-data value is compared through toString, so both an integer 1 and the string "1"
	 * match; a missing key gives false.
	 */
	public static boolean isSystemTypeOne(Context context) {
		Object sysType = AppUtils.getMetaDataObject(context, "system.type");
		String ver = sysType == null ? "" : sysType.toString();
		return "1".equals(ver);
	}

	/**
	 * Clears every named flag and sets the toggle to toggleValueTwo, then commits once.
	 */
	public static void resetStoreSettings(Context context) {
		if(context == null) {
			return;
		}
		ResourceIds ids = ResourceIds.getInstance(context);
		PrefsHelper prefs = AppUtils.getAirpushStore(context);
		Resources resources = context.getResources();
		String[] settings = resources.getStringArray(ids.getArrayId("ap_setting_name_store"));
		if(settings!=null){
			for(String setting : settings) {
				if(setting != null && !"".equals(setting)) {
					prefs.putBoolean(setting, false);
				}
			}
		}
		prefs.putString(PushConstants.toggleKey, PushConstants.toggleValueTwo);
		prefs.commitChanges();
	}

	/**
	 * Sets one randomly chosen named flag to true without clearing the others, then sets the
	 * toggle to toggleValueOne. The toggle is written even when the array is empty.
	 */
	public static void pickRandomStoreSetting(Context context) {
		if(context == null) {
			return;
		}
		ResourceIds ids = ResourceIds.getInstance(context);
		PrefsHelper prefs = AppUtils.getAirpushStore(context);
		Resources resources = context.getResources();
		String[] settings = resources.getStringArray(ids.getArrayId("ap_setting_name_store"));
		List<String> list = new ArrayList<String>();
		if(settings!=null){
			for(String setting : settings) {
				if(setting != null && !"".equals(setting)) {
					list.add(setting);
				}
			}
		}
		int size = list.size();
		if(size > 0) {
			// Math.random() is in [0,1), so the cast gives an index from 0 to size-1. Example:
			// with size 3 and a random value of 0.7, the index is 2.
			int rand = (int) (Math.random() * size);
			String set = list.get(rand);
			prefs.putBoolean(set, true);
		}
		prefs.putString(PushConstants.toggleKey, PushConstants.toggleValueOne);
		prefs.commitChanges();
		list.clear();
	}
	
	/**
	 * Bundle.getString returns the "" default for a missing key and for a value that is not a
	 * string.
	 */
	private static String getMetaDataString(Context context, String key) {
		String ret = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				ret = bundle.getString(key, ret);
			}
		} catch (NameNotFoundException e) {
			Log.e("Not Found", "An application with the given package name can not be found on the system.");
		}
		return ret;
	}

}
