/*
 * Moves one package through each state and checks the code AppInstallStatus.getStatus returns. The
 * code depends on the download table, the apk file, queued tasks and installed packages. Expected
 * codes: 0 when unknown, 4 while queued, 1 when downloaded, 5 when the row remains but the file is
 * gone, 3 for a row with no task or file, and 6 when that version is installed.
 */
package com.galmeza.util;

import static com.galmeza.download.DownloadTestSupport.model;
import static com.galmeza.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.galmeza.download.DownloadManager;
import com.galmeza.download.DownloadTestSupport;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.provider.DownloadDao;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppInstallStatusTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		DownloadTestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		DownloadTestSupport.reset();
	}

	@Test
	public void tellsTheStatesApartFromTableFileTaskAndPackages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final DownloadManager manager = DownloadManager.getInstance(app);
		DownloadDao dao = DownloadDao.getInstance(app);
		String pkg = "org.standin.app5";
		assertEquals(0, AppInstallStatus.getStatus(app, pkg, 15));

		// The code is read right after queueing, before the task can finish.
		manager.addDownloadTask(new DownloadTestSupport.Recorder(), model(5));
		assertEquals(4, AppInstallStatus.getStatus(app, pkg, 15));
		// getStatus is only checked again once the manager holds no tasks, so the download has
		// ended.
		waitFor(() -> manager.getTaskCount() == 0);
		assertEquals(1, AppInstallStatus.getStatus(app, pkg, 15));

		AppDownloadInfo row = dao.findByPackage(pkg, 15);
		// The row stays but its file is removed.
		new File(row.filePath).delete();
		assertEquals(5, AppInstallStatus.getStatus(app, pkg, 15));

		// app6 gets a table row with no task started and no file written.
		dao.insert(app, model(6));
		assertEquals(3, AppInstallStatus.getStatus(app, "org.standin.app6", 16));

		PackageInfo installed = new PackageInfo();
		installed.packageName = pkg;
		installed.versionCode = 15;
		// The installed version equals the one asked for: 15.
		shadowOf(app.getPackageManager()).installPackage(installed);
		assertEquals(6, AppInstallStatus.getStatus(app, pkg, 15));
	}
}
