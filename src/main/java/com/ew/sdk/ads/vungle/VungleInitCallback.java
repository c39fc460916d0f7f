/*
 * Callback for Vungle SDK initialisation. It clears the initializer's in-progress flag on success
 * or error. On success it marks both the interstitial and video adapters as loading and starts a
 * type 1 load for each, which also runs the base adapter's load step with the stored ad data.
 * Auto-cached placement ids are stored in VungleInitializer.placementId.
 */
package com.ew.sdk.ads.vungle;

import com.ew.sdk.util.EwLog;
import com.vungle.warren.InitCallback;

class VungleInitCallback implements InitCallback {
    final VungleInitializer owner;

    VungleInitCallback(VungleInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.initializing = false;
        if (EwLog.isDebug())
            EwLog.logInfo("VungleAdapter", "createInitListener", "vungle", null, null, "init success");
        VungleInterstitial.getInstance().setLoading();
        VungleInterstitial.getInstance().loadAd(1);
        VungleVideo.getInstance().setLoading();
        VungleVideo.getInstance().loadAd(1);
    }

    @Override
    public void onError(Throwable e) {
        owner.initializing = false;
        if (EwLog.isDebug())
            EwLog.logInfo("VungleAdapter", "createInitListener", "vungle", null, null, e.getMessage());
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
        if (EwLog.isDebug())
            EwLog.logInfo("VungleAdapter", "createInitListener", "vungle", null, null, "auto-cached ad cache success! placement id = " + placementId);
        VungleInitializer.placementId = placementId;
    }
}
