/*
 * Receives AdColony interstitial replies for one VideoHolder. It stores the filled ad, updates the
 * owning adapter's ready and loading flags, and passes load, failure, open, click and close events
 * to the callback; rewards arrive separately.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class VideoListener extends AdColonyInterstitialListener {
    final VideoAd.VideoHolder holder;

    VideoListener(VideoAd.VideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        holder.owner.loading = false;
        holder.owner.ready = true;
        // The ad is stored after ready is set but before onLoaded, so a ready check made from
        // onLoaded finds it.
        holder.videoAd = ad;
        holder.owner.callback.onLoaded(holder.adBase);
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        holder.owner.callback.onOpened(holder.adBase);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        // Clearing ready makes isReady false after a close; the used ad stays stored until a new
        // fill or destroy.
        holder.owner.ready = false;
        holder.owner.callback.onClosed(holder.adBase);
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        holder.owner.callback.onClicked(holder.adBase);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        holder.owner.ready = false;
        holder.owner.loading = false;
        holder.owner.callback.onLoadFailed(holder.adBase);
    }
}
