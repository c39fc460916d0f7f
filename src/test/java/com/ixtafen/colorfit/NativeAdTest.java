/*
 * Robolectric tests of the cross-promotion ad row in the home pattern list. Before each test,
 * setUp clears the ad manager's static instance and starts a local AdServer. It points the install
 * and stats system properties at that server, serves one PNG under two image names, and sets
 * online params that switch list ads on with two apps, Alpha at weight 9 and Beta at weight 5.
 * Each test then launches MainActivity and waits in await, which sleeps and idles the looper until
 * the row or its image shows. tearDown undoes every param, property and static the setup touched,
 * so the next test starts fresh.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.SDKAgent;

import example.AdServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/** The cross-promotion ads in the home pattern list, from a remote config and this machine's ad server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAdTest {
    /**
     * Every online param setUp writes, so tearDown can clear all of them by name.
     */
    private static final String[] PARAMS = {"native_switch", "native_ads", "switch_list_item_ad", "upload_stats"};
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // The reset runs here as well as in tearDown, so no manager left from an earlier run holds
        // on to another Application.
        resetAdManager();
        server = new AdServer(0);
        // Both URLs are set before any test launches an activity, so they point at this test's
        // server from the start.
        System.setProperty("nativead.install.url", server.url("/install"));
        System.setProperty("nativead.stats.url", server.url("/stats"));
        // Both apps get the same bytes, because the tests only check that a drawable appears, not
        // which picture it is.
        byte[] png = Files.readAllBytes(Paths.get("src/main/assets/thumb/ring.png"));
        server.putImage("alpha.png", png);
        server.putImage("beta.png", png);
        SDKAgent.setOnlineParam("native_switch", "1");
        SDKAgent.setOnlineParam("switch_list_item_ad", "1");
        SDKAgent.setOnlineParam("upload_stats", "1");
        // One ad shows, after the first pattern; the other waits as the candidate.
        SDKAgent.setOnlineParam("native_ads", "{\"listAdConfig\":{\"count\":1,\"offset\":1,\"interval\":2,\"repeat\":true},"
                + "\"bannerAdConfig\":{\"count\":1,\"offset\":0,\"interval\":1,\"repeat\":false},\"apps\":["
                + app("Alpha", 9) + "," + app("Beta", 5) + "]}");
    }

    /**
     * Builds one app entry of the native_ads JSON. The package is com.example plus the lowercased
     * name, the image sits at /images/ on this server, listAd is true and the English title is the
     * name. For example, app("Alpha", 9) gives pkg com.example.alpha and image /images/alpha.png,
     * which the click and stats tests expect. The name is pasted in unescaped, so it must not
     * contain a quote.
     */
    private String app(String name, int weight) {
        String image = server.url("/images/" + name.toLowerCase() + ".png");
        return "{\"name\":\"" + name + "\",\"pkg\":\"com.example." + name.toLowerCase() + "\",\"weight\":" + weight
                + ",\"listAd\":true,\"images\":[{\"url\":\"" + image + "\"}],\"title\":{\"en\":\"" + name + "\"}}";
    }

    @After
    public void tearDown() throws Exception {
        for (String key : PARAMS) {
            SDKAgent.setOnlineParam(key, null);
        }
        // listItemAdOn is a static field, so it is switched off by hand rather than left for the
        // next test.
        AdConfig2.listItemAdOn = false;
        System.clearProperty("nativead.install.url");
        System.clearProperty("nativead.stats.url");
        server.close();
        resetAdManager();
        TestSupport.reset();
    }

    /** NativeAdManager keeps the first Application it saw; each test starts another. */
    private static void resetAdManager() throws Exception {
        // Nulls the static field named instance through reflection, so the next launch creates a
        // manager for the current test's Application.
        Field instance = Class.forName("com.ixtafen.nativead.NativeAdManager").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and running pending looper work each round, so it
     * gives up after about 10 seconds. The final assert checks once more, so a condition met on
     * the last round still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null until the ad row is in the layout, which is why callers await it first.
     */
    private static View adRow(MainActivity main) {
        return main.findViewById(com.ixtafen.nativead.R.id.native_ad_background);
    }

    /**
     * True only when the row exists and its image view already holds a drawable.
     */
    private static boolean adImageShown(MainActivity main) {
        View row = adRow(main);
        return row != null && ((ImageView) row.findViewById(com.ixtafen.nativead.R.id.native_ad_image)).getDrawable() != null;
    }

    private static String adTitle(MainActivity main) {
        return ((TextView) adRow(main).findViewById(com.ixtafen.nativead.R.id.native_ad_title)).getText().toString();
    }

    @Test
    public void adsAppearInThePatternListWithTheirImages() throws Exception {
        final MainActivity main = TestSupport.launchMain().get();
        await(() -> adImageShown(main));

        // With offset 1 the single ad (count 1) sits after the first pattern, at child index 1.
        // Alpha, not Beta, fills that slot.
        View row = adRow(main);
        ViewGroup list = (ViewGroup) row.getParent();
        assertEquals(1, list.indexOfChild(row));
        assertEquals(4, list.getChildCount());
        assertEquals("Alpha", adTitle(main));
    }

    @Test
    public void anImageDroppedFromAFullCacheIsDownloadedAgain() throws Exception {
        ActivityController<MainActivity> first = TestSupport.launchMain();
        await(() -> adImageShown(first.get()));
        first.pause().stop().destroy();
        // By the next start the cache is past its 32 MiB: alpha's image, its only
        // file so far, is the oldest.
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad_image");
        File alpha = cache.listFiles()[0];
        File other = new File(cache, "1.png");
        // 33 << 20 is 33 MiB, just over the 32 MiB limit, so the cache is over its limit without
        // any data being written.
        try (RandomAccessFile file = new RandomAccessFile(other, "rw")) {
            file.setLength(33 << 20);
        }
        // Keeps the large file a minute newer than alpha's, so alpha's file is the older of the
        // two.
        other.setLastModified(alpha.lastModified() + 60000);
        // The second launch then gets a new manager instead of the one that already showed alpha's
        // image.
        resetAdManager();

        final MainActivity main = TestSupport.launchMain().get();
        // Passes only if alpha's image is shown again after it has been dropped from the cache.
        await(() -> adImageShown(main));
    }

    @Test
    public void clickingAnAdOpensItsMarketPageWithTheReferrer() throws Exception {
        final MainActivity main = TestSupport.launchMain().get();
        // Clicking needs only the row, so the test does not wait for the image.
        await(() -> adRow(main) != null);
        adRow(main).performClick();

        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // One URL-encoded referrer parameter carries a fixed utm_source and the ad's image file
        // name, alpha.png, as utm_content.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.alpha"
                + "&referrer=utm_source%3Dcom.ew.coloring.mandala%26utm_content%3Dalpha.png", market.getDataString());
    }

    @Test
    public void impressionsAndClicksReachTheStatsServerOnceTheUiIsHidden() throws Exception {
        // The device has been up a while: an ad view counts no impression in the first second.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        final MainActivity main = TestSupport.launchMain().get();
        await(() -> adRow(main) != null);
        adRow(main).performClick();
        // The UI_HIDDEN trim level stands for the app moving to the background, which is the
        // moment the stats are expected to be sent.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

        // poll waits up to 10 seconds and returns null if nothing arrives, in which case building
        // the JSONObject throws and the test fails.
        JSONObject stats = new JSONObject(server.stats.poll(10, TimeUnit.SECONDS));
        assertEquals(main.getPackageName(), stats.getString("r"));
        JSONObject alpha = stats.getJSONArray("a").getJSONObject(0);
        assertEquals("com.example.alpha", alpha.getString("i"));
        assertEquals(server.url("/images/alpha.png"), alpha.getString("p"));
        // s only has to be positive, while c must equal the single click made above.
        assertTrue(alpha.getInt("s") > 0);
        assertEquals(1, alpha.getInt("c"));
    }

    @Test
    public void aClickedAdGivesItsSlotToTheCandidateWhenTheUserIsBack() throws Exception {
        // The controller is kept so the loop below can pause and resume the activity.
        final ActivityController<MainActivity> controller = TestSupport.launchMain();
        final MainActivity main = controller.get();
        await(() -> adImageShown(main));
        adRow(main).performClick();
        // The user comes back from the market until the candidate's image is here.
        await(() -> {
            // Each round pauses and resumes the activity, standing for a return from the store,
            // until the row's title reads Beta.
            controller.pause().resume();
            return "Beta".equals(adTitle(main));
        });

        View row = adRow(main);
        // Beta takes the same index 1 that Alpha held.
        assertEquals(1, ((ViewGroup) row.getParent()).indexOfChild(row));
        await(() -> adImageShown(main));
    }
}
