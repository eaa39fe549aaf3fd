/*
 * Checks that LookoutActivity loads the URL from its intent extra into its WebView, and that its
 * progress bar follows the WebChromeClient's progress callbacks. The test looks up the WebView by
 * resource name. It then calls onProgressChanged directly and reads the activity's progressBar
 * after each step.
 */
package com.galmeza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LookoutActivityTest {

    @Test
    public void thePageLoadsWithTheProgressBarFollowingItUntil100() {
        String url = "http://127.0.0.1:18765/files/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookoutActivity.class)
                .putExtra(LookoutActivity.urlExtra, url);
        // setup().visible() runs the lifecycle through resume and attaches the window, so the view
        // tree and the loaded URL exist before they are checked.
        LookoutActivity activity = Robolectric.buildActivity(LookoutActivity.class, intent).setup().visible().get();
        WebView web = (WebView) activity.findViewById(
                activity.getResources().getIdentifier("ap_lookout_web", "id", "com.galmeza"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Calling the client directly plays the part of the page reporting progress: 40 must be
        // copied into the bar and leave it visible.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // At 100 the bar is removed from layout (GONE), not merely hidden.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // A new page brings the bar back
        chrome.onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }
}
