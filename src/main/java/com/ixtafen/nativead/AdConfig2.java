/*
 * Builds an ad configuration from a JSON string: a list-ad placement, a banner-ad placement and a
 * list of promoted apps. parse is the only way to get an instance. Required keys are read with get
 * methods, so a missing key or a wrong type throws JSONException, while optional keys fall back to
 * defaults. Each app keeps only the images that fit the device's shape and language, and picks one
 * of them at random. The finished app list is ordered by NativeApp's weight comparison.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdConfig2 {

    /**
     * Used for the final app shuffle; image lists are shuffled with Collections' own random
     * source.
     */
    static final Random random = new Random();

    public static class AdPlacement extends NativeApp.PlacementConfig {
    }

    public static class AppEntry extends NativeApp {
    }

    public AdPlacement listConfig;
    public AdPlacement bannerConfig;
    public List<AppEntry> apps;
    /**
     * Zero when the JSON has no createdAt, since optLong falls back to 0.
     */
    public long createdAt;

    private AdConfig2() {
    }

    public static AdConfig2 parse(NativeAdManager manager, String configInJson, boolean isNonSquareDevice) throws JSONException {
        AdConfig2 config = new AdConfig2();
        JSONObject json = new JSONObject(configInJson);

        AdPlacement listPlacement = new AdPlacement();
        config.createdAt = json.optLong("createdAt");
        JSONObject listPlacementJson = json.getJSONObject("listAdConfig");
        listPlacement.count = listPlacementJson.getInt("count");
        listPlacement.offset = listPlacementJson.getInt("offset");
        listPlacement.interval = listPlacementJson.getInt("interval");
        // When interval2 is absent it is derived as interval plus 10, so an interval of 5 gives a
        // second interval of 15.
        if (listPlacementJson.has("interval2")) {
            listPlacement.secondInterval = listPlacementJson.getInt("interval2");
        } else {
            listPlacement.secondInterval = listPlacement.interval + 10;
        }
        listPlacement.repeat = listPlacementJson.getBoolean("repeat");
        config.listConfig = listPlacement;

        AdPlacement bannerPlacement = new AdPlacement();
        // Read the same way as the list block: count, offset, interval and repeat are required,
        // and interval2 falls back to interval plus 10.
        JSONObject bannerPlacementJson = json.getJSONObject("bannerAdConfig");
        bannerPlacement.count = bannerPlacementJson.getInt("count");
        bannerPlacement.offset = bannerPlacementJson.getInt("offset");
        bannerPlacement.interval = bannerPlacementJson.getInt("interval");
        if (bannerPlacementJson.has("interval2")) {
            bannerPlacement.secondInterval = bannerPlacementJson.getInt("interval2");
        } else {
            bannerPlacement.secondInterval = bannerPlacement.interval + 10;
        }
        bannerPlacement.repeat = bannerPlacementJson.getBoolean("repeat");
        config.bannerConfig = bannerPlacement;

        config.apps = new ArrayList<>();
        JSONArray appsJson = json.getJSONArray("apps");
        for (int i = 0; i < appsJson.length(); i++) {
            JSONObject appJson = appsJson.getJSONObject(i);
            AppEntry app = new AppEntry();
            // bannerAd and listAd are false when absent; name, pkg, weight and images are
            // required.
            app.bannerAd = appJson.optBoolean("bannerAd");
            app.listAd = appJson.optBoolean("listAd");
            app.name = appJson.getString("name");
            app.pkg = appJson.getString("pkg");
            // Without a manager the configured weight is used as it is; with one, the weight is
            // whatever manager.getWeight returns for this package and configured weight.
            app.weight = manager == null ? appJson.getInt("weight") : manager.getWeight(app.pkg, appJson.getInt("weight"));
            JSONArray imagesJson = appJson.getJSONArray("images");
            app.images = new ArrayList<>();
            Set<String> langs = new HashSet<>();
            for (int j = 0; j < imagesJson.length(); j++) {
                JSONObject imageJson = imagesJson.getJSONObject(j);
                NativeApp.ImageInfo image = new NativeApp.ImageInfo();
                image.url = imageJson.getString("url");
                image.language = imageJson.optString("lang");
                image.nonSquare = imageJson.optBoolean("nonsquare");
                // An image is kept only when its nonsquare flag equals the device flag; langs
                // collects the non-empty languages of the kept images.
                if (image.nonSquare == isNonSquareDevice) {
                    app.images.add(image);
                    if (!TextUtils.isEmpty(image.language))
                        langs.add(image.language);
                }
            }
            // An app with no shape-matching image is skipped.
            if (!app.images.isEmpty()) {
                if (!langs.isEmpty()) {
                    Iterator<NativeApp.ImageInfo> imageIterator = app.images.iterator();
                    String defaultLang = Locale.getDefault().getLanguage();
                    boolean isDefaultLangSet = langs.contains(defaultLang);
                    while (imageIterator.hasNext()) {
                        NativeApp.ImageInfo image = imageIterator.next();
                        // If the device language is among the tags, every other image is removed,
                        // untagged ones included; otherwise tagged images are removed and untagged
                        // ones stay. Device "de" with images tagged "en", "fr" and one untagged
                        // keeps only the untagged image, while device "en" keeps only the "en"
                        // image.
                        if (!defaultLang.equalsIgnoreCase(image.language) && (isDefaultLangSet || !TextUtils.isEmpty(image.language))) {
                            imageIterator.remove();
                        }
                    }
                }
                // An app whose kept images are all in other languages is dropped too.
                if (app.images.isEmpty()) continue;
                // Shuffling and then taking the first entry picks a random imageUrl on each parse.
                Collections.shuffle(app.images);
                app.imageUrl = app.images.get(0).url;
                // title and brief stay null when the key is missing or no locale candidate
                // matches.
                if (appJson.has("title")) {
                    app.title = pickLocalized(appJson.getJSONObject("title"));
                }
                if (appJson.has("brief")) {
                    app.brief = pickLocalized(appJson.getJSONObject("brief"));
                }
                String bgColor = appJson.optString("bgColor");
                if (!TextUtils.isEmpty(bgColor)) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read, and this is not a JSONException.
                    app.bgColor = Color.parseColor(bgColor);
                }
                String buttonColor = appJson.optString("buttonColor");
                if (!TextUtils.isEmpty(buttonColor)) {
                    app.buttonColor = Color.parseColor(buttonColor);
                }
                String titleColor = appJson.optString("titleColor");
                if (!TextUtils.isEmpty(titleColor)) {
                    app.titleColor = Color.parseColor(titleColor);
                }
                String briefColor = appJson.optString("briefColor");
                if (!TextUtils.isEmpty(briefColor)) {
                    app.briefColor = Color.parseColor(briefColor);
                }
                config.apps.add(app);
            }
        }
        // Sorts by descending weight after a shuffle, so ties are ordered at random and
        // equal-weight apps can come out in a different order on each parse.
        Collections.shuffle(config.apps, random);
        Collections.sort(config.apps);
        return config;
    }

    /**
     * Returns the value of the first key present among device language plus country, language
     * alone, "en" and "en-US". For a French Canadian locale that is "fr-CA", "fr", "en", "en-US",
     * and null is returned when none match.
     */
    private static String pickLocalized(JSONObject bundles) throws JSONException {
        String defaultLang = Locale.getDefault().getLanguage();
        String defaultCountry = Locale.getDefault().getCountry();
        for (String candidate : new String[]{defaultLang + "-" + defaultCountry, defaultLang, "en", "en-US"}) {
            if (bundles.has(candidate)) {
                return bundles.getString(candidate);
            }
        }
        return null;
    }
}
