/*
 * Receives IronSource demand-only interstitial callbacks, each carrying only an instance id, and
 * routes them back into the ad framework. Every callback resolves the id to the cached AdBase
 * through IronSourceManager.getAdData with type "interstitial". It then asks AdManager for the
 * adapter cached for that ad and forwards the event to that adapter's listener. Events whose id
 * yields no cached adapter are dropped. Only the ready, load-failure and show-failure callbacks
 * also clear the adapter's loading flag.
 */
package com.ew.sdk.nads.ironsource;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

final class InterstitialListener implements ISDemandOnlyInterstitialListener {
    @Override
    public void onInterstitialAdReady(String insId) {
        // The type string is part of the cache key, so it must equal the one used when the ad was
        // cached. IronSourceInterstitialAd.isReady looks the ad up with the same value.
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            // Loading is cleared before notifying, so the adapter is no longer marked as loading
            // when the listener reacts.
            cachedAdapter.loading = false;
            cachedAdapter.listener.onAdLoaded(adData);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String insId, IronSourceError error) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.loading = false;
            if (error != null) {
                // Code and message are joined by an underscore: code 1 with message "x" gives
                // "1_x".
                cachedAdapter.listener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
            } else {
                cachedAdapter.listener.onAdError(adData, "ironSource load error!", null);
            }
        }
    }

    @Override
    public void onInterstitialAdOpened(String insId) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdOpened(adData);
        }
    }

    @Override
    public void onInterstitialAdClosed(String insId) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdClosed(adData);
        }
    }

    @Override
    public void onInterstitialAdShowSucceeded(String insId) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            // A successful show maps to onAdShown, while opening is reported separately through
            // onAdOpened.
            cachedAdapter.listener.onAdShown(adData);
        }
    }

    @Override
    public void onInterstitialAdShowFailed(String insId, IronSourceError error) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            // A show failure clears loading the same way a load failure does.
            cachedAdapter.loading = false;
            if (error != null) {
                cachedAdapter.listener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
            } else {
                cachedAdapter.listener.onAdError(adData, "ironSource interstitial show error!", null);
            }
        }
    }

    @Override
    public void onInterstitialAdClicked(String insId) {
        AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdClicked(adData);
        }
    }
}
