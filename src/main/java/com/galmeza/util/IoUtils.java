package com.galmeza.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public final class IoUtils {

	private IoUtils() {
	}

	// Closes the stream if there is one, ignoring any error
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
