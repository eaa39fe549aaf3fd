/*
 * Tests TopOneActivity's start and back flows and DoPopActivity against the local server started
 * by StandIn.start(). On start the activity shows an AlertDialog for the first push. Its positive
 * button starts DoPopActivity with the AirPush as a serializable extra, and the popup's open
 * button starts HoldActivity and finishes. await idles the main looper until a condition holds,
 * and cloudEvents reads what the server's log endpoint has received so that reports can be matched
 * as substrings.
 */
package com.galmeza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmeza.model.AirPush;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopOneActivityTest {

    @Before
    public void setUp() {
        standin.StandIn.start();
    }

    @Test
    public void startOffersTheFirstPushAndThePopupOpensItsDestination() throws Exception {
        TopOneActivity top = Robolectric.buildActivity(TopOneActivity.class).setup().get();
        // The dialog appears only after asynchronous work, so the test polls instead of checking
        // once.
        assertTrue("no push dialog", await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stand Notes", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent popupIntent = shadowOf(top).getNextStartedActivity();
        assertEquals(DoPopActivity.class.getName(), popupIntent.getComponent().getClassName());
        // The intent must carry the push the dialog offered, identified by pushId "p1".
        assertEquals("p1", ((AirPush) popupIntent.getSerializableExtra(DoPopActivity.pushKey)).pushId);

        DoPopActivity popup = Robolectric.buildActivity(DoPopActivity.class, popupIntent).setup().get();
        assertEquals("Stand Notes", ((TextView) popup.findViewById(id(popup, "ap_pop_title"))).getText().toString());
        popup.findViewById(id(popup, "ap_pop_open")).performClick();
        assertEquals(HoldActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        // The popup finishes itself after starting its destination.
        assertTrue(popup.isFinishing());

        // The start's reports reach the log cloud
        assertTrue(await(() -> cloudEvents().contains("\"req_type\":\"marketStart\"")));
        assertTrue(await(() -> cloudEvents().contains("\"push_id\":\"p1\",\"airpush_type\":\"1\",\"req_type\":\"receiveAirpush\"")));
        assertTrue(await(() -> cloudEvents().contains("\"push_id\":\"p1\",\"dest_apk_id\"")));
    }

    @Test
    public void popupCloseOnlyCloses() {
        // A hand-built push is enough here, since closing never uses the push's destination.
        AirPush push = new AirPush();
        push.pushId = "p9";
        push.resId = "r1";
        DoPopActivity popup = Robolectric.buildActivity(DoPopActivity.class,
                new Intent().putExtra(DoPopActivity.pushKey, push)).setup().get();
        popup.findViewById(id(popup, "ap_pop_close")).performClick();
        assertTrue(popup.isFinishing());
        // Null shows that the close button started no activity.
        assertNull(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void backAsksWithDialogOneAndOkOrCancelLeaves() {
        TopOneActivity top = Robolectric.buildActivity(TopOneActivity.class).setup().get();
        // Back shows an exit dialog instead of finishing right away.
        top.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(top.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());

        TopOneActivity other = Robolectric.buildActivity(TopOneActivity.class).setup().get();
        other.onBackPressed();
        // Cancelling the dialog also finishes the activity, just as OK does.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    static int id(android.app.Activity activity, String name) {
        // The id is resolved against the activity's own package name rather than a fixed one.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** What the stand-in's log cloud has received so far, its bodies unescaped. */
    public static String cloudEvents() {
        try (InputStream in = new URL("http://127.0.0.1:18765/cloud/events").openStream()) {
            // The "\A" delimiter makes Scanner return the whole stream as one token. Any failure,
            // including an empty body where next() throws, yields "", so await keeps polling
            // instead of failing.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("\\", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 10,000,000,000 ns is ten seconds; nanoTime is used so changes to the wall clock cannot
        // shorten or stretch the wait.
        long end = System.nanoTime() + 10000000000L;
        while (System.nanoTime() < end) {
            // The looper is idled before each check so posted results are seen on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
