package com.ixtafen.nativead;

import android.util.Pair;
import android.view.View;

import java.util.List;

/**
 * Receives the ads NativeAdManager loads for one list or banner, and their images as they arrive.
 */
abstract class AdListener {
    /** Banner listeners only get entries flagged bannerAd, placed by the banner config. */
    boolean banner;
    /** Whether this place shows the non-square images of the config. */
    boolean nonSquare;
    /** The clicked ad row's position and the candidate that takes its place once the user is back. */
    Pair<Integer, AdConfig2.AppEntry> pendingClick;
    /** Also told of every ad click. */
    View.OnClickListener clickListener;

    /**
     * May be called again. Each call replaces the previous entries and placement.
     */
    abstract void onAdsLoaded(List<AdConfig2.AppEntry> entries, AdConfig2.AdPlacement placement);

    /**
     * url is any image that finished loading. Listeners match it against their own entries.
     */
    abstract void onImageReady(String url);

    /**
     * Called after setPendingListener, once the candidate can take the clicked row's place.
     */
    abstract void onPendingReady();
}
