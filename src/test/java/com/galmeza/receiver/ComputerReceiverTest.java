/*
 * Checks ComputerReceiver's two paths. openPushDestApp picks an activity from whichever fields a
 * push has set. onReceive handles package added and removed broadcasts by telling the UI to
 * refresh and reporting installs to the cloud. The first test clears one field at a time, so each
 * step shows the next choice in order.
 */
package com.galmeza.receiver;

import static com.galmeza.activity.TopOneActivityTest.await;
import static com.galmeza.activity.TopOneActivityTest.cloudEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galmeza.activity.CloudActivity;
import com.galmeza.activity.HoldActivity;
import com.galmeza.activity.LookoutActivity;
import com.galmeza.model.AirPush;
import com.galmeza.push.ActionConstants;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComputerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushGoesToWhatItsOwnFieldsName() {
        AirPush push = new AirPush();
        push.pushId = "p7";
        push.resId = "r1";
        push.pushUrl = "http://127.0.0.1:18765/files/page.html";
        push.destAction = Intent.ACTION_VIEW;
        push.destUri = "http://127.0.0.1:18765/files/page.html";

        // With destAction set, the intent is that action on destUri and names no component, so the
        // system picks the handler.
        Intent action = open(push);
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals(Uri.parse(push.destUri), action.getData());
        assertNull(action.getComponent());

        // An empty destAction falls through to the web page in LookoutActivity, carrying pushUrl
        // as an extra.
        push.destAction = "";
        Intent web = open(push);
        assertEquals(LookoutActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(push.pushUrl, web.getStringExtra(LookoutActivity.urlExtra));

        // With no action and no page, a set resId opens HoldActivity.
        push.pushUrl = "";
        Intent detail = open(push);
        assertEquals(HoldActivity.class.getName(), detail.getComponent().getClassName());

        // With nothing else set, CloudActivity gets the whole push as a serializable extra. The
        // pushId p7 shows it is the same push.
        push.resId = "";
        Intent list = open(push);
        assertEquals(CloudActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("p7", ((AirPush) list.getSerializableExtra(CloudActivity.pushExtra)).pushId);
    }

    @Test
    public void packageChangesAreReportedAndRedrawTheButtons() throws Exception {
        standin.StandIn.start();
        AtomicInteger refreshes = new AtomicInteger();
        // Counts each refresh broadcast the receiver sends.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.incrementAndGet();
            }
        }, new IntentFilter(ActionConstants.refreshStateAction));

        // Robolectric registers the manifest's receiver by its actions alone, so a package: URI
        // would not reach it through sendBroadcast
        ComputerReceiver receiver = new ComputerReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.standin.added")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.standin.added")));
        // One refresh is expected per package broadcast: two in all.
        assertTrue(await(() -> refreshes.get() == 2));
        // The server's event log must show org.standin.added with is_install 1 for the add and 0
        // for the remove.
        assertTrue(await(() -> cloudEvents().contains("\"org.standin.added\",\"is_install\":\"1\"")
                && cloudEvents().contains("\"org.standin.added\",\"is_install\":\"0\"")));
    }

    private Intent open(AirPush push) {
        ComputerReceiver.openPushDestApp(app, push);
        // Takes the activity the call started. It is null if the call started nothing.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK, so
        // every branch must set it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
