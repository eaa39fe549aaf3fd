package com.galmeza.util;

import android.content.Context;

import com.galmeza.download.DownloadManager;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.provider.DownloadDao;

import java.io.File;

/**
 * State of one app version for the download lists: 6 installed, 4 queued or downloading, 1
 * downloaded with its file, 5 downloaded but its file is gone, 3 started and stopped, 0 unknown.
 * 7 (a silent install under way, to the lists) is never returned here.
 */
public final class AppInstallStatus {

	private AppInstallStatus() {
	}

	public static int getStatus(Context context, String packageName, int versionCode) {
		if (AppUtils.isVersionInstalled(context, packageName, versionCode)) {
			return 6;
		}
		if (DownloadManager.getInstance(context).getTask(packageName + versionCode) != null) {
			return 4;
		}
		AppDownloadInfo info = DownloadDao.getInstance(context).findByPackage(packageName, versionCode);
		if (info == null) {
			return 0;
		}
		if (info.progress == 100) {
			return new File(info.filePath).exists() ? 1 : 5;
		}
		return 3;
	}
}
