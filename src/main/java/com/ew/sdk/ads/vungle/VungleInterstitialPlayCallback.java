/*
 * Playback callback for the Vungle interstitial that forwards start, click, close and error events
 * to the adapter's listener, only for the adapter's current placement id.
 */
package com.ew.sdk.ads.vungle;

import com.ew.sdk.util.EwLog;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class VungleInterstitialPlayCallback implements PlayAdCallback {

    final VungleInterstitial owner;

    VungleInterstitialPlayCallback(VungleInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public void onAdStart(String placementId) {
        if (placementId.equals(owner.placementId))
            owner.listener.onAdShow(owner.adData);
    }

    @Override
    public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
        if (placementId.equals(owner.placementId)) {
            // A clicked ad reports the click before the close, so listeners see both in that
            // order.
            if (isCTAClicked) {
                owner.listener.onAdClicked(owner.adData);
            }
            owner.listener.onAdClosed(owner.adData);
        }
    }

    @Override
    public void onError(String placementId, Throwable throwable) {
        try {
            // A throwable that is not a VungleException is logged in debug builds and skips the
            // re-init.
            VungleException e = (VungleException) throwable;
            // error code 9 triggers a new SDK init
            if (e.getExceptionCode() == 9) {
                VungleInitializer.getInstance().init();
            }
        } catch (ClassCastException e) {
            if (EwLog.isDebug()) EwLog.logDebug(e.getMessage());
        }
        // Unlike the load callback, a play error does not reload the ad.
        if (owner.placementId.equals(placementId))
            owner.listener.onAdError(owner.adData, throwable.getMessage(), null);
    }
}
