/*
 * Static string checks and transforms: blank and empty tests, null-tolerant equality, suffix
 * removal and URL query lookup. Class initialisation also probes through reflection for two text
 * normalizer APIs and records in static flags whether each was found. Static fields and blocks run
 * top to bottom, so their order matters.
 */
package com.c.text;

import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 字符串操作工具方法
 */
public final class StringUtils {
	private static final Pattern DIACRITICS_PATTERN;
	
	public static String removeSuffix(final String original, final String ending) {
		// Strips ending once when present, e.g. ("file.txt", ".txt") gives "file"; a null or empty
		// argument returns original unchanged.
		return (!isEmptySequence(original) && !isEmptySequence(ending) && original.endsWith(ending)) ? original
				.substring(0, original.length() - ending.length()) : original;
	}
	private static String[] EMPTY_STRINGS = new String[0];
	/**
	 * 判断字符串是否为空，或者是全空格字符串
	 */
	public static boolean isBlank(final CharSequence cs) {
		if (null == cs) {
			return true;
		}
		final int length = cs.length();
		if (0 == length)
			return true;
		for (int i = 0; i < length; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	private static final Pattern EMPTY_PATTERN = Pattern.compile("");

	public static boolean contentEquals(final CharSequence cs1, final CharSequence cs2) {
		// Two nulls are equal; otherwise cs1.equals decides, so a String and a StringBuilder with
		// the same characters are not equal.
		return cs1 == null ? cs2 == null : cs1.equals(cs2);
	}

	/**
	 * 判断字符串是否为空或者全空字符
	 */
	public static boolean isEmptyTrimmed(final String input) {
		// trim only drops characters up to U+0020, so a string of em spaces counts as blank for
		// isBlank but not here.
		return null == input || "".equals(input.trim());
	}

	/**
	 * get parameter
	 */
	public static String getQueryParameter(final String url, final String param) {
		if (url != null && !TextUtils.isEmpty(url)) {
			return Uri.parse(url).getQueryParameter(param);
		}
		return null;
	}

	/**
	 * 判断字符串是否不为空，且不是全空格字符串
	 */
	public static boolean isNotBlank(final CharSequence str) {
		return !isBlank(str);
	}

	/**
	 * 判断字符序列是否为null或长度为0
	 */
	private static boolean isEmptySequence(final CharSequence sequence) {
		return sequence == null || sequence.length() == 0;
	}

	/**
	 * This initializer runs before the static block that follows; placed after it, it would reset
	 * the flag the block sets.
	 */
	private static boolean normalizerAvailable = false;
	private static Method decomposeMethod = null;
	static {
		DIACRITICS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

		// 检测 sun.text.Normalizer 是否可用
		try {
			decomposeMethod = Thread.currentThread()
					.getContextClassLoader()
					.loadClass("sun.text.Normalizer")
					.getMethod("decompose", new Class[] { String.class,
							Boolean.TYPE, Integer.TYPE });
			normalizerAvailable = true;
		} catch (ClassNotFoundException e) {
			normalizerAvailable = false;
		} catch (NoSuchMethodException e) {
			normalizerAvailable = false;
		}
	}


	private static boolean normalizerJdkAvailable = false;
	private static Method normalizeMethod = null;
	private static Object normalizerForm = null;
	static {
		// 检测 java.text.Normalizer 是否可用
		try {
			Class normalizerFormClass = Thread.currentThread()
					.getContextClassLoader()
					.loadClass("java.text.Normalizer$Form");
			normalizerForm = normalizerFormClass.getField("").get(null);
			normalizeMethod = Thread
					.currentThread()
					.getContextClassLoader()
					.loadClass("java.text.Normalizer")
					.getMethod("normalize",
							new Class[] { CharSequence.class,
									normalizerFormClass });
			normalizerJdkAvailable = true;
		} catch (ClassNotFoundException e) {
			normalizerJdkAvailable = false;
		} catch (NoSuchFieldException e) {
			normalizerJdkAvailable = false;
		} catch (IllegalAccessException e) {
			normalizerJdkAvailable = false;
		} catch (NoSuchMethodException e) {
			normalizerJdkAvailable = false;
		}
	}

	/**
	 * Reads DIACRITICS_PATTERN after the first static block has set it; moved above that block it
	 * would be null.
	 */
	private static final Pattern combiningPattern = DIACRITICS_PATTERN;

}
