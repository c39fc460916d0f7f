/*
 * Rewarded-video adapter built on AdColony interstitials. An inner holder keeps the zone id, the
 * loaded ad and two listeners: VideoListener for the ad's lifecycle and RewardListener for
 * rewards. The first loadAd creates and binds the holder. Each loadAd then registers the reward
 * listener with the SDK and requests a new ad, while the outer methods wrap holder calls and
 * report exceptions through the callback.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.VideoAdapter;

public final class VideoAd extends VideoAdapter{
    private VideoHolder holder;

    @Override
    public void loadAd() {
        try {
            if (holder == null) {
                holder = new VideoHolder();
                holder.bindAd(adBase);
                callback.onPrepare(adBase);
            }
            holder.requestAd();
        } catch (Exception e) {
            callback.onError(adBase, "AdColonyVideo loadAd error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return holder != null && holder.isReady();
        } catch (Exception e) {
            callback.onError(adBase, "ready error!", e);
        }
        return false;
    }

    @Override
    public void show(String page) {
        try {
            if (holder != null) {
                holder.show(page);
            }
        } catch (Exception e) {
            callback.onError(adBase, "showVideo error!", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            if (holder != null) {
                holder.destroy();
            }
        } catch (Exception e) {
            callback.onError(adBase, "onDestroy error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class VideoHolder {
        final VideoAd owner = VideoAd.this;
        private String zoneId = "";
        /**
         * Rewards reach the callback through this listener, not through the ad listener below.
         */
        AdColonyRewardListener rewardListener = new RewardListener(this);
        AdColonyInterstitialListener listener = new VideoListener(this);
        AdColonyInterstitial videoAd;
        AdBase adBase;

        public void bindAd(AdBase adBase) {
            this.adBase = adBase;

            String[] ids = adBase.adId.split("_");
            if (ids.length == 2) {
                zoneId = ids[1];
                if (!AdCommonConfig.initialized){
                    AdColonyInitializer.initialize();
                }
            }
        }

        public void requestAd() {
            callback.onRequest(adBase);
            // Registered with the SDK on every request, just before it, so the reward listener is
            // in place before an ad from this request can play.
            AdColony.setRewardListener(rewardListener);
            AdColony.requestInterstitial(zoneId,listener);
        }

        public boolean isReady() {
            // An ad past its expiry is not ready, even if the ready flag is still set.
            return videoAd != null && ready && !videoAd.isExpired();
        }

        public void show(String page) {
            try {
                if (videoAd != null) {
                    adBase.page = page;
                    videoAd.show();
                } else {
                    // Showing before any fill only logs; no callback is fired.
                    EwLog.logError("AdColonyVideo showVideo video is null");
                }
            } catch (Exception e) {
                callback.onError(adBase, "showVideo error!", e);
            }
        }

        public void destroy() {
            try {
                if (videoAd != null) {
                    // ready is cleared both before and after destroying, so if destroy throws, the
                    // first clear still stands.
                    ready = false;
                    videoAd.destroy();
                    videoAd = null;
                    ready = false;
                }
            } catch (Exception e) {
                callback.onError(adBase, "destroyVideo error!", e);
            }
        }
    }
}
