/*
 * Checks that AppLogger writes to a dated file under plogs only when the marker file wb.l is at
 * the external storage root. Short lines are held in memory. A line large enough to pass the
 * buffer limit writes everything out.
 */
package com.galmeza.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

	@After
	public void tearDown() {
		// Clearing the context and flags keeps later tests from logging to a file.
		AppLogger.appContext = null;
		AppLogger.resetLogFlags();
	}

	@Test
	public void withTheMarkerFileLinesAreBufferedThenFlushedToADatedFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		assertTrue(root.isDirectory() || root.mkdirs());
		assertTrue(new File(root, "wb.l").createNewFile());
		AppLogger.appContext = RuntimeEnvironment.getApplication();
		// The flags are reset after the marker exists, so the logger checks for it again.
		AppLogger.resetLogFlags();

		File log = new File(root, "plogs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		AppLogger.logInfo("t", "first line");
		Thread.sleep(100);
		// After 100 ms, one short line is still not on disk.
		assertTrue("a short buffer is kept in memory", !log.exists());

		// A 2100-character message pushes the buffer over its limit and triggers the write.
		char[] filler = new char[2100];
		Arrays.fill(filler, 'x');
		AppLogger.logError("t", new String(filler));
		long deadline = System.currentTimeMillis() + 5000;
		String text = "";
		// The write may finish on another thread, so the file is polled for up to 5 seconds.
		while (!text.contains("xxxx") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		}
		// Lines read level|class|method|...|message and end in a newline. The info line is written
		// before the error line.
		assertTrue(text, text.startsWith("I|") && text.contains("AppLoggerTest|withTheMarker") && text.contains("|first line\nE|"));
	}
}
