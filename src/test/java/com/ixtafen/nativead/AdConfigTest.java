package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests AdConfig2.parse on a config with list and banner settings and four apps. Under a French
 * locale, each kept app keeps one image chosen by language and by square or wide shape, and its
 * title is taken in French where one exists. Apps are ordered by weight. A second test checks that
 * this order stays correct when many apps share weights.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * The apps have weights 3, 2, 1 and 0. Images carry an optional lang tag, and a nonsquare flag
     * marks wide images.
     */
    private static final String CONFIG = "{listAdConfig:{count:2,offset:1,interval:3,repeat:false},"
            + "bannerAdConfig:{count:1,offset:0,interval:1,interval2:4,repeat:true},apps:["
            + "{name:'A',pkg:'a',weight:3,title:{en:'Alpha',fr:'Alpha FR'},images:["
            + "{url:'a-fr',lang:'fr'},{url:'a-en',lang:'en'},{url:'a'},{url:'a-wide-fr',lang:'fr',nonsquare:true}]},"
            + "{name:'B',pkg:'b',weight:2,title:{en:'Beta'},images:[{url:'b-en',lang:'en'},{url:'b'},{url:'b-wide-fr',lang:'fr',nonsquare:true}]},"
            + "{name:'C',pkg:'c',weight:1,images:[{url:'c-wide',nonsquare:true}]},"
            + "{name:'D',pkg:'d',weight:0,images:[{url:'d-en',lang:'en'}]}]}";
    /**
     * Locale.setDefault is process-wide, so the starting locale is saved here and put back after
     * each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void eachAppKeepsTheImagesOfTheDeviceLanguageAndShape() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        AdConfig2 square = AdConfig2.parse(null, CONFIG, false);
        // A has a French image: only that one stays. B has no square one: its untagged image stays,
        // not the English one. C has no square image, D none but in English: both are left out.
        assertEquals(2, square.apps.size());
        assertEquals("a-fr", square.apps.get(0).imageUrl);
        assertEquals(1, square.apps.get(0).images.size());
        assertEquals("Alpha FR", square.apps.get(0).title);
        assertEquals("b", square.apps.get(1).imageUrl);
        assertEquals(1, square.apps.get(1).images.size());
        assertEquals("Beta", square.apps.get(1).title);
        assertEquals(13, square.listConfig.secondInterval);
        // The banner config gives interval2 as 4, and it comes back as secondInterval.
        assertEquals(4, square.bannerConfig.secondInterval);

        // Asking for wide images keeps A, B and C, each with its nonsquare image. D has only a
        // square English image, so it is still left out.
        AdConfig2 wide = AdConfig2.parse(null, CONFIG, true);
        assertEquals(3, wide.apps.size());
        assertEquals("a-wide-fr", wide.apps.get(0).imageUrl);
        assertEquals("b-wide-fr", wide.apps.get(1).imageUrl);
        assertEquals("c-wide", wide.apps.get(2).imageUrl);
    }

    @Test
    public void manyAppsSharingFewWeightsAlwaysParse() throws Exception {
        StringBuilder apps = new StringBuilder();
        // Across 64 apps, weights cycle through 0, 1 and 2. That gives 22 apps at weight 0 and 21
        // each at weights 1 and 2.
        for (int i = 0; i < 64; i++) {
            apps.append(i > 0 ? "," : "").append("{name:'A").append(i).append("',pkg:'a").append(i)
                    .append("',weight:").append(i % 3).append(",images:[{url:'a").append(i).append("'}]}");
        }
        // This keeps the list and banner configs up to and including "apps:[", which is 6
        // characters, then appends the generated apps and closes the array and the object.
        String config = CONFIG.substring(0, CONFIG.indexOf("apps:[") + 6) + apps + "]}";
        // Ties are ordered at random on each parse; every order must still be a valid sort.
        for (int parse = 0; parse < 500; parse++) {
            AdConfig2 parsed = AdConfig2.parse(null, config, false);
            assertEquals(64, parsed.apps.size());
            // The highest weight comes first and the lowest last on every one of the 500 parses.
            assertEquals(2, parsed.apps.get(0).weight);
            assertEquals(0, parsed.apps.get(63).weight);
        }
    }
}
