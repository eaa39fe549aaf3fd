/*
 * Runs the app's visible start path under Robolectric and saves a screenshot of each step. start
 * resolves the launcher activity from the manifest, waits for the dialog it shows, presses the
 * positive button to reach the popup activity, then clicks the popup's open view to reach the
 * destination, taking a shot after each step. open builds and shows an activity from an Intent,
 * await drives the main looper while polling, and shot draws the window and any dialog into a PNG.
 */
package com.galmeza;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command: mvn -B test -Dtest=StartRun. Starts the stand-in, launches the launcher that
 * the manifest names, and follows launcher and dialog, popup, destination, writing a PNG of each
 * under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        standin.StandIn.start();
        // MAIN and LAUNCHER are resolved within this package, so the run follows whichever
        // activity the manifest names.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity top = open(main);

        // Waits up to 15 s; ShadowDialog returns null until a dialog has been shown.
        Dialog dialog = await(ShadowDialog::getLatestDialog, 15000);
        assertNotNull("no push dialog", dialog);
        shot(top, dialog, "1-launcher.png");

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the activity it starts is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity popup = open(shadowOf(top).getNextStartedActivity());
        // A supplier that always returns null makes await idle the looper for the full 3 s, giving
        // the popup time to load before the shot.
        await(() -> null, 3000);
        shot(popup, null, "2-popup.png");

        int openId = popup.getResources().getIdentifier("ap_pop_open", "id", popup.getPackageName());
        popup.findViewById(openId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity dest = open(shadowOf(popup).getNextStartedActivity());
        await(() -> null, 5000);
        shot(dest, null, "3-destination.png");
    }

    private static Activity open(Intent intent) throws Exception {
        assertNotNull("no activity started", intent);
        // The class named in the intent is loaded and checked to be an Activity; setup and visible
        // take it through its lifecycle to resumed and attach its window so it can be drawn.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    // Runs the main looper until the value is there or the time is up
    private static <T> T await(Supplier<T> value, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1000000L;
        T result = null;
        while (result == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps 50 ms between rounds; a non-null value ends the wait, and null comes back if
            // time runs out.
            result = value.get();
            Thread.sleep(50);
        }
        return result;
    }

    private static void shot(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the activity's decor size; a dialog is drawn centred over a translucent
        // black fill so the activity shows dimmed behind it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + file.getAbsolutePath());
    }
}
