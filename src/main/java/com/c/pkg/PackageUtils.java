/*
 * Static helpers over the Android package manager that look up installed packages and apk
 * archives, build comma-separated inventories of installed apps, and start install, uninstall and
 * launch flows. Size queries call the hidden getPackageSizeInfo through reflection, passing a
 * PackageSizeObserver or PackageSizeHandlerObserver that writes into the same AppInfo the caller
 * supplied. Most lookups return null, empty, false or 0 instead of throwing when the context or
 * name is missing or the package is not found.
 */
package com.c.pkg;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.c.model.AppInfo;
import com.c.storage.StorageUtils;
import com.c.text.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 软件安装包工具类
 * 
 */
public final class PackageUtils {

	/**
	 * 获取一个已安装的APP信息
	 */
	private static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName) {
		ApplicationInfo info = null;
		if (pm != null && !isEmptyValue(packageName)) {
			try {
				// GET_UNINSTALLED_PACKAGES also matches packages removed while keeping their data;
				// any lookup error leaves the result null.
				info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (Exception e) {
			}
		}
		return info;
	}

	/**
	 * 获取宿主应用apk路径
	 */
	public static String getSourceDir(Context context) {
		String sourceDir = null;
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			sourceDir = getApplicationInfo(pm, context.getPackageName()).sourceDir;
		}
		return sourceDir;
	}

	/**
	 * 获取一个已安装的APP的标签
	 */
	public static String getAppLabel(Context context, String packageName) {
		String applabel = null;
		if (context != null && !isEmptyValue(packageName)) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = getApplicationInfo(pm, packageName);
			if (info != null) {
				CharSequence label = pm.getApplicationLabel(info);
				if (label != null) {
					applabel = label.toString();
				}
			}
		}
		return applabel;
	}

	/**
	 * 卸载APP
	 */
	public static void uninstallPackage(Activity activity, String packageName) {
		Uri packageURI = Uri.fromParts("package", packageName, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
		// Request code 1000 identifies the uninstall result in the activity's onActivityResult.
		activity.startActivityForResult(intent, 1000);
	}

	/**
	 * 获取APK大小
	 */
	public static void fetchPackageSize(Context context, AppInfo ai) {
		if (context != null && ai != null) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageSizeObserver observer = new PackageSizeObserver(ai);
				Class<?> cLass = pm.getClass();
				// The method is looked up on the package manager's runtime class because it is
				// hidden from the public API; the observer fills ai.codeSize when the callback
				// arrives, which can be after this method returns.
				Method method = cLass.getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
				method.invoke(pm, ai.packageName, observer);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步获取APK大小
	 */
	public static void fetchPackageSizeAsync(Context context, AppInfo ai, Handler handler, Object token) {
		if (context != null && ai != null) {
			PackageManager pm = context.getPackageManager();
			try {
				// Same reflective call as fetchPackageSize, but the observer also posts the size
				// to handler with token as msg.obj, letting the receiver match replies when
				// several queries are in flight.
				PackageSizeHandlerObserver observer = new PackageSizeHandlerObserver(ai, token, handler);
				Class<?> cLass = pm.getClass();
				Method method = cLass.getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
				method.invoke(pm, ai.packageName, observer);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 校验安装包文件是否存在且能解析出包名
	 */
	public static boolean isArchiveValid(Context context, File archiveFile) {
		boolean valid = false;
		// Valid only if the file exists, parses to a non-blank package name, and still exists
		// after parsing; a null or an empty name from getArchivePackageName both count as invalid.
		if (archiveFile.exists()) {
			if (StorageUtils.isStorageAvailable()) {
				String pkgname = getArchivePackageName(context, archiveFile.getAbsolutePath());
				if (archiveFile.exists() && !StringUtils.isEmptyTrimmed(pkgname)) {
					valid = true;
				}
			} else {
				String pkgname = getArchivePackageName(context, archiveFile.getAbsolutePath());
				if (archiveFile.exists() && !StringUtils.isEmptyTrimmed(pkgname)) {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	/**
	 * check if package is with same version has installed.
	 */
	public static boolean isVersionInstalled(Context context, String packageName, String version) {
		boolean installed = false;
		if(context == null || isEmptyValue(packageName) || isEmptyValue(version)) {
			return installed;
		}
		
		PackageInfo info = null;
		try {
			PackageManager pm = context.getPackageManager();
			info = pm.getPackageInfo(packageName, 0);
			// The version is compared as text against the integer versionCode, so "12" matches 12
			// but "12.0" does not.
			if(info != null && version.equals(String.valueOf(info.versionCode))) {
				installed = true;
			}
		} catch (NameNotFoundException e) {
		}
		return installed;
	}

	/**
	 * 判断值是否为空
	 */
	private static boolean isEmptyValue(Object o) {
		// Only null or a value equal to the empty String counts as empty; a blank string such as "
		// " does not.
		return o == null || o.equals("");
	}

	/**
	 * 获取手机已安装APP的包名和版本号
	 */
	public static String getInstalledPackagesInfo(Context context) {
		if (context == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> listPackageinfo = pm.getInstalledPackages(0);

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (PackageInfo info : listPackageinfo) {
			if (!first) {
				sb.append(",");
			}
			// Each entry is package|versionCode|signatureHash|number, joined by commas; a missing
			// hash or number leaves its slot empty, e.g. "com.x|3||".
			sb.append(info.packageName).append("|").append(info.versionCode);
			String signatureHash = SignatureUtils.getSignatureHash(context, info.packageName);
			sb.append("|");
			if (StringUtils.isNotBlank(signatureHash)) {
				sb.append(signatureHash);
			}
			// hashToNumber returns null for a null or short hash, which isNotBlank then skips.
			String number = SignatureUtils.hashToNumber(signatureHash);
			sb.append("|");
			if (StringUtils.isNotBlank(number)) {
				sb.append(number);
			}
			first = false;
		}
		return sb.toString();
	}

	public static String getVersionName(Context mContext, String pkgName) {
		String currentVersion = "";// 当前版本名
		if (mContext != null) {
			final PackageManager pack = mContext.getPackageManager();
			try {
				String pkg = pkgName;
				// A null name falls back to the host package; an unknown package gives "", while a
				// found one may still return a null versionName.
				if (pkg == null) {
					pkg = mContext.getPackageName();
				}
				PackageInfo packageInfo = pack.getPackageInfo(pkg, 0);

				currentVersion = packageInfo.versionName;
			} catch (NameNotFoundException e) {
			}
		}
		return currentVersion;
	}

	public static int getVersionCode(Context mContext, String pkgName) {
		int vc = 0;
		// Blank names and unknown packages both return 0.
		if (mContext == null || StringUtils.isBlank(pkgName)) {
			return vc;
		}
		final PackageManager pack = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = pack.getPackageInfo(pkgName, 0);
			vc = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
		}
		return vc;
	}

	/**
	 * 获取手机 安装的应用程序信息
	 */
	public static String[] getInstalledAppsInfo(Context context) {
		String[] arrResult = new String[2];
		StringBuffer labels = new StringBuffer();
		StringBuffer packages = new StringBuffer();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packinfos = pm.getInstalledPackages(0);
		PackageInfo mypkgInfo;
		for (int i = 0; i < packinfos.size(); i++) {
			mypkgInfo = packinfos.get(i);
			// Entries without applicationInfo are skipped in both buffers, so the n-th label
			// matches the n-th package; every label ends with "|", while packages are comma-joined
			// as name|versionCode.
			if (mypkgInfo.applicationInfo != null) {
				labels.append(mypkgInfo.applicationInfo.loadLabel(pm)).append("|");
				// An empty buffer marks the first entry, so no leading comma is written.
				if (packages.length() > 0) {
					packages.append(",").append(mypkgInfo.packageName).append("|").append(mypkgInfo.versionCode);
				} else {
					packages.append(mypkgInfo.packageName).append("|").append(mypkgInfo.versionCode);
				}
			}
		}
		arrResult[0] = labels.toString();
		arrResult[1] = packages.toString();
		return arrResult;
	}

	/**
	 * 根据APk路径，获取包的名字
	 */
	public static String getArchivePackageName(Context context, String apkPath) {
		String packageName = null;
		if (context != null && !isEmptyValue(apkPath)) {
			// Returns null when the context or path is missing and "" when the archive cannot be
			// parsed, letting callers tell the two apart.
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				packageName = info.packageName;
			} else {
				packageName = "";
			}
		}
		return packageName;
	}

	/**
	 * 根据APk路径，获取包的versionCode
	 */
	public static int getArchiveVersionCode(Context context, String apkPath) {
		// 0 stands for a missing context or path or an unparseable archive.
		int versionCode = 0;
		if (context != null && !isEmptyValue(apkPath)) {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				versionCode = info.versionCode;
			}
		}
		return versionCode;
	}

	/**
	 * 判断某个应用是否已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean installed = false;
		PackageInfo info = null;
		if (context != null && !isEmptyValue(packageName)) {
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
				if (info != null) {
					installed = true;
				}
			} catch (NameNotFoundException e) {
			}
		}
		return installed;
	}

	/**
	 * 启动某个应用
	 */
	public static void launchApp(Context context, String pkgName) {
		if (context != null && !isEmptyValue(pkgName)) {
			try {
				PackageManager pm = context.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Scans launcher activities for the first one belonging to pkgName, which decides
				// the path taken below.
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				String activityName = "";
				for (ResolveInfo info : list) {
					ActivityInfo ai = info.activityInfo;
					if (ai.packageName.equals(pkgName)) {
						activityName = ai.name;
						break;
					}
				}
				if (!"".equals(activityName)) {
					Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
					// The package's own launch intent is preferred; the explicit component found
					// above is used only when none is returned.
					if (appIntent == null) {
						Intent i = new Intent();
						i.setComponent(new ComponentName(pkgName, activityName));
						// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appIntent);
					}
				} else {
					// With no launcher activity found, the launch intent is used directly; any
					// exception here or above is caught and a toast is shown instead.
					Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(appIntent);
				}
			} catch (Exception e) {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 判断某个APP是否在前台运行
	 */
	public static boolean isAppInForeground(Context context, String pkgName) {
		boolean foreground = false;
		if(context != null && !isEmptyValue(pkgName)) {
			// Without GET_TASKS the check returns false at once instead of querying running tasks.
			if(context.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS) != PackageManager.PERMISSION_GRANTED) {
				return foreground;
			}
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asking for one task returns the top task, whose top activity's package is compared
			// with pkgName.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if(taskInfo.size() > 0) {
				String packageName = taskInfo.get(0).topActivity.getPackageName();
				foreground = pkgName.equals(packageName) ? true : false;
			}
		}
        return foreground;
	}
	
	private static String packageScheme = "package";

	/**
	 * 安装APK
	 */
	public static void installApk(Context context, String apkPath) {
		if (context != null && !isEmptyValue(apkPath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The apk is passed as a file URI with the package-archive MIME type so the system
			// installer handles it; NEW_TASK allows starting from a non-Activity context.
			Uri data = Uri.fromFile(new File(apkPath));
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * 根据apk路径获取apk对应的应用信息
	 */
	public static AppInfo getArchiveAppInfo(Context context, String apkPath) {
		if (context == null || isEmptyValue(apkPath)) {
			return null;
		}
		AppInfo appinfo = null;
		PackageInfo packageInfo = null;
		PackageManager pm = null;
		ApplicationInfo applicationInfo = null;
		// An exception after the AppInfo is created returns it partly filled; a parse failure
		// before that returns null.
		try {
			pm = context.getPackageManager();
			packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				return appinfo;
			}
			applicationInfo = packageInfo.applicationInfo;
			// Both source paths are pointed at the apk so that loadIcon and getApplicationLabel
			// read resources from the archive file.
			applicationInfo.sourceDir = apkPath;
			applicationInfo.publicSourceDir = apkPath;
			appinfo = new AppInfo();
			appinfo.packageName = packageInfo.packageName;
			appinfo.sourceDir = apkPath;
			// File.length gives the archive size in bytes, or 0 if the file is missing.
			appinfo.archiveSize = (new File(apkPath)).length();
			appinfo.versionCode = packageInfo.versionCode;
			appinfo.versionName = packageInfo.versionName;
			appinfo.icon = applicationInfo.loadIcon(pm);
			appinfo.label = pm.getApplicationLabel(applicationInfo).toString();
		} catch (Exception e) {
		}
		return appinfo;
	}

}
