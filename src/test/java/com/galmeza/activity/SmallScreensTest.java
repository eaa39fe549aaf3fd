/*
 * Opens three small screens and checks that each one is still running after setup. For two of them
 * it also checks that clicking their named button finishes the activity. assertButtonCloses holds
 * the shared build, click and check steps.
 */
package com.galmeza.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static void assertButtonCloses(Class<? extends Activity> type, String buttonId) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(activity.getResources().getIdentifier(buttonId, "id", "com.galmeza")).performClick();
        // The class's simple name is the failure message, so a failed check names the screen.
        assertTrue(type.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void eachScreenOpensAndItsButtonClosesIt() {
        // ThinkActivity gets only the open check; no button of it is clicked here.
        assertFalse(Robolectric.buildActivity(ThinkActivity.class).setup().get().isFinishing());
        assertButtonCloses(WhatActivity.class, "ap_what_close");
        assertButtonCloses(DisclaimerActivity.class, "ap_disclaimer_back");
    }
}
