package com.ixtafen.colorfit;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.ew.sdk.SDKAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the store stand-in registered as the device would have it, the app started
 * through its splash screen, and the static state that outlives one test put back.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        // Runs the work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the store's billing stand-in for the intent BillingHelper binds to. */
    static void registerStore() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "StoreStandIn"), new StoreStandIn());
    }

    /** Runs the splash screen until its first-run task is done and it hands over. */
    static Intent runSplash() throws InterruptedException {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Waits at most 5 s (500 x 10 ms) for the first-run task; if it never finishes, the
        // handover below still runs.
        for (int i = 0; i < 500 && !splash.taskDone.get(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Ends the reveal directly instead of drawing the logo. The returned intent is null if the
        // splash started nothing.
        splash.onAnimationEnd();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the app as a user would and returns the home screen. */
    static ActivityController<MainActivity> launchMain() throws InterruptedException {
        // Registered before the main screen is built, so a bind from it finds the store.
        registerStore();
        // Built with the splash's own intent, so it receives what the splash put in it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, runSplash()).setup();
        idle();
        return main;
    }

    /** Puts back the static state that a test may have set. */
    static void reset() {
        // Runs what is still queued, such as the re-enabling of ButterKnife's debounced clicks.
        idle();
        // Each shared flag and list goes back to off or empty, after the queued work above has
        // run.
        SDKAgent.setVideoAvailable(false);
        SDKAgent.setNativeAvailable(false);
        StoreStandIn.clearPurchases();
        MainActivity.pendingUnlocks.clear();
    }
}
