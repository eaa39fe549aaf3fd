/*
 * Tests CloudActivity's list of a push's resources. startWithPush creates the activity for a push
 * id and idles the main looper until the loading footer is gone, after which the tests check the
 * list, the error view and a row's download button.
 */
package com.galmeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmeza.download.DownloadManager;
import com.galmeza.model.AirPush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    @Before
    public void setUp() {
        standin.StandIn.start();
    }

    private static CloudActivity startWithPush(String pushId) {
        AirPush push = new AirPush();
        push.pushId = pushId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class)
                .putExtra(CloudActivity.pushExtra, push);
        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class, intent).create().get();
        // The progress footer shows while the push's resources load (create() does not run the main looper)
        assertEquals(1, activity.resourceList.getFooterViewsCount());
        long deadline = System.currentTimeMillis() + 30000; // the first request of a run is slow
        // Polls every 20 ms, idling the main looper so the finished load reaches the list; the
        // footer count dropping to 0 marks the end of the load.
        while (activity.resourceList.getFooterViewsCount() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        assertEquals("the load did not end", 0, activity.resourceList.getFooterViewsCount());
        return activity;
    }

    private static View find(View parent, String name) {
        // Looks the id up by name in the com.galmeza package and finds that view under parent.
        return parent.findViewById(parent.getResources().getIdentifier(name, "id", "com.galmeza"));
    }

    @Test
    public void pushResourcesFillTheListAndARowButtonQueuesItsDownload() {
        CloudActivity activity = startWithPush("p2");
        // Push p2 gives four resources, so the list shows and the error view is hidden.
        assertEquals(4, activity.adapter.getCount());
        assertEquals(View.VISIBLE, activity.resourceList.getVisibility());
        assertEquals(View.GONE, activity.errorDetailView.getVisibility());

        View row = activity.adapter.getView(0, null, activity.resourceList);
        assertEquals("Blue Weather", ((TextView) find(row, "ap_label_app_name")).getText().toString());
        assertEquals("Blue Weather for everyday use", ((TextView) find(row, "ap_app_ad_text")).getText().toString());

        // The row's state button queues a download, after which the manager holds a task for that
        // row's package.
        find(row, "ap_h_button_state").performClick();
        assertNotNull("download not queued",
                DownloadManager.getInstance(activity.getApplicationContext()).getTask("org.standin.app212"));
    }

    @Test
    public void aPushWithoutResourcesShowsTheErrorView() {
        CloudActivity activity = startWithPush("p3");
        // Push p3 has no resources, so the error view takes the list's place.
        assertTrue(activity.adapter.isEmpty());
        assertEquals(View.VISIBLE, activity.errorDetailView.getVisibility());
        assertEquals(View.GONE, activity.resourceList.getVisibility());
    }
}
