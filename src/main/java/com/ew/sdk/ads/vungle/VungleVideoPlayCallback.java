/*
 * Playback callback for the Vungle video that forwards start, reward, click, close and error
 * events to the adapter's listener, only for the adapter's current placement id.
 */
package com.ew.sdk.ads.vungle;

import com.ew.sdk.util.EwLog;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class VungleVideoPlayCallback implements PlayAdCallback {
    final VungleVideo owner;

    VungleVideoPlayCallback(VungleVideo owner) {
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
            // The reward is given only when Vungle reports the video completed, and it is reported
            // before the click and the close.
            if (completed) owner.listener.onRewarded(owner.adData);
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

        // A play error is reported but does not reload the ad.
        if (owner.placementId.equals(placementId))
            owner.listener.onAdError(owner.adData, throwable.getMessage(), null);
    }
}
