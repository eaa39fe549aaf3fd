/*
 * Receives the package manager's size callback and stores the code size into the shared AppInfo.
 * On success it posts a message carrying the caller's token to a Handler, so the result reaches
 * that Handler's thread. Failed or zero-size results set codeSize to -1 and post nothing, so the
 * receiver must not wait for a message then.
 */
package com.c.pkg;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.c.model.AppInfo;

/**
 * 异步获取安装包的大小
 * 
 */

final class PackageSizeHandlerObserver extends IPackageStatsObserver.Stub {

	private AppInfo appInfo;
	private Object token; // 用于消息匹配
	private Handler handler;

	/**
	 * 构造函数。结果写入应用信息，并通过handler发送消息
	 */

	PackageSizeHandlerObserver(AppInfo ai, Object token, Handler handler) {
		super();
		this.appInfo = ai;
		this.token = token;
		this.handler = handler;
	}

	@Override
	public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// 当asynchronous调用完成时返回的调用。@param pStats 此数据项包含实际的统计数据
		// @param succeeded true表示成功获取统计信息，否则为false
		if (succeeded) {
			// 获取成功
			if (pStats != null && pStats.codeSize != 0) {
				appInfo.codeSize = pStats.codeSize;
				Message msg = new Message();
				msg.obj = token;
				final Bundle data = new Bundle();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// On API 14 and above the bundle size adds external code, e.g. 1000 + 200
					// gives 1200, while appInfo.codeSize keeps 1000.
					data.putLong("apksize", pStats.codeSize + pStats.externalCodeSize);
				} else {
					data.putLong("apksize", pStats.codeSize);
				}
				msg.setData(data);
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				// 安装包大小数据异常
				appInfo.codeSize = -1;
			}
		} else {
			// 大小数据不能获取到
			appInfo.codeSize = -1;
		}
	}
}
