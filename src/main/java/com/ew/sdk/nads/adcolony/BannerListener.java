/*
 * Receives AdColony native-view replies for one BannerAd, writing the filled view and the ready
 * and loading flags back onto it and passing load, failure, click and close events to its
 * callback.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;

class BannerListener extends AdColonyNativeAdViewListener {
    final BannerAd owner;

    BannerListener(BannerAd owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFilled(AdColonyNativeAdView adColonyNativeAdView) {
        // The view is stored before ready is set, so isReady, which needs both, passes once ready
        // is true.
        owner.adView = adColonyNativeAdView;
        owner.ready = true;
        owner.loading = false;
        owner.callback.onLoaded(owner.adBase);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        super.onRequestNotFilled(zone);
        owner.ready = false;
        owner.loading = false;
        owner.callback.onLoadFailed(owner.adBase);
    }

    @Override
    public void onClicked(AdColonyNativeAdView ad) {
        super.onClicked(ad);
        owner.callback.onClicked(owner.adBase);
    }

    @Override
    public void onClosed(AdColonyNativeAdView ad) {
        super.onClosed(ad);
        // request a new banner once the current one is closed
        owner.loadAd();
        // The replacement request starts before onClosed is reported to the callback.
        owner.callback.onClosed(owner.adBase);
    }
}
