/*
 * Load callback for the Vungle interstitial. Success clears the loading flag, stamps loadStartTime
 * and reports success. An error for the adapter's current placement is reported and makes the
 * adapter reload.
 */
package com.ew.sdk.ads.vungle;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

class VungleInterstitialLoadCallback implements LoadAdCallback {

    final VungleInterstitial owner;

    VungleInterstitialLoadCallback(VungleInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoad(String placementId) {
        owner.loadStartTime = System.currentTimeMillis();
        owner.loading = false;
        owner.listener.onAdLoadSucceeded(owner.adData);
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        try {
            // A throwable that is not a VungleException fails the cast and skips the re-init
            // check.
            VungleException e = (VungleException) throwable;
            // error code 9 triggers a new SDK init
            if (e.getExceptionCode() == 9) {
                VungleInitializer.getInstance().init();
            }
        } catch (ClassCastException ignore) {
        }
        // Errors for other placements are ignored apart from the re-init check.
        if (placementId.equals(owner.placementId)) {
            owner.listener.onAdError(owner.adData, throwable.getMessage(), null);
            owner.reloadAd();
        }
    }
}
