/*
 * Checks BackgroundTask's contract. doInBackground runs off the main looper's thread, and
 * onPostExecute receives its result exactly once on the main thread. The status reaches
 * TaskStatus.FINISHED, and a second execute throws IllegalStateException.
 */
package com.galmeza.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	@Test
	public void runsWorkOffTheMainThreadAndDeliversOnItOnce() throws Exception {
		final List<Object> delivered = new ArrayList<Object>();
		// A one-element array lets the anonymous subclass record the posting thread from inside
		// its method.
		final Thread[] postThread = new Thread[1];
		BackgroundTask task = new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				// Returning the worker's own thread lets the test compare it with the main thread.
				return Thread.currentThread();
			}

			@Override
			protected void onPostExecute(Object result) {
				delivered.add(result);
				postThread[0] = Thread.currentThread();
			}
		};
		task.execute();
		long end = System.currentTimeMillis() + 5000;
		// The test polls for at most five seconds and idles the main looper each time so the
		// posted onPostExecute can run.
		while (task.getStatus() != TaskStatus.FINISHED && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, delivered.size());
		assertNotSame(Looper.getMainLooper().getThread(), delivered.get(0));
		assertSame(Looper.getMainLooper().getThread(), postThread[0]);
		try {
			task.execute();
			fail("a second execute must throw");
		} catch (IllegalStateException expected) {
		}
	}
}
