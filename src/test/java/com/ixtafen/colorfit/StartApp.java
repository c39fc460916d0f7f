/*
 * Launches the app by hand and saves a picture of the screen. It first registers a local service
 * for the billing bind intent. It then resolves the launcher activity through the package manager
 * and builds it. It draws frames and drains the main looper until that activity finishes or a
 * minute passes. If an activity was started by then, that activity is built and focused. Its decor
 * view is finally drawn into target/screen.png.
 */
package com.ixtafen.colorfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.StoreStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, under Robolectric: the manifest's launcher activity, with
 * window focus and drawn frames until it hands over, then saves a picture of the screen.
 * Run it alone: mvn test -Dtest=StartApp (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The store's billing service is a host; its stand-in answers for it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StoreStandIn"), new StoreStandIn());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // This takes the first match, so a manifest with no launcher activity for this package
        // throws here with an empty list.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherClass, launch).setup();
        splash.windowFocusChanged(true);

        Activity current = splash.get();
        // This is a wall-clock cap of 60 seconds. If the launcher never finishes, the loop still
        // ends and the launcher's own screen is captured.
        long deadline = System.currentTimeMillis() + 60_000;
        // Each pass draws a frame, runs the main-looper tasks queued so far, and sleeps 10 ms so
        // work on other threads can move on.
        while (!current.isFinishing() && System.currentTimeMillis() < deadline) {
            draw(current);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This is null when nothing was started, for example after a timeout. In that case current
        // stays the launcher activity.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> main = Robolectric.buildActivity(nextClass, next).setup();
            main.windowFocusChanged(true);
            current = main.get();
        }
        // This runs what the newly built activity queued during setup, so the picture shows it
        // after those tasks.
        shadowOf(Looper.getMainLooper()).idle();

        // The path is relative to the working directory, which for a Maven run is the module root.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            draw(current).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + current.getClass().getSimpleName() + ": " + file);
    }

    /**
     * The decor view has its laid-out size here. The configured qualifiers give 360 by 640 dp at
     * xhdpi, which is 2x, so the display is 720 by 1280 pixels. A view with zero width or height
     * makes createBitmap throw.
     */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
