/*
 * Data for one promoted app, with nested types for placement settings and image entries. Apps
 * compare by weight, so sorting puts the highest weight first.
 */
package com.ixtafen.nativead;

import java.util.List;

public class NativeApp implements Comparable {
    public static class PlacementConfig {
        public int count, offset, interval, secondInterval;
        public boolean repeat;
    }

    public static class ImageInfo {
        public String url;
        public boolean nonSquare;
        public String language;
    }

    /**
     * A single shared instance with every field at zero or false.
     */
    public static final PlacementConfig defaults = new PlacementConfig();

    public boolean bannerAd;
    public boolean listAd;
    public String name;
    public String pkg;
    public int weight;
    public String title;
    public String brief;
    public String imageUrl;
    public List<ImageInfo> images;
    /**
     * Each color is 0 unless AdConfig2.parse finds it in the JSON.
     */
    public int bgColor, titleColor, briefColor, buttonColor;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a NativeApp.
        return compareWeight(((NativeApp) o));
    }

    /**
     * Orders by descending weight; equal weights compare as equal, so a sort keeps their order.
     * The subtraction could overflow for extreme weights.
     */
    public int compareWeight(NativeApp other) {
        if (other.weight == this.weight) {
            return 0;
        } else {
            return other.weight - this.weight;
        }
    }
}
