/*
 * Robolectric tests of the home screen's dialogs and the help dialog: rate and feedback, more
 * apps, the two-page help with its dot indicator, and the host being told when a dialog is
 * dismissed. Clicks go through a helper that asserts a listener handled them and then lets the
 * test support idle. External apps are faked by adding resolve entries to the shadow package
 * manager. The shadow activity shows which intent, if any, was started. A subclass of the home
 * screen records each dialog action it receives, so the last test can check what the host is told.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonDialogTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Clicks a view of the app's current window or dialog and lets the main thread run. */
    private static void click(View view) {
        // Asserting the return value makes the test fail when the view has no click listener.
        assertTrue(view.performClick());
        TestSupport.idle();
    }

    private static Dialog dialog() {
        // Returns the most recent dialog Robolectric has seen shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Makes the package manager resolve intents like this one to an installed app. */
    private static void install(MainActivity main, Intent intent) {
        // Builds a resolve entry with a package and an activity name. The shadow package manager
        // then reports an app for intents matching this one.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.handler";
        info.activityInfo.name = "app.handler.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void feedbackShowsTheToastWithoutAnEmailAppAndTheChooserWithOne() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        click(main.rate);
        // With no mail app installed, feedback must show the no-email toast and start no activity.
        click(dialog().findViewById(R.id.feedback));
        assertEquals(main.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // After a mail handler is added, feedback starts a chooser that wraps the SENDTO intent.
        // The intent carries the asserted address, and its subject is the app name followed by "
        // 16". The dialog closes as well.
        install(main, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")));
        click(main.rate);
        click(dialog().findViewById(R.id.feedback));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", email.getDataString());
        assertEquals(main.getString(R.string.app_name) + " 16", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void rateOpensTheMarketPageOrTheWebStoreWithoutAMarketApp() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        String id = main.getPackageName();
        click(main.rate);
        // With no market app, the rate button opens the store's web page for the package id.
        click(dialog().findViewById(R.id.rate));
        assertEquals("https://play.google.com/store/apps/details?id=" + id,
                shadowOf(main).getNextStartedActivity().getDataString());

        // Once a market handler exists, the rate button opens the market details URI instead, and
        // the dialog is dismissed.
        install(main, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        click(main.rate);
        click(dialog().findViewById(R.id.rate));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + id, market.getDataString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void moreAppsYesOpensTheMoreAppsPageAndNoOnlyDismisses() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        click(main.moreApp);
        // No closes the dialog without starting anything. A second opening is then answered with
        // yes, which opens the more_apps_url string.
        click(dialog().findViewById(R.id.no));
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main.moreApp);
        click(dialog().findViewById(R.id.yes));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(main.getString(R.string.more_apps_url), page.getDataString());
        assertFalse(dialog().isShowing());
    }

    /** Which half of the indicator holds more painted pixels: 0 left, 1 right. */
    private static int filledDot(View indicator) {
        // Draws the indicator into a bitmap and counts the non-zero pixels in each half. x * 2 /
        // width sends the left half to 0 and the right half to 1. For example, with a width of 40,
        // x from 0 to 19 goes to 0 and x from 20 to 39 goes to 1.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int[] painted = new int[2];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    painted[x * 2 / bitmap.getWidth()]++;
                }
            }
        }
        // Equal counts fail the test, rather than being read as the right dot.
        assertTrue(painted[0] != painted[1]);
        return painted[0] > painted[1] ? 0 : 1;
    }

    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single event whose down time and event time are both now, followed by an idle, so the
        // pager handles each step before the next arrives.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        TestSupport.idle();
    }

    @Test
    public void helpShowsTwoPagesWithDotsThatFollowASwipeAndATapOutsideTheCardClosesIt() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        click(main.recyclerView.findViewById(R.id.im));
        assertEquals(View.VISIBLE, main.workBench.getVisibility());
        click(main.help);

        View root = dialog().getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.viewPager);
        View indicator = root.findViewById(R.id.pageIndicator);
        // Each page's card must show, as its second child, the fill help text on page 0 and the
        // zoom help text on page 1.
        assertEquals(2, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            ViewGroup card = pager.getChildAt(page).findViewById(R.id.container);
            assertEquals(main.getString(page == 0 ? R.string.help_fill : R.string.help_zoom),
                    ((TextView) card.getChildAt(1)).getText().toString());
        }
        assertEquals(0, filledDot(indicator));

        int width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // A swipe from 90 to 10 percent of the pager's width moves to page 1, and the filled dot
        // moves to the right half.
        touch(root, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        touch(root, MotionEvent.ACTION_MOVE, width * 0.5f, y);
        touch(root, MotionEvent.ACTION_UP, width * 0.1f, y);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, filledDot(indicator));

        // A tap on the card keeps the page; one beside it closes the help.
        touch(root, MotionEvent.ACTION_DOWN, width / 2f, y);
        touch(root, MotionEvent.ACTION_UP, width / 2f, y);
        assertTrue(dialog().isShowing());
        // x 4 lies at the far left edge, beside the card, so this tap must close the help.
        touch(root, MotionEvent.ACTION_DOWN, 4, y);
        touch(root, MotionEvent.ACTION_UP, 4, y);
        assertFalse(dialog().isShowing());
    }

    /** The home screen, recording the actions its dialogs report. */
    public static class RecordingMain extends MainActivity {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onAction(CommonDialog.Type type, CommonDialog.Action action) {
            // The action is recorded as the type and the action joined by a space, before the home
            // screen's own handling runs.
            actions.add(type + " " + action);
            super.onAction(type, action);
        }
    }

    @Test
    public void everyDismissalReportsDismissToTheHost() throws Exception {
        TestSupport.registerStore();
        // The recording home screen is started with the intent from runSplash, after the store has
        // been registered.
        RecordingMain main = Robolectric.buildActivity(RecordingMain.class, TestSupport.runSplash()).setup().get();
        TestSupport.idle();
        // A button that dismisses, and the back key that cancels.
        for (int opener : new int[]{R.id.more_app, R.id.rate}) {
            // The list is cleared for each opener, so each check sees only that dialog's reports.
            main.actions.clear();
            click(main.findViewById(opener));
            if (opener == R.id.more_app) {
                click(dialog().findViewById(R.id.close));
            } else {
                dialog().onBackPressed();
                TestSupport.idle();
            }
            assertFalse(dialog().isShowing());
            // Whether closed by its button or cancelled with back, each dialog must report exactly
            // one action, "DISMISS YES".
            assertEquals(Arrays.asList("DISMISS YES"), main.actions);
        }
    }
}
