package com.evvanix.report;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evvanix.cache.CacheManager;
import com.evvanix.settings.SettingsUtils;
import com.evvanix.database.CacheRecord;
import com.evvanix.net.DeviceInfo;
import com.prefs.ReportPrefs;
import com.c.pkg.PackageUtils;
import com.sysinfo.hardware.HardwareInfo;
import com.task.DebugLog;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集基本信息
 * 包括首次启动，应用安装或卸载，系统语言
 */
public final class BaseInfoReporter {

	/**
	 * These counters only feed debug logs. requestCount counts calls, and responseCount counts
	 * calls that build a report.
	 */
	private static int requestCount;
	private static int responseCount;

	/**
	 * 报告第一次安装信息
	 * 
	 * @param context
	 */
	public static void reportFirstStart(Context context) {

		String marketAppID = SettingsUtils.getMarketAppId(context);

		requestCount++;

		DebugLog.log("firstStartApp", "firstStartApp－－－－reqCount－－"
				+ requestCount);
		// 如果有缓存，说明上报过；如果别人在发，我就不发了
		if (ReportPrefs.hasFirstStartRecord(context, marketAppID) || SettingsUtils.firstStartSending) {
			DebugLog.log("firstStartApp",
					"had upload base info or sending... return- market first start");
		} else {
			// 检查内部标志，看看存没存在，不是本人上报的家伙？
			if (SettingsUtils.checkInitFlag(context)) {
				// 一旦发现这东西存在，由于刚才已经查完了本地缓存了，而缓存并有没记录……那就赶紧缓存
				ReportPrefs.saveFirstStartRecord(context, marketAppID);
				DebugLog.log("firstStartApp",
						"2.0 Had first Start...return- market first start");
			} else {
				responseCount++;
				DebugLog.log("firstStartApp", "firstStartApp－－－－resCount－－"
						+ responseCount);
				// 注册一下使用标志，你们不要来影响我～～
				SettingsUtils.firstStartSending = true;

				JSONObject packet = new JSONObject();

				try {
					// 获取市场信息
					String marketInstallPath = PackageUtils
							.getSourceDir(context);
					String marketPackageName = context.getPackageName();

					// 获取所有已安装的程序的名称和简要信息
					String[] appsInfo = PackageUtils
							.getInstalledAppsInfo(context);
					String appsNameVersion = null;
					String appsPackagenameVersion = null;
					// Both strings stay null unless at least two entries come back. JSONObject.put
					// with a null value leaves the key out.
					if (appsInfo != null && appsInfo.length >= 2) {
						appsNameVersion = appsInfo[0];
						appsPackagenameVersion = appsInfo[1];
					}

					// 封装数据为一个包
					packet.put("market_install_path", marketInstallPath);
					packet.put("market_package_name", marketPackageName);
					packet.put("apps_name_version", appsNameVersion);

					packet.put("apps_packagename_version",
							appsPackagenameVersion);
					packet.put("req_type", "firstStart");

					// 获取硬件信息
					String[] deviceCPUInfo = HardwareInfo.getCpuInfo();
					String kernelVersion = HardwareInfo.getKernelVersion();

					// A non-null CPU info array is read at indexes 0 and 1, so it must have at
					// least two entries.
					if (deviceCPUInfo != null) {
						packet.put("cpu_type", deviceCPUInfo[0]);
						packet.put("cpu_firm", deviceCPUInfo[1]);
					}

					packet.put("kernel_version", kernelVersion);
					packet.put("mobile_ram", HardwareInfo.getRamSize());
					// ROM size is the block size times the block count of the system partition,
					// computed as long. For example, 4096 × 262144 = 1073741824 bytes.
					File root = Environment.getRootDirectory();
					StatFs sf = new StatFs(root.getPath());
					long blockSize = sf.getBlockSize();
					long blockCount = sf.getBlockCount();
					packet.put("mobile_rom", blockSize * blockCount);
				} catch (JSONException e) {
					// After a JSON error the flag is cleared, but the record is still built and
					// queued from whatever was put so far.
					SettingsUtils.firstStartSending = false;
				}

				DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
				deviceInfo.appendDeviceInfo(packet);

				// 组织发送的记录
				CacheRecord firstRecord = new CacheRecord();
				firstRecord.contentType = "firstStart";
				firstRecord.content = packet.toString();
				// 发送或者缓存是一样的
				CacheManager.getInstance(context)
						.sendOrCacheAsync(firstRecord);

				// 现在来看看我的语言
				reportSysLanguage(context);
			}

		}
	}
	
	/**
	 * 报告app安装或删除信息
	 * 
	 * @param context
	 * @param packageName
	 * @param isInstall
	 *            是否安装，true是安装，false为卸载
	 */
	public static void reportAppInstallOrRemove(Context context,
			String packageName, boolean isInstall) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("package_name", packageName);
			// The install state is sent as the string "1" or "0", not as a boolean.
			jo.put("is_install", isInstall ? "1" : "0");
			jo.put("req_type", "appInstallOrRemove");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		deviceInfo.appendDeviceInfo(jo);

		// 组织发送的记录
		CacheRecord record = new CacheRecord();
		record.contentType = "appInstallOrRemove";
		record.content = jo.toString();
		// 发送或者缓存是一样的
		CacheManager.getInstance(context).sendOrCache(record);
	}

	/**
	 * 报告系统语言
	 * 
	 * @param context
	 */
	public static void reportSysLanguage(Context context) {
		JSONObject packet = new JSONObject();
		// 获取终端当前语言信息，并进行相应的更新
		// 对国家的统计，只统计主要的
		try {
			// "5" is the default for any country other than CN, TW and US. Only the country part
			// of the locale counts, not the language.
			String syslanguage = "5";
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();
			if ("CN".equals(country)) {
				syslanguage = "2";
			} else if ("TW".equals(country)) {
				syslanguage = "3";
			} else if ("US".equals(country)) {
				syslanguage = "4";
			}
			packet.put("sys_language", syslanguage);
			packet.put("req_type", "sysLanguage");
		} catch (JSONException e) {
		}
		DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
		deviceInfo.appendDeviceInfo(packet);

		// 组织发送的记录
		CacheRecord langRecord = new CacheRecord();
		langRecord.contentType = "sysLanguage";
		langRecord.content = packet.toString();
		CacheManager.getInstance(context).sendOrCache(langRecord);

	}
}
