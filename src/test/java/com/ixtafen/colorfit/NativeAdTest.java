package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ew.sdk.SDKAgent;

import example.AdServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The cross-promotion ads in the home pattern list, from a remote config and this machine's ad server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAdTest {
    private static final String[] PARAMS = {"native_switch", "native_ads", "switch_list_item_ad", "upload_stats"};
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        resetAdManager();
        server = new AdServer(0);
        System.setProperty("nativead.install.url", server.url("/install"));
        System.setProperty("nativead.stats.url", server.url("/stats"));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("thumb/ring.png")) {
            byte[] png = new byte[in.available()];
            in.read(png);
            server.putImage("alpha.png", png);
            server.putImage("beta.png", png);
        }
        SDKAgent.setOnlineParam("native_switch", "1");
        SDKAgent.setOnlineParam("switch_list_item_ad", "1");
        SDKAgent.setOnlineParam("upload_stats", "1");
        // One ad shows, after the first pattern; the other waits as the candidate.
        SDKAgent.setOnlineParam("native_ads", "{\"listAdConfig\":{\"count\":1,\"offset\":1,\"interval\":2,\"repeat\":true},"
                + "\"bannerAdConfig\":{\"count\":1,\"offset\":0,\"interval\":1,\"repeat\":false},\"apps\":["
                + app("Alpha", 9) + "," + app("Beta", 5) + "]}");
    }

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
        AdConfig2.listItemAdOn = false;
        System.clearProperty("nativead.install.url");
        System.clearProperty("nativead.stats.url");
        server.close();
        resetAdManager();
        TestSupport.reset();
    }

    /** NativeAdManager keeps the first Application it saw; each test starts another. */
    private static void resetAdManager() throws Exception {
        Field instance = Class.forName("com.ixtafen.nativead.NativeAdManager").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View adRow(MainActivity main) {
        return main.findViewById(com.ixtafen.nativead.R.id.native_ad_background);
    }

    private static boolean adImageShown(MainActivity main) {
        View row = adRow(main);
        return row != null && ((ImageView) row.findViewById(com.ixtafen.nativead.R.id.native_ad_image)).getDrawable() != null;
    }

    @Test
    public void adsAppearInThePatternListWithTheirImages() throws Exception {
        final MainActivity main = TestSupport.launchMain().get();
        await(() -> adImageShown(main));

        View row = adRow(main);
        ViewGroup list = (ViewGroup) row.getParent();
        assertEquals(1, list.indexOfChild(row));
        assertEquals(4, list.getChildCount());
        assertEquals("Alpha", ((TextView) row.findViewById(com.ixtafen.nativead.R.id.native_ad_title)).getText().toString());
    }
}
