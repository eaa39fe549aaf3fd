/*
 * Looks up resource ids by name at run time through Resources.getIdentifier, using the package
 * name and resources taken from the first context passed to getInstance. Each public getter fixes
 * the resource type, and getIdentifier returns 0 when no resource matches the name.
 */
package com.galmeza.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource identifier wrapper singleton class.
 * 
 *
 */
public final class ResourceIds {
	
	private static ResourceIds instance = null;
	
	private String packageName;
	private Resources resources;
	
	private ResourceIds(Context context) {
		packageName = context.getPackageName();
		resources = context.getResources();
	}
	
	private int getResourceId(String defType, String resId) {
		return resources.getIdentifier(resId, defType, packageName);
	}

	/**
	 * Created lazily without synchronization, so any later context that is passed in is ignored.
	 */
	public static ResourceIds getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceIds(context);
		}
		return instance;
	}
	
	public final int getDrawableId(String resId) {
		return getResourceId("drawable", resId);
	}
	
	public final int getViewId(String resId) {
		return getResourceId("id", resId);
	}
	
	public final int getLayoutId(String resId) {
		return getResourceId("layout", resId);
	}
	
	public final int getStringId(String resId) {
		return getResourceId("string", resId);
	}

	public final int getColorId(String resId) {
		return getResourceId("color", resId);
	}

	public final int getArrayId(String resId) {
		return getResourceId("array", resId);
	}

	public final int getStyleId(String resId) {
		return getResourceId("style", resId);
	}
	
}
