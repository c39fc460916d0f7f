/*
 * Receives AdColony native-view replies for one NativeHolder. It stores the filled view, updates
 * the owning adapter's ready and loading flags, and passes load, failure and click events to its
 * callback.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;

class NativeListener extends AdColonyNativeAdViewListener {
    final NativeAd2.NativeHolder holder;

    NativeListener(NativeAd2.NativeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onRequestFilled(AdColonyNativeAdView adColonyNativeAdView) {
        // The view is set before ready, so the holder's isReady, which needs both, passes once
        // ready is true.
        holder.nativeView = adColonyNativeAdView;
        holder.owner.ready = true;
        holder.owner.loading = false;
        holder.owner.callback.onLoaded(holder.adBase);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        super.onRequestNotFilled(zone);
        holder.owner.ready = false;
        holder.owner.loading = false;
        holder.owner.callback.onLoadFailed(holder.adBase);
    }

    @Override
    public void onClicked(AdColonyNativeAdView ad) {
        super.onClicked(ad);
        holder.owner.callback.onClicked(holder.adBase);
    }
}
