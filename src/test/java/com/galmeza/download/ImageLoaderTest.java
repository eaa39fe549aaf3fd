package com.galmeza.download;

import static com.galmeza.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.c.storage.StorageUtils;
import com.galmeza.util.AppUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The server starts first, so the freshly built singletons meet a running host.
		DownloadTestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		DownloadTestSupport.reset();
	}

	@Test
	public void iconFromTheStandInGoesToTheTaggedViewMemoryAndDisk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:18765/files/icon1.png";
		FrameLayout row = new FrameLayout(app);
		final ImageView icon = new ImageView(app);
		icon.setTag(url);
		row.addView(icon);
		ImageLoader loader = ImageLoader.getInstance(app);
		// A fresh loader has no cached bitmap, so any hit later comes from this load.
		assertNull(loader.getCachedBitmap(url));

		loader.enqueueLoad(url, row, 1);
		// waitFor also idles the main looper, which lets a bitmap posted to the main thread reach
		// the view.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		float density = app.getResources().getDisplayMetrics().density;
		// The icon is expected 48 dp wide in pixels. At density 1.5 that is (int)(48 * 1.5) = 72.
		assertEquals((int) (48 * density), shown.getWidth());
		assertSame(shown, loader.getCachedBitmap(url));
		// The disk copy is named by AppUtils.sanitizeName of the URL, under the download/image
		// storage folder.
		assertTrue(new File(StorageUtils.getDirectory("download/image"), AppUtils.sanitizeName(url)).exists());
	}
}
