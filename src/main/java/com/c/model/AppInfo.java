/*
 * Holds one application's details, filled from the package manager or from an apk archive.
 * Instances compare by package name, version code and apk path, and equal entries also hash alike.
 */
package com.c.model;

import android.graphics.drawable.Drawable;

import com.c.text.StringUtils;

/**
 * 应用信息类，方便获取一个应用的相关信息。覆盖了equals和hashCode方法
 */
public final class AppInfo {
	public String label; // 应用名称
	public String packageName; // 包名
	public String sourceDir; // 应用apk路径
	public Drawable icon; // 应用图标
	public long archiveSize; // 安装包大小，单位byte
	public int versionCode; // 版本号
	public String versionName; // 版本名称
	public String tag;
	public long codeSize;

	/**
	 * Joins package name and version code as text, e.g. "com.x" and 5 give "com.x5"; a null name
	 * gives "null5".
	 */
	private String key() {
		return this.packageName + this.versionCode;
	}

	@Override
	public final boolean equals(Object obj) {
		AppInfo ai = (obj instanceof AppInfo) ? (AppInfo) obj : null;
		return (ai != null
				&& StringUtils.contentEquals(ai.key(), this.key())
				&& StringUtils.contentEquals(this.sourceDir, ai.sourceDir));
	}

	@Override
	public final int hashCode() {
		if (StringUtils.isBlank(this.key())) {
			return super.hashCode();
		} else {
			String s = key() + ((sourceDir != null) ? sourceDir : "");
			return s.hashCode();
		}
	}
}
