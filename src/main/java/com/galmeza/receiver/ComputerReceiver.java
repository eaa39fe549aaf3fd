package com.galmeza.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvanix.cache.EventReporter;
import com.evvanix.report.BaseInfoReporter;
import com.galmeza.activity.CloudActivity;
import com.galmeza.activity.HoldActivity;
import com.galmeza.activity.LookoutActivity;
import com.galmeza.model.AirPush;
import com.galmeza.push.ActionConstants;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.galmeza.util.EvvaNixBridge;

/**
 * Reports installed and removed packages and has the download buttons drawn again; also takes a
 * push to its destination.
 */
public final class ComputerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri data = intent.getData();
		String packageName = data == null ? null : data.getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			BaseInfoReporter.reportAppInstallOrRemove(context, packageName, true);
			EventReporter.reportInstalled(context, packageName, AppUtils.getVersionCode(context, packageName));
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			BaseInfoReporter.reportAppInstallOrRemove(context, packageName, false);
		} else {
			return;
		}
		context.sendBroadcast(new Intent(ActionConstants.refreshStateAction));
	}

	/**
	 * Opens the destination that the push's own fields name: its action (with its URI) first, then
	 * its web page (LookoutActivity), then its resource detail (HoldActivity), else its resource
	 * list (CloudActivity). The opening is reported as the push's activation.
	 */
	public static void openPushDestApp(Context context, AirPush push) {
		Intent intent;
		if (!TextUtils.isEmpty(push.destAction)) {
			intent = new Intent(push.destAction);
			if (!TextUtils.isEmpty(push.destUri)) {
				intent.setData(Uri.parse(push.destUri));
			}
		} else if (!TextUtils.isEmpty(push.pushUrl)) {
			intent = new Intent(context, LookoutActivity.class);
			intent.putExtra(LookoutActivity.urlExtra, push.pushUrl);
		} else if (!TextUtils.isEmpty(push.resId)) {
			intent = new Intent(context, HoldActivity.class);
			intent.putExtra(HoldActivity.pushKey, push);
			intent.putExtra(HoldActivity.resourceIdKey, push.resId);
		} else {
			intent = new Intent(context, CloudActivity.class);
			intent.putExtra(CloudActivity.pushExtra, push);
		}
		// FLAG_ACTIVITY_NEW_TASK: the context may be no activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			EvvaNixBridge.reportLog(context, push, push.pushType, false);
		} catch (ActivityNotFoundException e) {
			AppLogger.logWarn("ComputerReceiver:openPushDestApp", e.getMessage());
		}
	}
}
