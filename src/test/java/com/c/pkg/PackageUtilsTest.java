package com.c.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.c.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager spm = shadowOf(app.getPackageManager());

	private static PackageInfo pkg(String name, int code) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = name;
		pi.versionCode = code;
		pi.versionName = "v" + code;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = name;
		pi.applicationInfo.nonLocalizedLabel = "Label " + code;
		pi.signatures = new Signature[] { new Signature("0a0b") };
		return pi;
	}

	private File file(String name, String content) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void installedPackagesAreReportedAndChecked() {
		spm.installPackage(pkg("com.x.one", 7));
		spm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0c") };
		// the signature hash stays empty (its digest name is hidden), so both hash fields are blank
		String report = PackageUtils.getInstalledPackagesInfo(app);
		assertTrue(report, ("," + report + ",").contains(",com.x.one|7||,"));
		String[] apps = PackageUtils.getInstalledAppsInfo(app);
		assertTrue(apps[0].contains("Label 7|"));
		assertTrue(apps[1].contains("com.x.one|7"));

		assertEquals("Label 7", PackageUtils.getAppLabel(app, "com.x.one"));
		assertNull(PackageUtils.getAppLabel(app, "com.x.none"));
		assertEquals("v7", PackageUtils.getVersionName(app, "com.x.one"));
		assertEquals("1.0", PackageUtils.getVersionName(app, null));
		assertEquals(7, PackageUtils.getVersionCode(app, "com.x.one"));
		assertTrue(PackageUtils.isInstalled(app, "com.x.one"));
		assertFalse(PackageUtils.isInstalled(app, "com.x.none"));
		assertTrue(PackageUtils.isVersionInstalled(app, "com.x.one", "7"));
		assertFalse(PackageUtils.isVersionInstalled(app, "com.x.one", "8"));
	}

	@Test
	public void archiveIsReadAndValidated() throws Exception {
		File apk = file("a.apk", "apk bytes");
		spm.setPackageArchiveInfo(apk.getAbsolutePath(), pkg("com.x.arc", 3));
		String path = apk.getAbsolutePath();
		assertEquals("com.x.arc", PackageUtils.getArchivePackageName(app, path));
		assertEquals(3, PackageUtils.getArchiveVersionCode(app, path));
		AppInfo ai = PackageUtils.getArchiveAppInfo(app, path);
		assertEquals("com.x.arc v3 3 Label 3 " + path + " " + apk.length(),
				ai.packageName + " " + ai.versionName + " " + ai.versionCode + " " + ai.label + " " + ai.sourceDir + " " + ai.archiveSize);
		assertTrue(PackageUtils.isArchiveValid(app, apk));

		File broken = file("b.apk", "not an apk");
		assertNull(PackageUtils.getArchiveAppInfo(app, broken.getAbsolutePath()));
		assertFalse(PackageUtils.isArchiveValid(app, broken));
		assertFalse(PackageUtils.isArchiveValid(app, new File(app.getCacheDir(), "none.apk")));
	}

	@Test
	public void launchInstallAndUninstallStartTheirIntents() {
		spm.installPackage(pkg("com.x.one", 7));
		ComponentName main = new ComponentName("com.x.one", "com.x.one.Main");
		spm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, filter);

		PackageUtils.launchApp(app, "com.x.one");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

		PackageUtils.installApk(app, "/sdcard/x.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/x.apk application/vnd.android.package-archive", install.getDataString() + " " + install.getType());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageUtils.uninstallPackage(activity, "com.x.one");
		ShadowActivity.IntentForResult delete = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("1000 " + Intent.ACTION_DELETE + " package:com.x.one",
				delete.requestCode + " " + delete.intent.getAction() + " " + delete.intent.getDataString());
	}

	@Test
	public void packageSizeComesBackThroughTheObserver() {
		PackageStats stats = new PackageStats("com.x.size");
		stats.codeSize = 100;
		stats.externalCodeSize = 20;
		spm.addPackage(pkg("com.x.size", 1), stats);
		AppInfo ai = new AppInfo();
		ai.packageName = "com.x.size";
		PackageUtils.fetchPackageSize(app, ai);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ai.codeSize);

		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		Object token = new Object();
		AppInfo async = new AppInfo();
		async.packageName = "com.x.size";
		PackageUtils.fetchPackageSizeAsync(app, async, handler, token);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, messages.size());
		assertEquals(token, messages.get(0).obj);
		assertEquals(120, messages.get(0).getData().getLong("apksize"));
	}
}
