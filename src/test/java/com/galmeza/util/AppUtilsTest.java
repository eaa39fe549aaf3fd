/*
 * Checks AppUtils helpers. They read server URLs from settings or manifest metadata, turn on one
 * random store setting and reset them all, add a screen-size suffix to image URLs, choose where
 * downloads go, and install or forget a finished apk. Each test sets the preferences, storage
 * state or screen qualifiers it depends on itself.
 */
package com.galmeza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.galmeza.model.AppDownloadInfo;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.provider.DownloadDao;
import com.galmeza.push.PushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void serverUrlComesFromSettingsOrMetaDataWithAScheme() {
		assertEquals("http://127.0.0.1:18765", AppUtils.getServerUrl(app, "com.market.domain"));
		PrefsHelper settings = AppUtils.getSettingsStore(app);
		// A stored value that already has a scheme is returned unchanged, https included.
		settings.putString("com.market.domain", "https://127.0.0.1:18765/m");
		settings.commitChanges();
		assertEquals("https://127.0.0.1:18765/m", AppUtils.getServerUrl(app, "com.market.domain"));
		// The push domains are expected as host and port only.
		assertEquals("127.0.0.1:18765", AppUtils.getPushServiceDomains(app));
		// a key in neither place gives the bare scheme
		assertEquals("http://", AppUtils.getServerUrl(app, "com.no.such.domain"));
	}

	@Test
	public void storeSettingsArePickedAtRandomAndReset() {
		String[] names = app.getResources().getStringArray(ResourceIds.getInstance(app).getArrayId("ap_setting_name_store"));
		AppUtils.pickRandomStoreSetting(app);
		PrefsHelper prefs = AppUtils.getAirpushStore(app);
		int on = 0;
		for (String name : names) {
			// Counts names switched on, skipping empty entries. Exactly one must be on.
			on += !"".equals(name) && prefs.getBoolean(name, false) ? 1 : 0;
		}
		assertEquals(1, on);
		assertEquals(PushConstants.toggleValueOne, prefs.getString(PushConstants.toggleKey, null));

		AppUtils.resetStoreSettings(app);
		prefs = AppUtils.getAirpushStore(app);
		for (String name : names) {
			// The default here is true, so a name with no stored value would fail. Reset must
			// write false for every name.
			assertFalse(name, prefs.getBoolean(name, true) && !"".equals(name));
		}
		assertEquals(PushConstants.toggleValueTwo, prefs.getString(PushConstants.toggleKey, null));
	}

	@Test
	public void resolutionSuffixFollowsTheShortScreenSide() {
		// On a 320x480 screen the suffix _320_480 goes before the extension.
		RuntimeEnvironment.setQualifiers("w320dp-h480dp-port-mdpi");
		assertEquals("http://h/i/a_320_480.png", AppUtils.appendResolutionSuffix(app, "http://h/i/a.png"));
		// A URL with no extension comes back unchanged.
		assertEquals("noext", AppUtils.appendResolutionSuffix(app, "noext"));
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-mdpi");
		// On a 480x800 screen no suffix is added.
		assertEquals("a.png", AppUtils.appendResolutionSuffix(app, "a.png"));
	}

	@Test
	public void downloadFileIsOnExternalStorageWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = AppUtils.getDownloadFile(app, "x.apk");
		// When storage is mounted, the file is download_air/x.apk under the external root, and the
		// folder is created.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download_air/x.apk"), f);
		assertTrue(f.getParentFile().isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without external storage, the app's private files folder is used.
		assertEquals(new File(app.getFilesDir(), "x.apk"), AppUtils.getDownloadFile(app, "x.apk"));
	}

	@Test
	public void finishedDownloadIsInstalledOrForgotten() throws Exception {
		AppDownloadInfo info = new AppDownloadInfo();
		info.packageName = "com.x.dl";
		info.versionCode = 4;
		info.filePath = new File(app.getFilesDir(), "dl.apk").getAbsolutePath();
		PrefsHelper prefs = AppUtils.getAirpushStore(app);
		// The progress key is the package name followed by the version code: com.x.dl + 4 =
		// com.x.dl4.
		prefs.putInt("com.x.dl4", 100);
		prefs.commitChanges();
		DownloadDao dao = DownloadDao.getInstance(app);

		assertTrue(new File(info.filePath).createNewFile());
		AppUtils.installOrForgetDownload(info, app, prefs, dao);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + info.filePath, install.getDataString());
		assertEquals(100, AppUtils.getAirpushStore(app).getInt("com.x.dl4", 0));

		assertTrue(new File(info.filePath).delete());
		// With the file gone, no activity starts, a toast explains why, and the progress key is
		// removed, so the default -1 comes back.
		AppUtils.installOrForgetDownload(info, app, prefs, dao);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("The apk file is missing", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, AppUtils.getAirpushStore(app).getInt("com.x.dl4", -1));
	}
}
