/*
 * Tests DownloadManager against the local server started by StandIn.start(), real DownloadDao rows
 * and files, and a DownloadTestSupport.Recorder whose got list collects entries the tests match.
 * The tests cover continuing from bytes already on disk, restarting a finished row whose file is
 * gone, three tasks running at once with queueing, failures freeing their slot, and requeueing
 * stored unfinished rows.
 */
package com.galmeza.download;

import static com.galmeza.download.DownloadTestSupport.model;
import static com.galmeza.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.model.DownloadModel;
import com.galmeza.provider.DownloadDao;
import com.galmeza.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private Application app;
	private DownloadManager manager;
	private DownloadDao dao;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Reset runs before and after each test so rows and tasks do not carry over between tests.
		DownloadTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		manager = DownloadManager.getInstance(app);
		dao = DownloadDao.getInstance(app);
	}

	@After
	public void tearDown() throws Exception {
		DownloadTestSupport.reset();
	}

	private static byte[] served(int n) throws Exception {
		// The server's copy of app n, read from the repository, is the expected content of a
		// finished download.
		return Files.readAllBytes(new File("stubs/server/data/files/app" + n + ".apk").toPath());
	}

	@Test
	public void downloadGoesOnFromTheBytesThereAndInstalls() throws Exception {
		DownloadModel m = model(1);
		String path = dao.insert(app, m).filePath;
		FileOutputStream out = new FileOutputStream(path);
		// Five bytes already sit in the target file before the task starts.
		out.write("XXXXX".getBytes());
		out.close();
		DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();

		manager.addDownloadTask(handler, m);
		// The test waits until the Recorder has collected "1537:null".
		waitFor(() -> handler.got.contains("1537:null"));

		byte[] expected = served(1);
		// The expected file is the served apk with its first five bytes replaced by "XXXXX", which
		// shows the download went on from offset 5 instead of starting over.
		System.arraycopy("XXXXX".getBytes(), 0, expected, 0, 5);
		assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
		// "2305:null" must be the first entry recorded.
		assertEquals("2305:null", handler.got.get(0));
		assertTrue(handler.got.contains("4097:100"));
		assertEquals(100, dao.findByPackage(m.packageName, m.versionCode).progress);
		// The prefs store holds 100 under packageName + versionCode, the same key the lists read.
		assertEquals(100, AppUtils.getAirpushStore(app).getInt(m.packageName + m.versionCode, 0));
		// A count of 0 shows the finished task was removed from the manager.
		assertEquals(0, manager.getTaskCount());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(path)), install.getData());
	}

	@Test
	public void aFinishedRowWhoseFileIsGoneStartsAgainFromNothing() throws Exception {
		DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();
		// Three tasks fill the running slots, so model(5) must wait in the queue.
		for (int n = 1; n <= 3; n++) {
			manager.addDownloadTask(handler, model(n));
		}
		DownloadModel m = model(5);
		String path = dao.insert(app, m).filePath;
		dao.updateProgress(m.packageName, m.versionCode, 100);

		manager.addDownloadTask(handler, m);
		// while it waits for a slot, the lists see it unfinished
		assertEquals(0, dao.findByPackage(m.packageName, m.versionCode).progress);
		waitFor(() -> manager.getTaskCount() == 0);
		// The file is written in full from the server, not continued from a leftover state.
		assertArrayEquals(served(5), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void runsThreeAtOnceAndRemovingOneStartsTheNext() throws Exception {
		DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();
		ApplicationDownloadTask first = manager.addDownloadTask(handler, model(1));
		for (int n = 2; n <= 4; n++) {
			manager.addDownloadTask(handler, model(n));
		}
		// The tasks' endings wait on the main looper, so the queue is seen as the adds left it.
		assertTrue(manager.isExecuting("org.standin.app313"));
		assertFalse(manager.isExecuting("org.standin.app414"));
		assertEquals(4, manager.getTaskCount());
		// Adding a package that is already queued returns the same task and leaves the count at 4.
		assertSame(first, manager.addDownloadTask(handler, model(1)));
		assertEquals(4, manager.getTaskCount());

		// Removing app 1 frees a slot, so app 4 starts at once.
		manager.removeTask("org.standin.app111");
		assertNull(manager.getTask("org.standin.app111"));
		assertTrue(manager.isExecuting("org.standin.app414"));

		waitFor(() -> manager.getTaskCount() == 0);
		assertArrayEquals(served(4), Files.readAllBytes(new File(dao.findByPackage("org.standin.app4", 14).filePath).toPath()));
	}

	@Test
	public void failedDownloadFreesItsSlotAndTellsTheHandler() throws Exception {
		DownloadModel m = model(9);
		DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();
		manager.addDownloadTask(handler, m);
		// model(9) has no file on the server, so the test waits for the failure entry
		// "8914824:null".
		waitFor(() -> handler.got.contains("8914824:null"));
		assertEquals(0, manager.getTaskCount());
		// The entry seen on a successful finish must be absent.
		assertFalse(handler.got.contains("1537:null"));
	}

	@Test
	public void aUrlThatCannotBeRequestedFreesItsSlotForTheNext() throws Exception {
		DownloadTestSupport.Recorder handler = new DownloadTestSupport.Recorder();
		for (int n = 1; n <= 3; n++) {
			DownloadModel bad = model(n);
			// Each of the three gets an apk_url whose decoded target contains spaces; these are
			// the URLs the test name calls impossible to request, and they take all three slots.
			bad.packageUrl = "http://127.0.0.1:18765/files/x.apk?apk_url=" + Uri.encode("http://127.0.0.1:18765/files/my app " + n + ".apk");
			manager.addDownloadTask(handler, bad);
		}
		manager.addDownloadTask(handler, model(4));
		waitFor(() -> manager.getTaskCount() == 0);
		// Exactly three failures are recorded, and app 4 still finishes, so each failure freed its
		// slot.
		assertEquals(3, handler.got.stream().filter("8914824:null"::equals).count());
		assertTrue(handler.got.contains("1537:null"));
		// The failed row keeps its progress at 0.
		assertEquals(0, dao.findByPackage("org.standin.app1", 11).progress);
	}

	@Test
	public void resumeStoredTasksQueuesTheUnfinishedRows() throws Exception {
		AppDownloadInfo stored = dao.insert(app, model(2));
		dao.insert(app, model(3));
		// App 3's row is marked finished, so it must not be queued again.
		dao.updateProgress("org.standin.app3", 13, 100);

		manager.resumeStoredTasks();
		// Only the unfinished app 2 row (key "org.standin.app2" + 12) is queued.
		assertTrue(manager.getTask("org.standin.app212") != null);
		assertNull(manager.getTask("org.standin.app313"));
		waitFor(() -> manager.getTaskCount() == 0);
		assertArrayEquals(served(2), Files.readAllBytes(new File(stored.filePath).toPath()));
	}
}
