/*
 * Converts push log-type strings into reporting codes and forwards activation events for an
 * AirPush to EventReporter. mapLogType maps "1" to "5" onto ConstantCodes values, passes "6" and
 * "7" through unchanged and returns null for anything else. reportLog needs a non-null airPush,
 * and afterClose chooses the close-event variant.
 */
package com.galmeza.util;

import android.content.Context;

import com.evvanix.config.ConstantCodes;
import com.evvanix.cache.EventReporter;
import com.galmeza.model.AirPush;

/**
 * Bridges calls to evvaNix.
 * 
 *
 */
public final class EvvaNixBridge {
	
	public static String mapLogType(String logType) {
		if ("1".equals(logType)) {
			return ConstantCodes.codeOne;
		} else if ("2".equals(logType)) {
			return ConstantCodes.codeTwo;
		} else if ("3".equals(logType)) {
			return ConstantCodes.codeThree;
		} else if ("4".equals(logType)) {
			return ConstantCodes.codeFour;
		} else if ("5".equals(logType)) {
			return ConstantCodes.codeFive;
		} else if ("6".equals(logType)) {
			return "6";
		} else if ("7".equals(logType)) {
			return "7";
		} else {
			return null;
		}
	}

	public static void reportLog(Context ctx, AirPush airPush, String logType, boolean afterClose) {
		if (afterClose) {
			EventReporter.reportActiveAppClose(ctx, airPush.pushId, logType, airPush.activeType);
		} else {
			EventReporter.reportActiveApp(ctx, airPush.pushId, logType, airPush.activeType);
		}
	}

}
