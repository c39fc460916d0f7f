/*
 * Relays Facebook rewarded video events to FacebookRewardedVideoAdapter's adCallback and keeps its
 * loaded and loading flags current. On completion, verification is always reported, while the
 * reward is granted only when the adapter's rewardEnabled is set.
 */
package com.ew.sdk.nads.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookRewardedVideoListener implements RewardedVideoAdListener {

    final FacebookRewardedVideoAdapter adapter;

    FacebookRewardedVideoListener(FacebookRewardedVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onRewardedVideoCompleted() {
        adapter.adCallback.onRewardVerify(adapter.adBase);
        //检查激励
        if (adapter.rewardEnabled) {
            adapter.adCallback.onRewardGranted(adapter.adBase);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        adapter.adCallback.onAdImpression(adapter.adBase);
        // Clearing loaded on impression makes isReady false as soon as playback is logged, before
        // the video is closed.
        adapter.loaded = false;
    }

    @Override
    public void onRewardedVideoClosed() {
        adapter.adCallback.onAdClosed(adapter.adBase);

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Errors clear both flags and pass the numeric code as text, with no exception.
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
}
