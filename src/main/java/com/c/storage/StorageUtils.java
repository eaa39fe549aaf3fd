/*
 * Static helpers over external storage: a mounted-state test, paths of folders at its root, a
 * chunked copy from one file to another, and a stack-trace formatter. Nothing here creates
 * folders, so callers such as OldLogDbReader check that a file exists before using it.
 */
package com.c.storage;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * External storage helper.
 */
public final class StorageUtils {

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
	 * unavailable.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder of that name at the top of external storage; it is not created here.
	 */
	public static File getDirectory(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/**
	 * Copies in 8 KB chunks and returns false on any exception, which can leave dst partly
	 * written. An existing dst is overwritten, because the output stream is not opened in append
	 * mode.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// Either stream may still be null when opening failed, hence the checks.
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public static String getStackTraceString(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
