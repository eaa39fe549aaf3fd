/*
 * Reads the first signing certificate of an installed package, digests it into a 32-character
 * lowercase hex string, and can fold part of that string into a decimal number.
 * getInstalledPackagesInfo uses both results. The result is null when the package is not found, it
 * has no signature, or digesting fails.
 */
package com.c.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.c.text.StringUtils;

import java.security.MessageDigest;

/**
 * 获取应用签名信息工具类
 * 
 */
public final class SignatureUtils {

	/**
	 * 获取应用签名的的哈希值
	 */
	public static String getSignatureHash(Context context, String packageName) {
		String hexDigest = null;
		byte[] signature = getSignatureBytes(context, packageName);
		if (signature != null) {
			hexDigest = toHexDigest(signature);
		}
		return hexDigest;
	}
	
	/**
	 * 将签名的哈希值转换为数字
	 */
	public static String hashToNumber(String hashedSignatureInfo) {
		String number = null;
		if (!StringUtils.isBlank(hashedSignatureInfo) && hashedSignatureInfo.length() >= 32) {
			// Characters 8 to 23 are split into two 8-digit hex values whose sum is masked to 32
			// bits, e.g. "00000001ffffffff" gives 1 + 4294967295 = 4294967296, masked to 0.
			final String value = hashedSignatureInfo.substring(8, 24);
			long one = 0;
			long two = 0;
			for (int i = 0; i < 8; i++) {
				one = one * 16 + Integer.parseInt(value.substring(i, i + 1), 16);
			}
			for (int i = 8; i < value.length(); i++) {
				two = two * 16 + Integer.parseInt(value.substring(i, i + 1), 16);
			}
			number = String.valueOf(((one + two) & 4294967295L));
		}
		return number;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取指定byte[]的哈希值（十六进制字符串）
	 */
	private static String toHexDigest(byte[] data) {
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(data);
			final byte[] digest = messageDigest.digest();
			final char[] buffer = new char[32];
			// Only the first 16 digest bytes are written, two chars each. k is a sign-extended
			// byte, so 0xAB arrives as -85, yet masking each nibble still yields "a" and "b". A
			// shorter digest throws, and the method returns null.
			for (int i = 0, j = 0; i < 16; i++) {
				final int k = digest[i];
				buffer[j++] = HEX_DIGITS[k >>> 4 & 0xF];
				buffer[j++] = HEX_DIGITS[k & 0xF];
			}
			return new String(buffer);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 取应用的签名字节数组
	 */
	private static byte[] getSignatureBytes(Context context, String packageName) {
		byte[] signature = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (pi.signatures.length != 0) {
				signature = pi.signatures[0].toByteArray();
			}
		} catch (NameNotFoundException e) {
		}
		return signature;
	}

}
