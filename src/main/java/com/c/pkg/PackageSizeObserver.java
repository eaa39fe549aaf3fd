/*
 * Size callback that only writes the reported code size into the given AppInfo, or -1 when the
 * query fails or reports zero; the caller learns the result only by reading codeSize later.
 */
package com.c.pkg;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.c.model.AppInfo;

/**
 * 获取安装包的大小
 * 
 */
final class PackageSizeObserver extends IPackageStatsObserver.Stub {

	private AppInfo appInfo;

	/**
	 * 构造函数。参数为需要写入安装包大小的应用信息
	 */
	PackageSizeObserver(AppInfo ai) {
		super();
		this.appInfo = ai;
	}

	@Override
	public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		// 当asynchronous调用完成时返回的调用。@param pStats 此数据项包含实际的统计数据
		// @param succeeded true表示成功获取统计信息，否则为false
		if (succeeded) {
			// 获取成功
			if (pStats != null && pStats.codeSize != 0) {
				this.appInfo.codeSize = pStats.codeSize;
			} else {
				// 安装包大小数据异常
				this.appInfo.codeSize = -1;
			}
		} else {
			// 大小数据不能获取到
			this.appInfo.codeSize = -1;
		}
	}
}
