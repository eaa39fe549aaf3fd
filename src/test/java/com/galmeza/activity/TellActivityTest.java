/*
 * Tests TellActivity's download list against real DownloadDao rows, the app's prefs store and the
 * local server started by StandIn.start(). stored seeds a row at a given percent, with or without
 * its file. open builds the activity and waits for loading to end. rows, text and menu read and
 * drive the list and its row dialog, and reloaded waits for the list to settle at a row count
 * after an action. The tests cover grouping into Downloading and Installable sections, continuing,
 * installing, deleting, a missing file, an installed version and pausing.
 */
package com.galmeza.activity;

import static com.galmeza.download.DownloadTestSupport.model;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeza.download.DownloadManager;
import com.galmeza.download.DownloadTestSupport;
import com.galmeza.model.AppDownloadInfo;
import com.galmeza.model.DownloadModel;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.push.ActionConstants;
import com.galmeza.util.AppUtils;
import com.galmeza.util.ResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TellActivityTest {

	private Application app;
	private DownloadDao dao;
	private PrefsHelper store;
	private TellActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Called in both setUp and tearDown, so each test starts and ends with the shared download
		// state reset.
		DownloadTestSupport.reset();
		// The private static ResourceIds instance is nulled by reflection, so getInstance builds a
		// new one against this test's application rather than reusing one cached by an earlier
		// test.
		Field f = ResourceIds.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
		dao = DownloadDao.getInstance(app);
		store = AppUtils.getAirpushStore(app);
	}

	@After
	public void tearDown() throws Exception {
		DownloadTestSupport.reset();
	}

	/** A stored download of app n at the percent, with its file when finished. */
	private AppDownloadInfo stored(int n, int percent, boolean file) throws Exception {
		DownloadModel m = model(n);
		m.iconUrl = "http://127.0.0.1:18765/files/icon" + n + ".png";
		AppDownloadInfo info = dao.insert(app, m);
		// Progress goes both into the dao row and into the prefs store under packageName +
		// versionCode; for model(2) the key is "org.standin.app2" + 12 = "org.standin.app212".
		dao.updateProgress(m.packageName, m.versionCode, percent);
		store.putInt(m.packageName + m.versionCode, percent);
		store.commitChanges();
		// Any file left by the insert is removed first, so a file exists only when file is true;
		// percent 100 with file false gives a finished row whose apk is gone.
		new File(info.filePath).delete();
		if (file) {
			FileOutputStream out = new FileOutputStream(info.filePath);
			out.write("apk".getBytes());
			out.close();
		}
		// The row is read back so the returned object carries the updated progress.
		return dao.findByPackage(m.packageName, m.versionCode);
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(TellActivity.class).setup().visible().get();
		list = (ListView) find(activity.getWindow().getDecorView(), "ap_tell_list");
		// Loading finishes asynchronously, so the wait idles the main looper until the loading
		// layout is GONE; only then are rows populated.
		waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE);
		shadowOf(list).populateItems();
	}

	/** Bounded wait on the main looper; the machine may be busy, so the bound is generous. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The 30-second limit fails the test with "timed out". Each pass idles the main looper so
		// posted results run, then sleeps 20 ms so background threads can advance.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static View find(View parent, String name) {
		return parent.findViewById(parent.getResources().getIdentifier(name, "id", "com.galmeza"));
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			AppDownloadInfo item = (AppDownloadInfo) activity.adapter.getItem(i);
			// Header rows (flagTitle) get a "# " prefix, so one list can hold both kinds, e.g. "#
			// Downloading (1)" followed by "App 1".
			rows.add(item.flagTitle ? "# " + item.appName : item.appName);
		}
		return rows;
	}

	private String text(String tag) {
		// Row widgets are found by view tag, which is the row key plus a suffix, e.g.
		// "org.standin.app111_ptt".
		return ((TextView) list.findViewWithTag(tag)).getText().toString();
	}

	/** Taps the row of the app, then the menu entry with the label; returns the menu's labels. */
	private List<String> menu(String appName, String label) {
		int position = rows().indexOf(appName);
		list.performItemClick(list.getChildAt(position), position, position);
		// The row tap opens a dialog; its menu container is searched in the latest dialog's decor
		// view, not in the activity.
		ViewGroup menu = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ap_menu_container_id");
		List<String> labels = new ArrayList<String>();
		View chosen = null;
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView item = (TextView) find(menu.getChildAt(i), "ap_menu_item_id");
			// Menu children without an ap_menu_item_id text view are skipped, so labels holds only
			// real entries in order.
			if (item != null) {
				labels.add(item.getText().toString());
				if (label.equals(item.getText().toString())) {
					chosen = menu.getChildAt(i);
				}
			}
		}
		// When no label matches, nothing is clicked, so menu can also be used only to read the
		// entries.
		if (chosen != null) {
			chosen.performClick();
		}
		return labels;
	}

	private void reloaded(int rows) throws Exception {
		// Both conditions are required: the loading layout may still be GONE before a reload
		// begins, so waiting for the expected count as well makes the wait cover the reload
		// itself.
		waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE && activity.adapter.getCount() == rows);
		shadowOf(list).populateItems();
	}

	@Test
	public void listsBothGroupsContinuesFromTheStandInAndDeletes() throws Exception {
		// Auto-install is switched off so that finishing App 1's download does not itself start an
		// activity; the next started activity read after Install is then the menu's.
		store.putBoolean(app.getString(ResourceIds.getInstance(app).getStringId("auto_install_key")), false);
		store.commitChanges();
		stored(1, 40, false);
		AppDownloadInfo two = stored(2, 100, true);
		open();

		List<String> expected = new ArrayList<String>();
		expected.add("# Downloading (1)");
		expected.add("App 1");
		expected.add("# Installable (1)");
		expected.add("App 2");
		// App 1 at 40% without a file sits under Downloading; App 2 at 100% with its file sits
		// under Installable.
		assertEquals(expected, rows());
		assertEquals("40%", text("org.standin.app111_ptt"));
		assertEquals("Continue", text("org.standin.app111_tv"));
		assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
		assertEquals(View.GONE, activity.emptyView.getVisibility());

		// The row's handler moves its bar and text as the task reports
		activity.adapter.createHandler("org.standin.app111_pt", "org.standin.app111_ptt", list)
				.obtainMessage(4097, "42").sendToTarget();
		// The handler's message is handled only when the main looper runs, so the text is read
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("42%", text("org.standin.app111_ptt"));

		// Continue downloads the apk from the stand-in; when done the row moves to "installable"
		list.findViewWithTag("org.standin.app111_downbtn").performClick();
		// Three rows remain because the Downloading header vanishes with its last row, and both
		// apps now sit under Installable.
		reloaded(3);
		assertEquals("# Installable (2)", rows().get(0));
		AppDownloadInfo one = dao.findByPackage("org.standin.app1", 11);
		assertEquals(100, one.progress);
		// The downloaded file must equal the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/app1.apk").toPath()),
				Files.readAllBytes(new File(one.filePath).toPath()));

		// A finished row offers install and delete; install hands its file to the installer
		assertEquals(expectedLabels("Install"), menu("App 2", "Install"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(two.filePath)), install.getData());

		// Delete must remove the file, the dao row and the prefs progress key, and broadcast
		// refreshStateAction; -1 below is the default, which shows the key is gone.
		menu("App 2", "Delete");
		reloaded(2);
		assertFalse(new File(two.filePath).exists());
		assertNull(dao.findByPackage("org.standin.app2", 12));
		assertEquals(-1, store.getInt("org.standin.app212", -1));
		boolean refreshed = false;
		// Any one matching broadcast among all those sent is enough.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			refreshed |= ActionConstants.refreshStateAction.equals(sent.getAction());
		}
		assertTrue(refreshed);
		assertEquals("# Installable (1)", rows().get(0));

		// With the last row gone the empty view shows
		menu("App 1", "Delete");
		reloaded(0);
		assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
		assertEquals(View.GONE, activity.listLayout.getVisibility());
	}

	private static List<String> expectedLabels(String action) {
		List<String> labels = new ArrayList<String>();
		labels.add(action);
		labels.add("Delete");
		return labels;
	}

	@Test
	public void finishedRowWithoutItsFileIsDroppedWithItsMessage() throws Exception {
		stored(1, 40, false);
		AppDownloadInfo gone = stored(2, 100, false);
		open();
		// Four rows: two headers and the two apps, because the missing file is not found until the
		// button is pressed.
		assertEquals(4, activity.adapter.getCount());

		// Its install button finds the file gone
		((View) list.findViewWithTag("org.standin.app212_tv").getParent()).performClick();
		shadowOf(list).populateItems();

		// Dropping the row also drops the now empty Installable header, which leaves two rows; a
		// toast reports the missing file.
		assertEquals(2, activity.adapter.getCount());
		assertEquals("# Downloading (1)", rows().get(0));
		assertEquals("The apk file is missing", ShadowToast.getTextOfLatestToast());
		assertNull(dao.findByPackage(gone.packageName, gone.versionCode));
		assertEquals(-1, store.getInt("org.standin.app212", -1));
	}

	@Test
	public void anInstalledVersionsRowCanBeDeleted() throws Exception {
		AppDownloadInfo three = stored(3, 100, true);
		PackageInfo installed = new PackageInfo();
		installed.packageName = three.packageName;
		installed.versionCode = three.versionCode;
		// Registering the same package and version with the shadow package manager makes the row
		// count as installed, so its menu offers only Delete.
		shadowOf(app.getPackageManager()).installPackage(installed);
		open();
		assertEquals(Collections.singletonList("Delete"), menu("App 3", "Delete"));
		reloaded(0);
		assertNull(dao.findByPackage(three.packageName, three.versionCode));
	}

	@Test
	public void pauseStopsTheTaskAndKeepsItsProgress() throws Exception {
		stored(9, 30, false);
		open();
		// No such file on the stand-in, so the task never writes its progress; its end waits on
		// the main looper, so the row sees it running.
		DownloadManager.getInstance(app).addDownloadTask(new DownloadTestSupport.Recorder(), model(9));
		// The adapter is refreshed and the rows laid out again so the row sees the newly added
		// task as running.
		activity.adapter.notifyDataSetChanged();
		shadowOf(list).populateItems();
		assertEquals("Pause", text("org.standin.app919_tv"));
		assertEquals(expectedLabels("Pause"), menu("App 9", "Pause"));

		// After Pause the task is gone from the manager, the stored 30% is kept, the button reads
		// Continue again and the dialog is dismissed.
		assertNull(DownloadManager.getInstance(app).getTask("org.standin.app919"));
		assertEquals(30, dao.findByPackage("org.standin.app9", 19).progress);
		assertEquals("Continue", text("org.standin.app919_tv"));
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
