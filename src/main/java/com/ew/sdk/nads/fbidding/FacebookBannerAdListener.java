/*
 * Relays Facebook banner events to a BannerAdController's adCallback. A successful load sets
 * loaded, ends loading and clears loadEnabled, so plain loadAd calls start nothing until
 * resumeLoad is called. Errors report the code and message together.
 */
package com.ew.sdk.nads.fbidding;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class FacebookBannerAdListener implements AdListener {

    final BannerAdController adapter;

    FacebookBannerAdListener(BannerAdController adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adapter.loaded = false;
        adapter.loading = false;
        // For example, code 7 with message "x" is reported as "7 Message: ->x".
        adapter.adCallback.onAdError(adapter.adBase, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adapter.loaded = true;
        adapter.loadEnabled = false;
        adapter.loading = false;
        adapter.adCallback.onAdLoaded(adapter.adBase);
    }

    @Override
    public void onAdClicked(Ad ad) {
        adapter.adCallback.onAdClicked(adapter.adBase);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
