/*
 * Receives IronSource demand-only rewarded video callbacks and routes them by instance id to the
 * adapter cached for that ad. Each callback logs, resolves the id through
 * IronSourceManager.getAdData with type "video", asks AdManager for the cached adapter, and
 * forwards the event to its listener. Ids with no cached adapter are dropped. Availability changes
 * stand in for load results. Only availability changes and show failures clear the loading flag.
 */
package com.ew.sdk.nads.ironsource;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

final class RewardedVideoListener implements ISDemandOnlyRewardedVideoListener {
    @Override
    public void onRewardedVideoAdOpened(String insId) {
        EwLog.debug("InronSrc-onRewardedVideoAdOpened");
        // Opening is forwarded as onAdShown, not onAdOpened.
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdShown(adData);
        }
    }

    @Override
    public void onRewardedVideoAdClosed(String insId) {
        EwLog.debug("InronSrc-onRewardedVideoAdClosed");
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdClosed(adData);
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(String insId, boolean isReady) {
        EwLog.debug("InronSrc-onRewardedVideoAvailabilityChanged");
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            // Loading is cleared whichever way availability went. When it turns false no error is
            // reported, so the load ends without onAdLoaded or onAdError.
            cachedAdapter.loading = false;
            if (isReady) {
                cachedAdapter.listener.onAdLoaded(adData);
            }
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(String insId, Placement placement) {
        EwLog.debug("InronSrc-onRewardedVideoAdRewarded");
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        // The reward is forwarded only while the adapter's shown flag is true, and the cast
        // requires the cached adapter to be a VideoAdapter.
        if (cachedAdapter != null && ((VideoAdapter) cachedAdapter).shown) {
            cachedAdapter.listener.onAdRewarded(adData);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String insId, IronSourceError error) {
        EwLog.debug("InronSrc-onRewardedVideoAdShowFailed");
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            // A show failure also ends any loading state before the error is reported.
            cachedAdapter.loading = false;
            if (error != null) {
                // The error text is the code and the message joined by an underscore, as in the
                // interstitial listener.
                cachedAdapter.listener.onAdError(adData, error.getErrorCode() + "_" + error.getErrorMessage(), null);
            } else {
                cachedAdapter.listener.onAdError(adData, "show ad error!", null);
            }
        }
    }

    @Override
    public void onRewardedVideoAdClicked(String insId, Placement placement) {
        EwLog.debug("InronSrc-onRewardedVideoAdClicked");
        AdBase adData = IronSourceManager.getAdData("video", insId);
        AdAdapter cachedAdapter = AdManager.getInstance().getCachedAdapter(adData);
        if (cachedAdapter != null) {
            cachedAdapter.listener.onAdClicked(adData);
        }
    }
}
