/*
 * Routes log messages to logcat and to an in-memory text buffer that is appended to a per-day file
 * on external storage. resetLogFlags sets every flag at once from whether a marker file exists.
 * Until it runs, all flags are false and logError, logInfo and logWarn do nothing. File output
 * also needs appContext to be non-null: appendToBuffer starts a FlushTask thread once the buffer
 * reaches maxBufferSize, and flushBuffer, synchronized on the class, drains the buffer into the
 * file.
 */
package com.galmeza.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppLogger {
	
	private static boolean warnLogcat = false;
	private static boolean infoLogcat = false;
	private static boolean errorLogcat = false;
	private static boolean fileLogging = false;
	
	/**
	 * Size in characters that the buffer must reach before a flush is attempted; a shorter buffer
	 * stays in memory.
	 */
	private static int maxBufferSize = 2048;
	
	/**
	 * A StringBuffer, so appends from several logging threads are synchronized per call.
	 */
	private static StringBuffer logBuffer = new StringBuffer();
	
	/**
	 * In this class it is only checked for null; while it stays null, nothing is ever written to a
	 * file.
	 */
	public static Context appContext = null;
	
	/**
	 * Example: a start time taken 1500 ms earlier gives 1.5f.
	 */
	public static float elapsedSeconds(long startMillis) {
		return (System.currentTimeMillis() - startMillis) / 1000.0f;
	}
	
	/**
	 * Returns null when date is null or formatting throws; a new formatter is built on every call.
	 */
	private static String formatDate(Date date, String pattern) {
		String ret = null;
		if(date != null){
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				ret = sdf.format(date);
			} catch(Exception ignore) {
					
			}
		}
		return ret;
	}
	
	public static void resetLogFlags() {
		errorLogcat = false;
		infoLogcat = false;
		warnLogcat = false;
		fileLogging = false;
		// a marker file on external storage turns on all logging
		File f = new File(Environment.getExternalStorageDirectory(), "wb.l");
		if(f.exists()) {
			errorLogcat = true;
			infoLogcat = true;
			warnLogcat = true;
			fileLogging = true;
		}
	}

	public static void logError(String tag, String message) {
		if(fileLogging) {
			appendToBuffer("E", message);
		}
		if(errorLogcat) {
			Log.e(tag, message);
		}
	}

	public static void logInfo(String tag, String message) {
		if(fileLogging) {
			appendToBuffer("I", message);
		}
		if(infoLogcat) {
			Log.i(tag, message);
		}
	}
	
	static synchronized void flushBuffer() {
		// The threshold is checked again because several FlushTask threads can queue up, and only
		// the first one finds a full buffer.
		if(logBuffer.length() >= maxBufferSize && appContext != null) {
			String state = Environment.getExternalStorageState();
			if(state.equals(Environment.MEDIA_MOUNTED)){
				// One file per calendar day, named from the date pattern plus ".log", so all
				// flushes on the same day go to the same file.
				String dt = formatDate(new Date(), "yyyy-MM-dd");
				String fileName = dt + ".log";
				File dir = new File(Environment.getExternalStorageDirectory(), "/plogs/");
				File file = new File(dir, fileName);
				if(dir.exists() || dir.mkdirs()) {
					String text = logBuffer.toString();
					// Only the prefix captured in text is deleted, so records appended between
					// toString and delete remain for the next flush.
					logBuffer.delete(0, text.length());
					FileWriter fw = null;
					try {
						if(file.exists() || file.createNewFile()) {
							// Opened in append mode so earlier flushes of the same day are kept.
							fw = new FileWriter(file, true);
							fw.write(text);
							fw.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(fw != null) {
							try {
								fw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	public static void logWarn(String tag, String message) {
		if(fileLogging) {
			appendToBuffer("W", message);
		}
		if(warnLogcat) {
			Log.w(tag, message);
		}
	}

	/**
	 * Builds one record "severity|date time|class|method|line|message". Index 2 of a fresh stack
	 * trace is used because index 0 is this method and index 1 is logError, logInfo or logWarn, so
	 * index 2 is the code that called the logger.
	 */
	private static void appendToBuffer(String severity, String message) {
		StringBuffer stringBuffer = new StringBuffer();
		Throwable t = new Throwable();
		StackTraceElement[] steArray = t.getStackTrace();
		if(steArray != null && steArray.length >= 3) {
			stringBuffer.append(severity).append("|").append(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).append("|");
			stringBuffer.append(steArray[2].getClassName()).append("|").append(steArray[2].getMethodName()).append("|");
			stringBuffer.append(steArray[2].getLineNumber());
			logBuffer.append(stringBuffer.toString()).append("|").append(message).append("\n");
			// Every append made after the threshold is reached starts another thread until a flush
			// empties the buffer; the re-check in flushBuffer makes the extra threads return
			// without writing.
			if(logBuffer.length() >= maxBufferSize && appContext != null) {
				FlushTask flushTask = new FlushTask();
				flushTask.start();
			}
		}
	}

	private static final class FlushTask extends Thread {
		@Override
		public void run() {
			flushBuffer();
		}
	}
	
}
