package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ViewAnimator;

import com.android.vending.billing.StoreStandIn;
import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.dao.DaoMaster;
import com.ixtafen.colorfit.dao.Work;
import com.ixtafen.colorfit.dao.WorkDao;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.colorfit.util.DatabaseHelper;
import com.ixtafen.common.SocialMedia;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    @Before
    public void setUp() {
        SDKAgent.setOnlineParam("switch_mission", "1");
    }

    @After
    public void tearDown() {
        SDKAgent.setOnlineParam("switch_mission", null);
        TestSupport.reset();
    }

    /**
     * The idle runs after the click so dialogs and fragment transactions exist before the next
     * findViewById.
     */
    private static void click(View view) {
        view.performClick();
        TestSupport.idle();
    }

    /**
     * Returns null when no fragment has that tag; the cast assumes any fragment under the tag is a
     * CommonDialog.
     */
    private static CommonDialog dialog(MainActivity main) {
        return (CommonDialog) main.getSupportFragmentManager().findFragmentByTag("CommonDialog");
    }

    @Test
    public void theUnpaidStoreKeepsItemsLockedAndOwnedProductsUnlockThem() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // With nothing bought, vip is off and the first lock is visible.
        assertFalse(main.vipUnlocked);
        assertEquals(View.VISIBLE, main.locks[0].getVisibility());

        click(main.noAds);
        assertEquals(CommonDialog.Type.PURCHASE_NOADS, dialog(main).getArguments().getSerializable("KEY_TYPE"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.no_ad_price));
        assertEquals(main.getString(R.string.buy_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getFlag(main, "remove_ads"));

        // The store now owns the product: the result of the purchase makes the app ask it again.
        StoreStandIn.recordPurchase("remove_ads");
        // 1000 is the request code the activity is handed for the purchase result.
        main.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        assertTrue(AppPreferences.getFlag(main, "remove_ads"));
        assertTrue(main.vipUnlocked);
        // The lock becomes INVISIBLE rather than GONE, so it still keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.locks[0].getVisibility());
    }

    @Test
    public void aLockedPatternCountsDownUntilAVideoIsThere() throws Exception {
        // The splash runs by hand instead of through launchMain, so the first work can be locked
        // in the database before MainActivity is built.
        TestSupport.registerStore();
        Intent main = TestSupport.runSplash();
        WorkDao works = new DaoMaster(new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()).newSession().getWorkDao();
        // limit(1).unique() returns the first stored work. It is locked and written back, so the
        // first row of the list shows the vip mark.
        Work first = works.queryBuilder().limit(1).unique();
        first.setLock(true);
        works.update(first);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.idle();
        View row = activity.recyclerView.findViewById(R.id.bg);
        assertEquals(View.VISIBLE, row.findViewById(R.id.vip).getVisibility());

        click(row.findViewById(R.id.im));
        // workBench stays GONE, because tapping a locked pattern opens a dialog instead of the
        // colouring screen.
        assertEquals(View.GONE, activity.workBench.getVisibility());
        ViewAnimator animator = ShadowDialog.getLatestDialog().findViewById(R.id.viewAnimator);
        // The animator starts on child 0. Idling the main looper for ten minutes and one second
        // moves it to child 1.
        assertEquals(0, animator.getDisplayedChild());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));
        assertEquals(1, animator.getDisplayedChild());
        dialog(activity).dismiss();
        TestSupport.idle();

        // Once a video is available, the same tap opens the dialog straight on child 3.
        SDKAgent.setVideoAvailable(true);
        click(row.findViewById(R.id.im));
        animator = ShadowDialog.getLatestDialog().findViewById(R.id.viewAnimator);
        assertEquals(3, animator.getDisplayedChild());
    }

    @Test
    public void aFollowMissionUnlocksItsColourGroup() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity main = controller.get();
        // Prompt 2 with reward colorGroup2 opens a follow mission, whose action starts a view
        // intent for the account page.
        main.showNoAdsPrompt(2, "colorGroup2");
        TestSupport.idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action));
        Intent social = shadowOf(main).getNextStartedActivity();
        assertEquals("https://instagram.com/example", social.getDataString());
        // The loop only sleeps, without idling the looper, for up to 500 rounds of 10 ms (5 s)
        // until the colorGroup2 flag reads false.
        for (int i = 0; i < 500 && AppPreferences.getFlagDefaultTrue(main, "colorGroup2"); i++) {
            Thread.sleep(10);
        }
        assertFalse(AppPreferences.getFlagDefaultTrue(main, "colorGroup2"));
        // The pattern is opened only after this pause and resume.
        controller.pause().resume();
        main.recyclerView.findViewById(R.id.im).performClick();
        TestSupport.idle();
        // Page 2 holds the rewarded group; every page the pager has built must then report itself
        // unlocked.
        main.colorPager.setCurrentItem(2);
        TestSupport.idle();
        for (int i = 0; i < main.colorPager.getChildCount(); i++) {
            assertFalse(((ColorGroupLayout) main.colorPager.getChildAt(i)).isLocked());
        }
    }

    @Test
    public void aFollowMissionOnAnotherNetworkOpensNothing() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // This mission has the same reward and type as a follow mission but names another network,
        // and it is shown with the same MISSION arguments the app uses.
        Mission mission = new Mission();
        mission.reward = "colorGroup2";
        mission.level = 1;
        mission.type = "follow";
        mission.platform = SocialMedia.GOOGLE_PLUS.displayName;
        mission.account = "example";
        Bundle args = new Bundle();
        args.putSerializable("KEY_TYPE", CommonDialog.Type.MISSION);
        args.putParcelable("KEY_MISSION", mission);
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(args);
        commonDialog.show(main.getSupportFragmentManager(), "CommonDialog");
        TestSupport.idle();

        // The action only closes the dialog and starts no activity for this network.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The system's package-added broadcast, handed to the receivers the manifest registers for it. */
    private static void packageAdded(String packageName) {
        // The package: URI names the added package. Each receiver gets the intent directly, then
        // the looper idles so their work finishes before the asserts.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }
        TestSupport.idle();
    }

    @Test
    public void aDownloadMissionUnlocksItsBrushWhenTheAppIsInstalled() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // locks[1] opens the download mission, whose action starts a store page with id set to
        // com.example.paint.
        click(main.locks[1]);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action));
        assertEquals("com.example.paint", Uri.parse(shadowOf(main).getNextStartedActivity().getDataString()).getQueryParameter("id"));

        // Installing another package leaves lock 1 visible; only the mission's own package hides
        // it, and lock 0 is untouched.
        packageAdded("com.example.other");
        assertEquals(View.VISIBLE, main.locks[1].getVisibility());
        packageAdded("com.example.paint");
        assertEquals(View.INVISIBLE, main.locks[1].getVisibility());
        assertEquals(View.VISIBLE, main.locks[0].getVisibility());
    }

    @Test
    public void theMissionDialogOffersTheNoAdsPurchase() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        // locks[0] opens the mission dialog, and its vip button replaces it with the
        // PURCHASE_NOADS dialog.
        click(main.locks[0]);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.vip));
        assertEquals(CommonDialog.Type.PURCHASE_NOADS, dialog(main).getArguments().getSerializable("KEY_TYPE"));
    }
}
