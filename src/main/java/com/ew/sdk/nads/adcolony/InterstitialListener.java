/*
 * Receives AdColony interstitial replies for one InterstitialHolder. It stores the filled ad on
 * the holder, updates the owning adapter's ready and loading flags, and passes load, failure,
 * open, click and close events to the adapter's callback.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class InterstitialListener extends AdColonyInterstitialListener {
    final InterstitialAd2.InterstitialHolder holder;

    InterstitialListener(InterstitialAd2.InterstitialHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        // The ad is stored before ready is set, so the holder's isReady finds a non-null ad once
        // ready is true.
        holder.interstitial = adColonyInterstitial;
        holder.owner.loading = false;
        holder.owner.ready = true;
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
    public void onOpened(AdColonyInterstitial ad) {
        super.onOpened(ad);
        holder.owner.callback.onOpened(holder.adBase);
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        super.onClicked(ad);
        holder.owner.callback.onClicked(holder.adBase);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        super.onClosed(ad);
        // Closing leaves the used ad in the holder but clears ready, so isReady is false until
        // another request fills.
        holder.owner.ready = false;
        holder.owner.callback.onClosed(holder.adBase);
    }
}
