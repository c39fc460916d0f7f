/*
 * Forwards Facebook interstitial events to the owning FacebookInterstitialAdapter's adCallback,
 * always passing the adapter's adBase. Load results also set the adapter's loaded and loading
 * flags.
 */
package com.ew.sdk.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialListener implements InterstitialAdListener {

    final FacebookInterstitialAdapter adapter;

    FacebookInterstitialListener(FacebookInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        adapter.adCallback.onAdClosed(adapter.adBase);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failure clears both flags, so the adapter is not ready and a new load can start. The
        // numeric error code is passed on as text, with no exception.
        adapter.loaded = false;
        adapter.loading = false;
        adapter.adCallback.onAdError(adapter.adBase, String.valueOf(adError.getErrorCode()), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adapter.loaded = true;
        adapter.loading = false;
        adapter.adCallback.onAdLoaded(adapter.adBase);
    }

    @Override
    public void onAdClicked(Ad ad) {
        adapter.adCallback.onAdClicked(adapter.adBase);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        adapter.adCallback.onAdImpression(adapter.adBase);
    }
}
