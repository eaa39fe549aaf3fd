/*
 * Turns app-market activity (starts, banner and resource shows, clicks, downloads, installs,
 * errors, searches, pushes) into JSON event records and hands them to CacheManager, or, for close
 * events, straight to LogDataStore. Nearly every report method follows one path. It fills a
 * JSONObject with event fields and a req_type, and ignores any JSONException so a partly filled
 * object still goes out. DeviceInfo then appends device fields, and the JSON text is wrapped in a
 * CacheRecord whose contentType names the event before it is queued. Download-related events share
 * an event number cached under package name plus version code, so a show, click, download and
 * install of one package can be tied together; download and install events also read rows kept per
 * package in LogDataStore. A log-flag string stored in preferences switches six verbose events on
 * or off: page views, actions, errors, API timings, close and install-manager clicks.
 */
package com.evvanix.cache;

import android.content.Context;
import android.text.TextUtils;

import com.c.pkg.PackageUtils;
import com.common.device.SystemInfo;
import com.common.net.HostResolver;
import com.c.text.StringUtils;
import com.prefs.PreferenceStore;
import com.evvanix.database.ActionRecord;
import com.evvanix.database.CacheRecord;
import com.evvanix.database.DownloadEventValues;
import com.evvanix.database.LogDataStore;
import com.evvanix.database.SessionInfo;
import com.evvanix.database.UnmatchedDownload;
import com.evvanix.net.DeviceInfo;
import com.evvanix.report.InstallScreenReporter;
import com.evvanix.report.RecordResolver;
import com.evvanix.report.BaseInfoReporter;
import com.evvanix.settings.SettingsUtils;
import com.evvanix.startup.SdkStarter;
import com.session.SessionStore;
import com.task.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter {
	/**
	 * Master switch checked first by most report methods. reportReceiveAirpush,
	 * reportShowTopicOrActivity, reportUserFeedback, reportActiveApp, reportActiveAppClose,
	 * reportClickMobileAssistant, reportImmediateCleanUp and reportDownloadedUnmatched build and
	 * queue their record without consulting it.
	 */
	private static boolean enabled = true;

	/**
	 * Preference store shared by saveLogFlag and hasLogFlag. Whichever of them runs first fills it
	 * lazily from SettingsUtils.getPreferences, and later calls reuse it. The install_info store
	 * used by saveInstallInfo and reportInstalled is a different object created per call.
	 */
	private static PreferenceStore prefs = null;

	/**
	 * Reads uuid and cloud_id from the query string of the package URL and lets RecordResolver
	 * derive the event number from them together with the download values. reportDownloadRes takes
	 * this same route when no number is cached for the package.
	 */
	public static String createEventNumber(Context context, DownloadEventValues dataValues) {
		String uuid = StringUtils.getQueryParameter(dataValues.packageUrl, "uuid");
		String cloudId = StringUtils.getQueryParameter(dataValues.packageUrl, "cloud_id");
		return new RecordResolver(context).resolveRecord(dataValues, uuid, cloudId);
	}

	/**
	 * 
	 * 功能：主程序开启事件
	 */
	public static void reportMarketStart(Context context) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				// Each flag becomes "1" or "0", and each free-space figure is sent as its decimal
				// text, so a value of 1048576 is sent as the string "1048576".
				String hasSdCard = SystemInfo.hasSdCard() ? "1" : "0";
				long sdCardAvailable = SystemInfo.leftSpaceSdCard();
				long phoneAvailable = SystemInfo.leftSpacePhone();
				String allowUnknownRes = SystemInfo.allowUnknownRes(context) ? "1" : "0";
				String silentPermission = SystemInfo.permissionSilent(context) ? "1" : "0";
				String root = SystemInfo.permissionRoot() ? "1" : "0";
				json.put("has_sdcard", hasSdCard);
				json.put("left_space_sdcard", "" + sdCardAvailable);
				json.put("left_space_phone", "" + phoneAvailable);
				json.put("allow_unknown_res", allowUnknownRes);
				json.put("permission_slient", silentPermission);
				json.put("permission_root", root);
				// reportMarketStartReferer uses the same "marketStart" type and differs only by
				// the referer field.
				json.put("req_type", "marketStart");

			} catch (JSONException e) {
				// ignore
			}
			// Device fields are appended after the try block, so they are added even if an earlier
			// put failed.
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "marketStart";
			rec.content = json.toString();
			// Both market-start methods and reportMarketInstalled use the Async variant of
			// CacheManager's send call; the other reporters use sendOrCache.
			CacheManager.getInstance(context).sendOrCacheAsync(rec);
		}
	}

	/**
	 * 
	 * 功能：主程序开启事件，附带来源
	 */
	@SuppressWarnings("static-access")
	public static void reportMarketStartReferer(Context context, int referer) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				String hasSdCard = SystemInfo.hasSdCard() ? "1" : "0";
				long sdCardAvailable = SystemInfo.leftSpaceSdCard();
				long phoneAvailable = SystemInfo.leftSpacePhone();
				String allowUnknownRes = SystemInfo.allowUnknownRes(context) ? "1" : "0";
				String silentPermission = SystemInfo.permissionSilent(context) ? "1" : "0";
				String root = SystemInfo.permissionRoot() ? "1" : "0";
				json.put("has_sdcard", hasSdCard);
				json.put("left_space_sdcard", "" + sdCardAvailable);
				json.put("left_space_phone", "" + phoneAvailable);
				json.put("allow_unknown_res", allowUnknownRes);
				json.put("permission_slient", silentPermission);
				json.put("permission_root", root);
				json.put("req_type", "marketStart");
				// The referer number is sent as text, so 3 becomes "3".
				json.put("referer", String.valueOf(referer));

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "marketStart";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCacheAsync(rec);
		}
	}

	/**
	 * 
	 * 功能：点击横幅(banner)
	 */
	public static void reportClickBanner(Context context, int pos, String moduleCode, String bannerId, String resId) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				// putOpt skips a null value, so a null banner or module id is left out of the JSON
				// rather than raising.
				json.putOpt("from_index", pos);
				json.putOpt("module_code", moduleCode);
				json.putOpt("cms_banner_id", bannerId);
				json.putOpt("support_banner_id", resId);
				json.putOpt("req_type", "clickBanner");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			// contentType repeats the req_type value; keep the two in step when renaming an event.
			rec.contentType = "clickBanner";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：显示应用和显示广告
	 */
	public static void reportShowRes(Context context, DownloadEventValues dataValues, int pos) {
		if (enabled) {
			String showType = "showRes";
			// When InstallScreenReporter.isPopType accepts popType, the event is recorded as
			// "showAd", otherwise as "showRes". The same string is used for both req_type and
			// contentType.
			if (InstallScreenReporter.isPopType(dataValues.popType)) {
				showType = "showAd";
			}

			DebugLog.debug("ResAdEvent.showResAd()", "resAdModel.packageUrl;" + dataValues.packageUrl);
			String uuid = StringUtils.getQueryParameter(dataValues.packageUrl, "uuid");
			DebugLog.debug("ResAdEvent.showResAd()", "uuid " + uuid);
			String cloudId = StringUtils.getQueryParameter(dataValues.packageUrl, "cloud_id");
			// A show always starts a new event number and overwrites any number cached under
			// packageName + versionCode; package "com.x" with version 12 gives the key "com.x12".
			// reportClickRes, reportDownloadRes and reportDownloadAd then reuse whatever is cached
			// under that key.
			String eventNumber = SettingsUtils.newRandomId();
			CacheManager.putCached(dataValues.packageName + dataValues.versionCode, eventNumber);
			JSONObject json = new JSONObject();
			try {
				json.putOpt("uuid", uuid);
				json.putOpt("cloud_id", cloudId);
				json.putOpt("event_number", eventNumber);
				json.putOpt("airpush_type", dataValues.airpushType);
				json.putOpt("view_type", dataValues.viewType);
				json.putOpt("module_code", dataValues.moduleCode);
				json.putOpt("push_id", dataValues.pushId);
				json.putOpt("from_module", dataValues.fromModule);

				// Only positions 1 to 100 are reported; pos 0 or 101 leaves from_index out,
				// whereas reportClickRes also accepts 0.
				if (pos > 0 && pos <= 100) {
					json.putOpt("from_index", pos);
				}

				json.putOpt("req_type", showType);

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = showType;
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：下载的包与目标包信息没匹配成功
	 */

	public static void reportDownloadedUnmatched(Context context, UnmatchedDownload ud) {
		// Guarded by the null check rather than by the enabled switch, so unmatched-download
		// reports are built even when enabled is false.
		if (ud != null) {
			JSONObject json = new JSONObject();
			try {
				// Longitude and latitude come from SettingsUtils and, like the other putOpt
				// fields, are dropped if null.
				json.putOpt("lon", SettingsUtils.getLongitude(context));
				json.putOpt("lat", SettingsUtils.getLatitude(context));

				json.putOpt("server_info", ud.serverInfo);
				json.putOpt("uuid", ud.uuid);
				json.putOpt("cloud_id", ud.cloudId);
				json.putOpt("url", ud.url);
				json.putOpt("dst_package", ud.dstPackage);
				json.putOpt("dst_version_code", ud.dstVersionCode);

				json.putOpt("downloaded_package", ud.downloadedPackage);
				json.putOpt("downloaded_version_code", ud.downloadedVersionCode);

				json.putOpt("req_type", "downloadedUnmatched");

			} catch (JSONException e) {
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "downloadedUnmatched";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：保存需要打印到logcat的日志的标记
	 */

	public static void saveLogFlag(Context context, String logFlag) {
		// A null flag is replaced before storing, so prefs.put never receives null.
		if (logFlag == null) {
			logFlag = "";
		}

		if (prefs == null) {
			prefs = SettingsUtils.getPreferences(context);
		}
		prefs.put("logFlag", logFlag);
		prefs.commit();
	}

	/**
	 * 
	 * 功能：向服务器提交手机应用名和包名信息
	 */
	public static void reportMobileInfo(Context context, String packageName, int versionCode) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				// Both values carry a leading separator. An app that PackageUtils labels "Notes",
				// with package "com.n" and versionCode 5, yields "|Notes" and ",com.n|5".
				json.put("apps_name_version", "|" + PackageUtils.getAppLabel(context, packageName));
				json.put("apps_packagename_version", "," + packageName + "|" + versionCode);
				json.put("req_type", "mobileInfo");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "mobileInfo";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：直接弹出广告事件记录
	 */
	public static void reportPopScreen(Context context, String pkgName, int versionCode, String airpushId, String type) {
		if (enabled) {
			// Delegates to InstallScreenReporter with a final argument of "1";
			// reportPopInstallScreen makes the same call with "2".
			InstallScreenReporter.reportInstallScreen(context, pkgName, versionCode, airpushId, type, "1");
		}
	}

	/**
	 * 
	 * 功能： pageView 进入页面事件
	 */
	public static void reportPageView(Context context, String fromModule, long startTime, long endTime, String moduleCode, int index) {
		// Sent only when the stored log flag contains "pageView", in addition to the enabled
		// switch.
		if (enabled && hasLogFlag(context, "pageView")) {
			JSONObject json = new JSONObject();
			try {
				// A blank fromModule falls back to moduleCode, so from_module equals module_code
				// when the caller has no source module.
				if (StringUtils.isBlank(fromModule)) {
					json.putOpt("from_module", moduleCode);
				} else {
					json.putOpt("from_module", fromModule);
				}
				// Both times are sent as decimal strings of the values passed in; no duration is
				// computed here.
				json.putOpt("start_time", String.valueOf(startTime));
				json.putOpt("end_time", String.valueOf(endTime));
				json.putOpt("module_code", moduleCode);

				if (index > 0 && index <= 100) {
					json.putOpt("from_index", index);
				}

				json.putOpt("req_type", "pageView");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "pageView";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：action 事件
	 */
	public static void reportAction(Context context, String fromModule, long startTime, long endTime, String url, String webViewType) {
		if (enabled && hasLogFlag(context, "action")) {
			JSONObject json = new JSONObject();
			try {
				// WebView 类型为 "2" 或 "3" 时记 "1"，其余记 "2"
				String isAdLink = "2";
				// A null webViewType fails both equals checks and leaves the value at "2".
				if ("2".equals(webViewType) || "3".equals(webViewType)) {
					isAdLink = "1";
				}

				json.put("from_module", fromModule);
				json.put("res_from_system", isAdLink);
				json.put("start_time", "" + startTime);
				json.put("end_time", "" + endTime);

				// cloud_id is parsed from the page URL's query string; if the parse yields null,
				// put removes the key instead of storing a value.
				json.put("cloud_id", StringUtils.getQueryParameter(url, "cloud_id"));
				json.put("req_type", "action");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "action";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能： 手机端接收到推送应用通知
	 */

	public static void reportReceiveAirpush(Context context, String pushId, String appType) {
		// Has no enabled check, so the receive record is built and queued on every call.
		JSONObject json = new JSONObject();
		try {
			json.put("push_id", pushId);
			json.put("airpush_type", appType);
			json.put("req_type", "receiveAirpush");

		} catch (JSONException e) {
			// ignore
		}
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "receiveAirpush";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}

	/**
	 * 
	 * 功能： 点击分类事件
	 */
	public static void reportClickCategory(Context context, String fromModule, String moduleCode, int pos, int posIndex, String appType, String id, int resType) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				if (StringUtils.isBlank(fromModule)) {
					json.putOpt("from_module", moduleCode);
				} else {
					json.putOpt("from_module", fromModule);
				}

				json.putOpt("module_code", moduleCode);
				// Both indexes are sent as given, including 0 or negative values, since no range
				// check applies here.
				json.putOpt("category_index", pos);
				json.putOpt("icon_index", posIndex);
				json.putOpt("category_id", appType);
				json.putOpt("res_type", resType);
				json.putOpt("res_id", id);
				json.putOpt("req_type", "clickCategory");
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "clickCategory";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能： 代码运行报错信息
	 * 参数： context
	 * 参数： errorCode 错误码
	 * 参数： moduleName  模块名字
	 * 参数： info  错误信息 截取到2000字
	 */

	public static void reportMarketError(Context context, String errorCode, String moduleName, String info) {
		if (enabled && hasLogFlag(context, "marketError")) {
			JSONObject json = new JSONObject();
			// Long messages are cut to their first 2000 characters, so a 2500-character trace
			// loses its last 500. A null info skips the cut, and put then leaves content out.
			if (info != null && info.length() > 2000) {
				info = info.substring(0, 2000);
			}
			try {
				json.put("error_code", errorCode);
				json.put("error_module", moduleName);
				json.put("content", info);

				json.put("req_type", "marketError");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "marketError";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：包安装错误率统计
	 */
	public static void reportInstallError(Context context, String pkgName, String errorContent, String url, String webViewType, int upgradeType, String docId) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("package_name", pkgName);
				json.putOpt("error_content", errorContent);
				json.putOpt("cloud_id", StringUtils.getQueryParameter(url, "cloud_id"));
				json.putOpt("uuid", StringUtils.getQueryParameter(url, "uuid"));

				json.putOpt("res_type", webViewType);
				// Free data space is read from SystemInfo at report time, not passed in by the
				// caller.
				json.putOpt("data_left_space", SystemInfo.dataLeftSpace());
				json.putOpt("upgrade_type", upgradeType);

				json.putOpt("doc_id", docId);
				json.putOpt("req_type", "installError");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "installError";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：主题,活动显示次数
	 */
	public static void reportShowTopicOrActivity(Context context, String moduleCode, String cmsId, String supportId, int typeToporact) {
		// No enabled check; the record is built and queued on every call.
		JSONObject json = new JSONObject();
		try {

			json.putOpt("module_code", moduleCode);
			json.putOpt("cms_id", cmsId);
			json.putOpt("support_id", supportId);
			json.putOpt("toporact_type", typeToporact);

			json.putOpt("req_type", "showTopicOrActivity");

		} catch (JSONException e) {
			// ignore
		}
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "showTopicOrActivity";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);

	}

	/**
	 * 
	 * 功能：link 站内广告/站外链接统计
	 */
	public static void reportClickLink(Context context, String fromModule, String cmsBannerId, String resBannerId, boolean loadFinished, String moduleCode, int pos) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("from_module", fromModule);
				json.putOpt("cms_banner_id", cmsBannerId);
				json.putOpt("support_banner_id", resBannerId);
				json.putOpt("module_code", moduleCode);
				json.putOpt("from_index", pos);
				// loadFinished picks one name for both req_type and contentType, so the two
				// branches here and below must stay in step.
				if (loadFinished) {
					json.putOpt("req_type", "linkLoadFinished");
				} else {
					json.putOpt("req_type", "clickLink");
				}
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			if (loadFinished) {
				rec.contentType = "linkLoadFinished";
			} else {
				rec.contentType = "clickLink";
			}
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：记录安装的时候是否是静默安装
	 */
	public static void saveInstallInfo(Context context, String pkgName, boolean silent) {
		// This local store named install_info is separate from the static prefs field and shadows
		// it. reportInstalled reads the boolean back by package name.
		PreferenceStore prefs = new PreferenceStore(context, "install_info");
		prefs.put(pkgName, silent);
		prefs.commit();
	}

	/**
	 * 
	 * 功能：进入Recommend(软件推荐界面)
	 */
	public static void reportRecommendStart(Context context) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				String hasSdCard = SystemInfo.hasSdCard() ? "1" : "0";
				long sdCardAvailable = SystemInfo.leftSpaceSdCard();
				long phoneAvailable = SystemInfo.leftSpacePhone();
				String allowUnknownRes = SystemInfo.allowUnknownRes(context) ? "1" : "0";
				String silentPermission = SystemInfo.permissionSilent(context) ? "1" : "0";
				String root = SystemInfo.permissionRoot() ? "1" : "0";
				json.put("has_sdcard", hasSdCard);
				json.put("left_space_sdcard", "" + sdCardAvailable);
				json.put("left_space_phone", "" + phoneAvailable);
				json.put("allow_unknown_res", allowUnknownRes);
				json.put("permission_slient", silentPermission);
				json.put("permission_root", root);
				json.put("req_type", "recommendStart");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "recommendStart";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}



	public static void reportShowBanner(Context context, DownloadEventValues dataValues) {
		if (enabled) {
			String uuid = StringUtils.getQueryParameter(dataValues.packageUrl, "uuid");
			String cloudId = StringUtils.getQueryParameter(dataValues.packageUrl, "cloud_id");
			JSONObject json = new JSONObject();
			try {
				json.putOpt("uuid", uuid);
				json.putOpt("cloud_id", cloudId);
				json.putOpt("from_module", dataValues.fromModule);
				json.putOpt("module_code", dataValues.moduleCode);
				// from_index is fixed at 1 for banner shows, wherever the banner sits.
				json.putOpt("from_index", 1);
				json.putOpt("cms_banner_id", dataValues.cmsBannerId);
				json.putOpt("support_banner_id", dataValues.supportBannerId);
				json.putOpt("req_type", "showBanner");
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "showBanner";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	// 点击资源
	public static void reportClickRes(Context context, DownloadEventValues dataValues, int pos) {
		if (enabled) {
			String clickType = "clickRes";
			if (InstallScreenReporter.isPopType(dataValues.popType)) {
				clickType = "clickAd";
			}

			String uuid = StringUtils.getQueryParameter(dataValues.packageUrl, "uuid");
			String cloudId = StringUtils.getQueryParameter(dataValues.packageUrl, "cloud_id");
			// Reuses the number left by reportShowRes for the same package and version. If none is
			// cached (null or empty), a new one is created and cached so later download reports
			// share it.
			String eventNumber = CacheManager.getCached(dataValues.packageName + dataValues.versionCode);
			if (eventNumber == null || TextUtils.isEmpty(eventNumber)) {
				eventNumber = SettingsUtils.newRandomId();
				CacheManager.putCached(dataValues.packageName + dataValues.versionCode, eventNumber);
			}

			JSONObject json = new JSONObject();
			try {
				json.putOpt("uuid", uuid);
				json.putOpt("cloud_id", cloudId);
				json.putOpt("event_number", eventNumber);
				json.putOpt("airpush_type", dataValues.airpushType);
				// click_type tells the steps apart: "1" here, "2" in reportDownloadAd and "3" in
				// reportDownloadRes.
				json.putOpt("click_type", "1");
				json.putOpt("from_module", dataValues.fromModule);
				json.putOpt("push_id", dataValues.pushId);
				json.putOpt("last_module", dataValues.lastModule);
				json.putOpt("upgrade_type", dataValues.upgradeType);
				json.putOpt("doc_id", dataValues.docId);

				// Accepts positions 0 through 100 inclusive.
				if (pos >= 0 && pos <= 100) {
					json.putOpt("from_index", pos);
				}
				json.putOpt("req_type", clickType);

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = clickType;
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * 
	 * 功能：成功安装
	 */
	public static void reportInstalled(Context context, String pkgName, int versionCode) {
		if (enabled) {
			PreferenceStore prefs = new PreferenceStore(context, "install_info");
			// The silent flag written by saveInstallInfo defaults to false. It becomes is_slient
			// "1" when true and "2" otherwise.
			boolean isInstallSilent = prefs.get(pkgName, false);
			LogDataStore dbHelper = LogDataStore.getInstance(context);
			// Looks up by package name only. When no finished download row exists, nothing is
			// reported and no row is deleted. The caller's versionCode is used only for
			// app_version_code.
			ActionRecord downloadEvent = dbHelper.getFinishedDownloadEvent(pkgName);

			if (downloadEvent != null) {
				String type = "installRes";
				// The stored resType, not the caller, decides between "installAd" and
				// "installRes".
				if (InstallScreenReporter.isPopType(downloadEvent.resType)) {
					type = "installAd";
				}

				JSONObject json = new JSONObject();
				try {
					json.putOpt("uuid", downloadEvent.uuid);
					json.putOpt("cloud_id", downloadEvent.cloudId);
					// event_number comes from the stored row, tying the install to the number
					// recorded with the download.
					json.putOpt("event_number", downloadEvent.eventNumber);
					json.putOpt("airpush_type", downloadEvent.airpushType);
					json.putOpt("from_module", downloadEvent.fromModule);
					json.putOpt("package_name", downloadEvent.packageName);
					json.putOpt("app_version_code", versionCode);
					json.putOpt("push_id", downloadEvent.pushId);

					json.putOpt("is_slient", isInstallSilent ? "1" : "2");
					json.putOpt("last_module", downloadEvent.lastModule);
					json.putOpt("upgrade_type", downloadEvent.isUpgrade);
					json.putOpt("doc_id", downloadEvent.docId);

					json.putOpt("req_type", type);

				} catch (JSONException e) {
					// ignore
				}
				DeviceInfo.getInstance(context).appendDeviceInfo(json);
				CacheRecord rec = new CacheRecord();
				rec.contentType = type;
				rec.content = json.toString();
				CacheManager.getInstance(context).sendOrCache(rec);
				// The record is deleted only after the event is queued. The lookup is by package
				// name alone, so the delete uses the found row's own version code.
				dbHelper.deleteDownloadEvent(downloadEvent.packageName, downloadEvent.versionCode);
			}
		}
	}

	/**
	 * 
	 * 功能：通过后台开启弹出广告事件记录
	 */
	public static void reportPopInstallScreen(Context context, String pkgName, int versionCode, String airpushId, String type) {
		if (enabled) {
			DebugLog.info("MobEvent.popInstallScreenByTask() ", "" + airpushId);
			InstallScreenReporter.reportInstallScreen(context, pkgName, versionCode, airpushId, type, "2");
		}
	}

	/**
	 * 
	 * 功能：用户反馈
	 */
	public static void reportUserFeedback(Context context, String feedbackType, String content) {
		// No enabled check; feedback is queued on every call.
		JSONObject json = new JSONObject();
		try {
			json.put("feedback_type", feedbackType);
			json.put("content", content);
			json.put("req_type", "userFeedBack");
		} catch (JSONException e) {
			// ignore
		}
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "userFeedBack";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}



	public static void reportCmsApi(Context context, String method, String url, String totalTime) {
		if (enabled && hasLogFlag(context, "cmsApi")) {
			JSONObject json = new JSONObject();
			try {
				// request_url joins method and URL, so method "POST" gives "[POST] " followed by
				// the URL. cms_service_ip is whatever HostResolver.resolveIp returns for that URL.
				json.put("request_url", "[" + method + "] " + url);
				json.put("request_total_time", totalTime);
				json.put("cms_service_ip", HostResolver.resolveIp(url));
				json.put("req_type", "cmsApi");
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "cmsApi";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * Lazily loads the shared preference store, then reports whether the stored logFlag contains
	 * key as a substring. With "pageView,marketError" stored, pageView and marketError pass while
	 * action and cmsApi do not. Because the test is on substrings, a key also passes when it
	 * appears inside a longer word in the flag.
	 */
	private static boolean hasLogFlag(Context context, String key) {
		if (prefs == null) {
			prefs = SettingsUtils.getPreferences(context);
		}
		String logFlag = prefs.get("logFlag", "");
		return logFlag.contains(key);
	}

	/**
	 * 
	 * 功能：主程序关闭事件
	 */
	public static void reportMarketClose(Context context) {
		if (enabled && hasLogFlag(context, "marketClose")) {
			JSONObject json = new JSONObject();
			try {
				json.put("req_type", "marketClose");
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "marketClose";
			rec.content = json.toString();
			// Written directly through LogDataStore.insertCacheData instead of CacheManager. The
			// record carries only req_type and device info.
			LogDataStore.getInstance(context).insertCacheData(rec);
		}
	}

	// 下载资源
	public static void reportDownloadRes(Context context, DownloadEventValues dataValues, int pos) {
		if (enabled) {

			String uuid = StringUtils.getQueryParameter(dataValues.packageUrl, "uuid");
			String cloudId = StringUtils.getQueryParameter(dataValues.packageUrl, "cloud_id");
			String eventNumber = CacheManager.getCached(dataValues.packageName + dataValues.versionCode);
			// When no number is cached, RecordResolver is asked for one from the download values,
			// uuid and cloudId, the same call createEventNumber makes. Unlike reportClickRes, the
			// result is not put into the cache here.
			if (eventNumber == null || TextUtils.isEmpty(eventNumber)) {
				eventNumber = new RecordResolver(context).resolveRecord(dataValues, uuid, cloudId);
			}

			JSONObject json = new JSONObject();
			try {
				json.putOpt("uuid", uuid);
				json.putOpt("cloud_id", cloudId);
				json.putOpt("event_number", eventNumber);
				json.putOpt("airpush_type", dataValues.airpushType);
				json.putOpt("click_type", "3");
				json.putOpt("from_module", dataValues.fromModule);

				// Positions 1 to 100 only, as in reportShowRes.
				if (pos > 0 && pos <= 100) {
					json.putOpt("from_index", pos);
				}
				json.putOpt("push_id", dataValues.pushId);
				json.putOpt("last_module", dataValues.lastModule);
				json.putOpt("upgrade_type", dataValues.upgradeType);
				json.putOpt("doc_id", dataValues.docId);

				json.putOpt("req_type", "downloadRes");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "downloadRes";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	// 成功下载
	public static void reportDownloadSuccess(Context context, String pkg, int versionCode) {
		if (enabled) {
			String versionCodeStr = "" + versionCode;
			LogDataStore dbHelper = LogDataStore.getInstance(context);

			// The row is marked as over before it is read back, so the read sees the updated row.
			// The version code is passed as text, so 12 becomes "12".
			dbHelper.updateDownloadOver(pkg, versionCodeStr, "1");
			ActionRecord downloadEvent = dbHelper.getDownloadEvent(pkg, versionCodeStr);
			// If no row exists for this package and version, the download is still marked but no
			// event is sent. The row is not deleted here; reportInstalled later finds rows with
			// getFinishedDownloadEvent and deletes the one it reports.
			if (downloadEvent != null) {
				DebugLog.info("logtest", "downloadedResAd----------------" + downloadEvent.debugInfo);

				String type = "downloadSuccessRes";
				if (InstallScreenReporter.isPopType(downloadEvent.resType)) {
					type = "downloadSuccessAd";
				}

				JSONObject json = new JSONObject();
				try {
					json.putOpt("uuid", downloadEvent.uuid);
					json.putOpt("cloud_id", downloadEvent.cloudId);
					json.putOpt("event_number", downloadEvent.eventNumber);
					json.putOpt("airpush_type", downloadEvent.airpushType);
					json.putOpt("from_module", downloadEvent.fromModule);
					json.putOpt("package_name", downloadEvent.packageName);
					json.putOpt("push_id", downloadEvent.pushId);
					json.putOpt("last_module", downloadEvent.lastModule);
					json.putOpt("upgrade_type", downloadEvent.isUpgrade);
					json.putOpt("doc_id", downloadEvent.docId);

					json.putOpt("req_type", type);

				} catch (JSONException e) {
					// ignore
				}
				DeviceInfo.getInstance(context).appendDeviceInfo(json);
				CacheRecord rec = new CacheRecord();
				rec.contentType = type;
				rec.content = json.toString();
				CacheManager.getInstance(context).sendOrCache(rec);
			}

		}
	}

	/**
	 * 
	 * 功能：下载异常情况
	 */
	public static void reportDownloadError(Context context, String url, String error) {
		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("error_code", error);
				json.putOpt("cloud_id", StringUtils.getQueryParameter(url, "cloud_id"));
				json.putOpt("apk_url", url);

				json.putOpt("req_type", "downloadError");

			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "downloadError";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	/**
	 * No enabled check. reportActiveAppClose sends the same fields and type with airpush_close set
	 * to 1.
	 */
	public static void reportActiveApp(Context context, String pushId, String destApkId, String destApkType) {
		JSONObject json = new JSONObject();
		try {
			json.put("push_id", pushId);
			json.put("dest_apk_id", destApkId);
			json.put("active_type", destApkType);
			json.put("req_type", "activeApp");
		} catch (JSONException e) {}
		System.out.println("PushEvent.activiteApp()");
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "activeApp";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}

	/**
	 * 
	 * 功能：获取cache的uuid
	 */
	public static synchronized String obtainSessionId(Context context) {
		String sessionId = DeviceInfo.getInstance(context).getSessionId();
		// The market-installed report is attempted on every call, before any session handling. It
		// returns early on its own once the flag is already set.
		reportMarketInstalled(context);
		// Null and empty are treated alike as having no session.
		if (sessionId == null || TextUtils.isEmpty(sessionId)) {
			LogDataStore dbUtils = LogDataStore.getInstance(context);
			SessionInfo record = dbUtils.getBaseInfo();

			// A stored base-info row supplies the session id. The row is cleared as soon as it is
			// read, even when its sessionId is null.
			if (record != null) {
				sessionId = record.sessionId;
				dbUtils.clearBaseInfo();
				// A recovered id is saved to SessionStore, the first-start base info is uploaded,
				// and the id is returned.
				if (sessionId != null) {
					SessionStore.saveSessionId(context, sessionId);
					uploadLogs(context);
					return sessionId;
				}
			}

			// With no usable stored id, SdkStarter.start is called and the original null or empty
			// value is returned, so callers must handle a missing id.
			SdkStarter.start(context);
		} else {
			// With a live session id, the base-info upload runs on each call.
			uploadLogs(context);
		}
		return sessionId;

	}

	// 下载音乐
	public static void reportDownloadMusic(Context context, String moduleMode, String musicId) {
		if (enabled) {
			JSONObject json = new JSONObject();

			// Music downloads key the event number by musicId alone, not by package plus version.
			String eventNumber = CacheManager.getCached(musicId);
			if (eventNumber == null || TextUtils.isEmpty(eventNumber)) {
				eventNumber = SettingsUtils.newRandomId();
				CacheManager.putCached(musicId, eventNumber);
			}

			try {
				json.putOpt("from_module", moduleMode);
				json.putOpt("music_id", musicId);
				json.putOpt("event_number", eventNumber);
				// moduleMode is sent both as from_module and as last_module.
				json.putOpt("last_module", moduleMode);
				json.putOpt("req_type", "downloadMusic");
			} catch (JSONException e) {
				// ignore
			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "downloadMusic";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}
	}

	public static void reportActiveAppClose(Context context, String pushId, String destApkId, String destApkType) {
		JSONObject json = new JSONObject();
		try {
			json.put("push_id", pushId);
			json.put("dest_apk_id", destApkId);
			json.put("active_type", destApkType);
			json.put("req_type", "activeApp");
			json.put("airpush_close", 1);
		} catch (JSONException e) {}
		System.out.println("PushEvent.activiteApp()");
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "activeApp";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}

	// 下载广告
	public static void reportDownloadAd(Context context, DownloadEventValues dataValues, int pos) {
		if (enabled) {
			JSONObject json = new JSONObject();
			// The number is fetched or created and cached before the stored row is checked. It
			// therefore stays cached even when no row exists and nothing is sent.
			String eventNumber = CacheManager.getCached(dataValues.packageName + dataValues.versionCode);
			if (eventNumber == null || TextUtils.isEmpty(eventNumber)) {
				eventNumber = SettingsUtils.newRandomId();
				CacheManager.putCached(dataValues.packageName + dataValues.versionCode, eventNumber);
			}

			// uuid and cloud_id in this event come from the stored download row, not from
			// dataValues, and a missing row stops the report.
			ActionRecord downloadEvent = LogDataStore.getInstance(context).getDownloadEvent(dataValues.packageName, "" + dataValues.versionCode);

			if (downloadEvent != null) {
				try {
					json.putOpt("event_number", eventNumber);
					json.putOpt("cloud_id", downloadEvent.cloudId);
					json.putOpt("uuid", downloadEvent.uuid);
					json.putOpt("real_link_url", "");
					json.putOpt("click_type", "2");
					json.putOpt("from_module", dataValues.fromModule);
					json.putOpt("push_id", dataValues.pushId);

					json.putOpt("airpush_type", dataValues.airpushType);
					json.putOpt("last_module", dataValues.lastModule);
					json.putOpt("upgrade_type", dataValues.upgradeType);
					json.putOpt("doc_id", dataValues.docId);

					// Accepts 0 through 100, like reportClickRes.
					if (pos >= 0 && pos <= 100) {
						json.putOpt("from_index", pos);
					}

					json.putOpt("req_type", "downloadAd");
				} catch (JSONException e) {
					// ignore
				}
				DeviceInfo.getInstance(context).appendDeviceInfo(json);
				CacheRecord rec = new CacheRecord();
				rec.contentType = "downloadAd";
				rec.content = json.toString();
				CacheManager.getInstance(context).sendOrCache(rec);
			}
		}

	}

	public static void reportMarketInstalled(Context context) {
		// Skipped once marketInstalledSending is set, or when the market flag is already set for this
		// market app id.
		if (enabled && !SettingsUtils.marketInstalledSending) {
			if (!SessionStore.isMarketFlagSet(context, SettingsUtils.getMarketAppId(context))) {
				// The flag is set before the record is built, so later calls in the same process
				// skip even while the async send is pending; nothing in this class clears it.
				SettingsUtils.marketInstalledSending = true;
				JSONObject json = new JSONObject();
				// No req_type is added, so the payload holds device information only and the event
				// is identified by contentType alone.
				DeviceInfo.getInstance(context).appendDeviceInfo(json);
				CacheRecord rec = new CacheRecord();
				rec.contentType = "marketInstalled";
				rec.content = json.toString();
				CacheManager.getInstance(context).sendOrCacheAsync(rec);
			}
		}
	}

	// 音乐下载成功
	public static void reportMusicDownloaded(Context context, String pkg, String versionCode) {

		if (enabled) {
			LogDataStore dbHelper = LogDataStore.getInstance(context);

			// The version code arrives already as a string here, unlike in reportDownloadSuccess.
			dbHelper.updateDownloadOver(pkg, versionCode, "1");
			ActionRecord downloadEvent = dbHelper.getDownloadEvent(pkg, versionCode);
			if (downloadEvent != null) {

				DebugLog.info("logtest", "musicDownloaded----------------" + downloadEvent.debugInfo);

				JSONObject json = new JSONObject();
				try {
					json.putOpt("event_number", downloadEvent.eventNumber);
					json.putOpt("from_module", downloadEvent.fromModule);
					// The stored row's packageName field supplies music_id.
					json.putOpt("music_id", downloadEvent.packageName);
					json.putOpt("last_module", downloadEvent.lastModule);

					json.putOpt("req_type", "downloadedMusic");
				} catch (JSONException e) {
					// ignore
				}
				DeviceInfo.getInstance(context).appendDeviceInfo(json);
				CacheRecord rec = new CacheRecord();
				rec.contentType = "downloadedMusic";
				rec.content = json.toString();
				CacheManager.getInstance(context).sendOrCache(rec);
			}
		}
	}

	// 搜索关键字
	public static void reportSearchKeyword(Context context, String fromModule, String keyword, String moduleCode) {

		if (enabled) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("from_module", fromModule);
				json.putOpt("keyword", keyword);
				json.putOpt("module_code", moduleCode);
				json.putOpt("req_type", "searchKeyword");

			} catch (JSONException e) {

			}

			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "searchKeyword";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}

	}

	/**
	 * 
	 * 功能：点击安装管家
	 */
	public static void reportClickInstallMust(Context context) {
		// Needs the "clickInstallMust" log flag as well as the enabled switch.
		if (enabled && hasLogFlag(context, "clickInstallMust")) {
			JSONObject json = new JSONObject();
			try {
				json.putOpt("req_type", "clickInstallMust");
			} catch (JSONException e) {

			}
			DeviceInfo.getInstance(context).appendDeviceInfo(json);
			CacheRecord rec = new CacheRecord();
			rec.contentType = "clickInstallMust";
			rec.content = json.toString();
			CacheManager.getInstance(context).sendOrCache(rec);
		}

	}

	/**
	 * 
	 * 功能：点击手机管家
	 */

	public static void reportClickMobileAssistant(Context context, String fromModule, String moduleCode) {
		// No enabled check; the click is queued on every call.
		JSONObject json = new JSONObject();
		try {
			json.putOpt("from_module", fromModule);
			json.putOpt("module_code", moduleCode);
			json.putOpt("req_type", "clickMobileAssistant");
		} catch (JSONException e) {

		}
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "clickMobileAssistant";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}

	/**
	 * 
	 * 功能：立即清理
	 */
	public static void reportImmediateCleanUp(Context context) {
		// No enabled check. req_type and contentType are both "immediatelyCleanUp".
		JSONObject json = new JSONObject();
		try {
			json.putOpt("req_type", "immediatelyCleanUp");
		} catch (JSONException e) {

		}
		DeviceInfo.getInstance(context).appendDeviceInfo(json);
		CacheRecord rec = new CacheRecord();
		rec.contentType = "immediatelyCleanUp";
		rec.content = json.toString();
		CacheManager.getInstance(context).sendOrCache(rec);
	}

	/**
	 * 日志开启时调用基础信息上报
	 */
	private static void uploadLogs(Context context) {
		// Runs BaseInfoReporter.reportFirstStart only while enabled. obtainSessionId calls this
		// after a session id is found or recovered.
		if (enabled) {
			BaseInfoReporter.reportFirstStart(context);
		}

	}

}
