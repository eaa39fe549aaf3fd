/*
 * Loads images by URL through two cache levels: an in-memory map of soft references keyed by the
 * cleaned-up URL name, and PNG files under download/image in storage. loadBitmap tries the file
 * first, then downloads the image and scales it to a size chosen by type. It writes the scaled
 * copy to a file and keeps it in memory. enqueueLoad queues one ImageLoadTask per URL and runs at
 * most ten at once. finishDownload frees a slot and starts the next pending task.
 */
package com.galmeza.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import com.c.storage.StorageUtils;
import com.galmeza.net.HttpClientFactory;
import com.galmeza.util.AppLogger;
import com.galmeza.util.AppUtils;
import com.galmeza.util.IoUtils;

public final class ImageLoader {

	/**
	 * Cap on tasks held in runningTasks; startNextDownload leaves further tasks in pendingTasks
	 * until a slot frees.
	 */
	private final static int MAX_CONCURRENT_DOWNLOAD = 10;
	
	/**
	 * Maps the cleaned-up URL name to a SoftReference of its Bitmap, so the collector may reclaim
	 * entries when memory runs low; a cleared reference reads as a miss.
	 */
	private ConcurrentHashMap softCache = null;
	Context context = null;
	private static ImageLoader instance = null;
	
	/**
	 * pendingTasks and runningTasks are both keyed by URL. A URL sits in at most one of them,
	 * because enqueueLoad skips URLs found in either and startNextDownload moves entries across.
	 */
	ConcurrentHashMap pendingTasks = null;
	ConcurrentHashMap runningTasks = null;

	private ImageLoader(Context context) {
		this.context = context;
		softCache = new ConcurrentHashMap();
		runningTasks = new ConcurrentHashMap();
		pendingTasks = new ConcurrentHashMap();
	}

	/**
	 * The first caller's context is kept for the life of the singleton; contexts passed later are
	 * ignored.
	 */
	public synchronized static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	final void startNextDownload() {
		// Starts at most one task per call; each finishDownload gives another chance to start one.
		if (runningTasks.size() < MAX_CONCURRENT_DOWNLOAD) {
			// ConcurrentHashMap enumerates keys in no set order, so the task started is not
			// necessarily the one queued first.
			Enumeration urlEnums = pendingTasks.keys();			
			// Start the first pending task, dropping empty entries on the way
			while (urlEnums.hasMoreElements()) {
				String url = (String) urlEnums.nextElement();
				ImageLoadTask task = (ImageLoadTask) pendingTasks.get(url);
				// Removed before it runs so the URL never sits in both maps.
				pendingTasks.remove(url);
				if (task != null) {
					runningTasks.put(url, task);
					task.execute(new Void[0]);
					break;
				}
			}
		}
	}

	// Removes a finished download and starts the next pending one
	static void finishDownload(ImageLoader loader, String url) {
		// Clearing both maps lets enqueueLoad accept the same URL again later.
		loader.runningTasks.remove(url);
		loader.pendingTasks.remove(url);
		loader.startNextDownload();
	}

	/**
	 * Returns null when the download fails or decoding runs out of memory; density turns the dp
	 * sizes below into pixels.
	 */
	private Bitmap loadAndScale(String url, int type) {
		byte[] data = null;
		Bitmap bitmap = null;
		float density = context.getResources().getDisplayMetrics().density;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		String cacheName = AppUtils.sanitizeName (url);
		try {
			data = (downloadBytes(url, context));
			if (data == null)
			{
				AppLogger.logWarn("NULLOROUTOFMEMORY",url);
				return bitmap;
			}
			// decodeByteArray returns null for data it cannot decode, and scaleAndSave passes that
			// null through.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) { //解决内存溢出问题
			System.gc();
			return bitmap;
		}
		// Scale to the size of the requested type and cache the result
		switch (type) {
			// Worked example: at density 2.0, type 1 becomes 96 by 96 pixels and type 3 becomes
			// 700 by 304. Type 5 keeps the full screen width and height. Any other type returns
			// the decoded bitmap unscaled and writes no file.
			case 1:
				width = (int) (48 * density);
				height = (int) (48 * density);
				bitmap = scaleAndSave(bitmap, width, height, cacheName);
			break;
			case 2:
				width = (int) (133 * density);
				height = (int) (222 * density);
				bitmap = scaleAndSave(bitmap, width, height, cacheName);
			break;
			case 3:
				width = (int) (350 * density);
				height = (int) (152 * density);
				bitmap = scaleAndSave(bitmap, width, height, cacheName);
			break;
			case 4:
				width = (int) (130 * density);
				height = (int) (70 * density);
				bitmap = scaleAndSave(bitmap, width, height, cacheName);
			break;
			case 5:
				bitmap = scaleAndSave(bitmap, width, height, cacheName);
			break;
		}

		return bitmap;
	}

	/**
	 * Fetches the URL with a GET and returns the whole body, read into memory in 4 KB chunks.
	 * Returns null for a null URL, for a status other than 200, or on any exception, which is
	 * logged.
	 */
	public static byte[] downloadBytes(String url, Context context) {

		byte[] data = null;

		if (url != null) {
			HttpClient httpClient = HttpClientFactory.createClient(context);
			HttpGet httpGet = new HttpGet(url);
			InputStream is = null;
			HttpEntity entity = null;
			ByteArrayOutputStream baos = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int responseCode = statusLine.getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					entity = response.getEntity();
					is = entity.getContent();
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024 * 4];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					data = baos.toByteArray();

				}

			} catch (Exception e) {
				AppLogger.logWarn("Download Image Error", 
						e.getMessage() + " " + url + " ");
			} finally {
				// Streams are closed and the entity consumed on every path, including failures, so
				// the connection is released.
				IoUtils.closeQuietly(is);
				IoUtils.closeQuietly(baos);

				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Stretches the bitmap to exactly the target size, then writes the scaled copy to the file
	 * cache under name. A failed write is not reported to the caller.
	 */
	private Bitmap scaleAndSave(Bitmap bitmap, int dstWidth, int dstHeight, String name) {
		if (bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
			saveBitmap(getCacheDirectory(), name, bitmap);
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG, replacing any existing file; returns false if creating or writing
	 * the file throws.
	 */
	private static boolean saveBitmap(File path, String name, Bitmap bitmap) {
		File f = new File(path, name);
		FileOutputStream fos = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			IoUtils.closeQuietly(fos);
		}
		return true;
	}

	/**
	 * Returns null when name is empty or the file is missing or cannot be opened; decodeStream
	 * also returns null for data it cannot decode.
	 */
	private static Bitmap loadBitmapFile(File path, String name) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(name)) {

			File file = new File(path, name);
			if (file.exists()) {

				FileInputStream is = null;
				try {
					file.setLastModified(System.currentTimeMillis());
					is = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(is, null, null);
				} catch (FileNotFoundException e) { }
				finally {
					IoUtils.closeQuietly(is);
				}
			}
		}
		return bitmap;
	}
	private String cacheDirName = "example";

	/**
	 * Resolves download/image through StorageUtils and creates it when missing. It is called on
	 * each load and save, so a deleted directory is recreated.
	 */
	private File getCacheDirectory() {
		cacheDirName = "download";
		File file = StorageUtils.getDirectory(cacheDirName + File.separator + "image");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Checks memory only and never reads the file cache or the network. Returns null when there is
	 * no entry or its SoftReference was cleared; a hit is wrapped in a fresh SoftReference.
	 */
	public final Bitmap getCachedBitmap(String url) {
		String fileName = AppUtils.sanitizeName(url);
		SoftReference reference = (SoftReference) softCache.get(fileName);
		Bitmap bitmapTemp = null;
		if (reference != null) {
			bitmapTemp = (Bitmap) reference.get();
		}
		if (bitmapTemp != null) {
			softCache.put(fileName, new SoftReference(bitmapTemp));
		} else {
			bitmapTemp = null;
		}
		return bitmapTemp;
	}

	/**
	 * Null URLs and URLs already pending or running are ignored, so repeated calls for one URL
	 * start a single download.
	 */
	public final void enqueueLoad(String url, View v, int type) {
		if (url != null) {
			if (!pendingTasks.containsKey(url) && !runningTasks.containsKey(url)) {
				ImageLoadTask task = new ImageLoadTask(this, url, v, type);
				pendingTasks.put(url, task);
				startNextDownload();
			}
		}
	}

	/**
	 * Works on the calling thread, network I/O included: it checks the file cache, then downloads
	 * and scales. A hit from either source goes into softCache under the cleaned-up name. Returns
	 * null for a null or empty URL or a failed download.
	 */
	public final Bitmap loadBitmap(String url, int type) {
		Bitmap bitmap = null;
		String cacheName = AppUtils.sanitizeName(url);
		bitmap = loadBitmapFile(getCacheDirectory(), cacheName);
		if (bitmap != null) {
			softCache.put(cacheName, new SoftReference(bitmap));
		} else {
			if(url != null && !TextUtils.isEmpty(url)) {
				bitmap = loadAndScale(url, type);
			} else {
				bitmap = null;
			}
			if (bitmap != null) {
				softCache.put(cacheName, new SoftReference(bitmap));
			} else {
				bitmap = null;
			}
		}
		return bitmap;
	}
}
