/*
 * Relays an InterstitialAd's click, load, show, close and non-null error events to its adListener;
 * each relay is skipped when no listener is set.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class InterstitialCallbacks extends AdEventListener {
    final InterstitialAd interstitial;

    InterstitialCallbacks(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (interstitial.adListener != null) {
            interstitial.adListener.onAdClicked();
        }
    }

    @Override
    public void onLoaded(AdInstance adInstance) {
        if (interstitial.adListener != null) {
            interstitial.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        if (interstitial.adListener != null && error != null) {
            interstitial.adListener.onAdError(error.getErrorMessage());
        }
    }

    @Override
    public void onShown(AdInstance adInstance) {
        if (interstitial.adListener != null) {
            interstitial.adListener.onAdShow();
        }
    }

    @Override
    public void onClosed(AdInstance adInstance) {
        // The interstitial is destroyed before onAdClosed is forwarded, so listener code runs
        // after teardown.
        interstitial.destroy();
        if (interstitial.adListener != null) {
            interstitial.adListener.onAdClosed();
        }
    }
}
