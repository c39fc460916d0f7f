/*
 * Robolectric tests for two kinds of screen. Each legal page must load its HTML asset into the
 * WebView, and that asset must carry the expected heading. Main2Activity's images must step their
 * drawable level on each click. After each test, TestSupport.reset puts back the static state and
 * runs what is still queued on the main looper.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void privacyAndTermsPagesLoadTheirAsset() throws Exception {
        // Each row holds the activity class, its asset path under the assets folder, and the text
        // that must appear inside the page's h1 element.
        Object[][] pages = {{PrivateActivity.class, "html/privacypolicy.html", "Privacy Policy"},
                {TermActivity.class, "html/termsofservice.html", "Terms of Service"}};
        for (Object[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) page[0]);
            Activity activity = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class), intent).setup().get();
            WebView webView = activity.findViewById(com.ew.coloring.mandala.R.id.webView);
            assertEquals("file:///android_asset/" + page[1], shadowOf(webView).getLastLoadedUrl());
            try (InputStream in = activity.getAssets().open((String) page[1])) {
                // With the "\A" delimiter, next() returns the whole stream as one token, so the
                // check covers the entire page.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>" + page[2] + "</h1>"));
            }
        }
    }

    @Test
    public void main2StepsItsImagesThroughTheLevels() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        ViewGroup images = (ViewGroup) root.getChildAt(0);
        int[] expected = {1, 2, 3, 1, 2, 3};
        for (int i = 0; i < expected.length; i++) {
            // Clicks alternate between the first two children. The expected levels still run 1, 2,
            // 3 and then wrap to 1, so the test expects the level sequence to advance once per
            // click whichever image is tapped.
            ImageView image = (ImageView) images.getChildAt(i % 2);
            assertTrue(image.performClick());
            assertEquals(expected[i], image.getDrawable().getLevel());
        }
    }
}
