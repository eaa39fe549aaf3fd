/*
 * Tests HoldActivity, the screen for one pushed resource: its detail fields, the screenshot
 * gallery and its dots, the description toggle, the download button's label through each download
 * state, and the grid of related apps. open builds the activity for a push and resource id, waits
 * until both the detail load and the related-list load end, then checks whether the error view
 * shows. install adds a package through the package manager shadow, and refresh broadcasts the
 * refresh-state action and idles the looper so the button is redrawn. DownloadTestSupport resets
 * download state before and after each test so tasks do not carry over.
 */
package com.galmeza.activity;

import static com.galmeza.download.DownloadTestSupport.model;
import static com.galmeza.download.DownloadTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.galmeza.download.DownloadManager;
import com.galmeza.download.DownloadTestSupport;
import com.galmeza.model.AirPush;
import com.galmeza.model.DownloadModel;
import com.galmeza.model.ResourceDetail;
import com.galmeza.provider.DownloadDao;
import com.galmeza.push.ActionConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HoldActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
        DownloadTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DownloadTestSupport.reset();
    }

    /** Opens the screen for the stand-in's resource resId from push pushId and waits for both loads. */
    private HoldActivity open(String pushId, String resId, boolean found) throws Exception {
        AirPush push = new AirPush();
        push.pushId = pushId;
        push.resId = resId;
        push.pushType = "1";
        Intent intent = new Intent(app, HoldActivity.class).putExtra(HoldActivity.pushKey, push);
        HoldActivity a = Robolectric.buildActivity(HoldActivity.class, intent).setup().get();
        // Both loading views must be gone, since the detail and the related list load separately
        // and either may finish first.
        waitFor(() -> a.loadingView.getVisibility() == View.GONE
                && a.relatedLoadingView.getVisibility() == View.GONE);
        // The error view is hidden exactly when found says the resource exists.
        assertEquals(found ? View.GONE : View.VISIBLE, a.errorView.getVisibility());
        return a;
    }

    private static String label(HoldActivity a) {
        return a.downloadButton.getText().toString();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void refresh() {
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // label is read.
        app.sendBroadcast(new Intent(ActionConstants.refreshStateAction));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailIsShownItsDownloadQueuedAndRelatedAppsFillTheGrid() throws Exception {
        HoldActivity a = open("p2", "r1", true);
        assertEquals("Stand Notes", a.appNameView.getText().toString());
        assertEquals("Version: 1.1", a.versionView.getText().toString());
        assertEquals("Size: 2.1 MB", a.sizeView.getText().toString());
        assertEquals("Updated: 2026-12-01", a.updateView.getText().toString());
        assertTrue(a.descView.getText().toString().startsWith("Stand Notes: a sample app"));

        // two screenshots in the endless gallery, a dot for each, the shown one's dot selected
        assertEquals(Integer.MAX_VALUE, a.galleryAdapter.getCount());
        assertEquals(2, a.dotIndicator.getChildCount());
        // The adapter reports Integer.MAX_VALUE items so the gallery scrolls without end; a
        // position maps to a screenshot modulo 2, which gives the dot that must be selected.
        int shown = a.screenshotGallery.getSelectedItemPosition() % 2;
        assertTrue(a.dotIndicator.getChildAt(shown).isSelected());
        assertFalse(a.dotIndicator.getChildAt(1 - shown).isSelected());

        // the description toggles between four lines and all of it
        a.descMoreView.performClick();
        // Expanded shows as maxLines 1000 and the label Less; the second click goes back to 4
        // lines.
        assertEquals(1000, a.descView.getMaxLines());
        assertEquals("Less", a.descMoreView.getText().toString());
        a.descMoreView.performClick();
        assertEquals(4, a.descView.getMaxLines());

        // a tapped screenshot opens the full-size ones on that screenshot
        int tapped = a.screenshotGallery.getSelectedItemPosition() + 1;
        // Clicks the item after the selected one; GoldActivity must open on a position with the
        // same index modulo 2.
        a.screenshotGallery.performItemClick(null, tapped, 0);
        Intent shots = shadowOf(a).getNextStartedActivity();
        assertEquals(GoldActivity.class.getName(), shots.getComponent().getClassName());
        GoldActivity gold = Robolectric.buildActivity(GoldActivity.class, shots).setup().get();
        // GoldActivity's gallery is the first child of its content view.
        ViewGroup content = (ViewGroup) gold.findViewById(android.R.id.content);
        Gallery full = (Gallery) content.getChildAt(0);
        assertEquals(Integer.MAX_VALUE, full.getAdapter().getCount());
        assertEquals(tapped % 2, full.getSelectedItemPosition() % 2);
        // The intent carries the screenshot URLs as a list, the second of which is shot2.png.
        assertEquals("http://127.0.0.1:18765/files/shot2.png",
                shots.getStringArrayListExtra(GoldActivity.screenshotsKey).get(1));

        // the push's four related apps, all shown
        assertEquals(View.VISIBLE, a.relatedGrid.getVisibility());
        assertEquals(4, a.gridAdapter.getCount());
        // With exactly four related apps there is nothing more to pick, so the more button stays
        // hidden.
        assertEquals(View.GONE, a.moreButton.getVisibility());
        assertEquals("Blue Weather", ((ResourceDetail) a.gridAdapter.getItem(0)).appName);

        // the click queues the download and the label follows the task to the install
        assertEquals("Download", label(a));
        a.downloadButton.performClick();
        assertNotNull(DownloadManager.getInstance(app).getTask("org.standin.app111"));
        // The label follows the task through the download until it reads Installing, with the
        // button disabled.
        waitFor(() -> "Installing".equals(label(a)));
        assertFalse(a.downloadButton.isEnabled());
    }

    @Test
    public void fullSizeScreenshotsAloneStillDrawInTheGallery() throws Exception {
        HoldActivity a = open("p3", "no-such-resource", false);
        // The load failed, so these two URLs are the only screenshots: position 3 maps to index 3
        // % 2 = 1, shot2, and position 4 to 4 % 2 = 0, shot1.
        a.screenshotUrls.add("http://127.0.0.1:18765/files/shot1.png");
        a.screenshotUrls.add("http://127.0.0.1:18765/files/shot2.png");
        View row = a.galleryAdapter.getView(3, null, a.screenshotGallery);
        assertEquals("http://127.0.0.1:18765/files/shot2.png", ((ScreenshotHolder) row.getTag()).image.getTag());
        // a recycled row is bound again
        row = a.galleryAdapter.getView(4, row, a.screenshotGallery);
        assertEquals("http://127.0.0.1:18765/files/shot1.png", ((ScreenshotHolder) row.getTag()).image.getTag());
    }

    @Test
    public void aFailedLoadShowsTheErrorView() throws Exception {
        HoldActivity a = open("p3", "no-such-resource", false);
        // With the resource not found, the description scroll is hidden as well.
        assertEquals(View.GONE, a.descScroll.getVisibility());
        // p3 has no related apps: the area is hidden
        assertEquals(View.GONE, a.relatedLayout.getVisibility());
    }

    @Test
    public void theButtonShowsTheAppsStateAndIsRedrawnOnRefresh() throws Exception {
        HoldActivity a = open("p1", "r1", true);
        assertEquals("Download", label(a));
        DownloadDao dao = DownloadDao.getInstance(app);

        // a finished download: install; its file is gone, so the tap forgets it
        DownloadModel m = model(1);
        // Progress 100 marks the stored download finished, so the label becomes Install.
        dao.insert(app, m);
        dao.updateProgress(m.packageName, m.versionCode, 100);
        refresh();
        assertEquals("Install", label(a));
        assertTrue(a.downloadButton.isEnabled());
        // No file exists for that download, so the tap shows a toast, deletes the row and the
        // label falls back to Download.
        a.downloadButton.performClick();
        assertEquals("The apk file is missing", ShadowToast.getTextOfLatestToast());
        assertNull(dao.findByPackage(m.packageName, m.versionCode));
        assertEquals("Download", label(a));

        // a download started earlier goes on
        dao.insert(app, m);
        // Inserted again without progress, the row counts as an unfinished download, shown as
        // Continue.
        refresh();
        assertEquals("Continue", label(a));
        a.downloadButton.performClick();
        DownloadManager manager = DownloadManager.getInstance(app);
        assertNotNull(manager.getTask("org.standin.app111"));
        // Redraws the button for the current model directly, without a broadcast, now that the
        // task is running.
        a.updateDownloadButton(a.detailModel);
        assertEquals("Downloading", label(a));
        assertFalse(a.downloadButton.isEnabled());
        // The task must have ended before the app is installed.
        waitFor(() -> manager.getTaskCount() == 0);

        // Installing version 11 makes the label Installed and disables the button.
        install("org.standin.app1", 11);
        refresh();
        assertEquals("Installed", label(a));
        assertFalse(a.downloadButton.isEnabled());
    }

    @Test
    public void relatedAppsLeaveOutInstalledOnesAndShowFourAtRandom() throws Exception {
        // app1 is installed before the screen opens, so the related list must leave it out.
        install("org.standin.app1", 11);
        // p6 relates all six apps, five not installed
        HoldActivity a = open("p6", "r6", true);
        // Six related apps minus the installed one leave five, more than the four the grid shows,
        // so the more button appears.
        assertEquals(5, a.recommendList.size());
        assertEquals(View.VISIBLE, a.moreButton.getVisibility());
        Set<String> seen = new HashSet<String>();
        // Twenty rounds of more: each pick is four distinct apps, and across the rounds all five
        // must turn up.
        for (int i = 0; i < 20; i++) {
            assertEquals(4, a.gridAdapter.getCount());
            Set<String> pick = new HashSet<String>();
            for (int j = 0; j < 4; j++) {
                pick.add(((ResourceDetail) a.gridAdapter.getItem(j)).packageName);
            }
            assertEquals("four different apps", 4, pick.size());
            seen.addAll(pick);
            a.moreButton.performClick();
        }
        assertFalse(seen.contains("org.standin.app1"));
        assertEquals("the picks vary", 5, seen.size());

        // when every related app is installed the related area goes
        ArrayList installedOnly = new ArrayList();
        ResourceDetail only = new ResourceDetail();
        only.packageName = "org.standin.app1";
        installedOnly.add(only);
        // A list holding only an installed app is fed straight to ListLoadTask.onPostExecute; with
        // nothing left to show, the related area is hidden.
        new ListLoadTask(a).onPostExecute(installedOnly);
        assertEquals(View.GONE, a.relatedLayout.getVisibility());
    }
}
