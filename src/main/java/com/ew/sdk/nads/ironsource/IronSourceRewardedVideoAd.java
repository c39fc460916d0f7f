/*
 * Drives IronSource demand-only rewarded video for the single ad this adapter holds. loadAd never
 * requests a load itself. It initializes the SDK lazily, reports load start, and reports loaded at
 * once only if the SDK already has a video for the instance. Otherwise completion comes from
 * RewardedVideoListener's availability callback. isReady and showAd derive the instance id from
 * adId as the interstitial adapter does, use the "video" cache type, and fall back to instance
 * "0".
 */
package com.ew.sdk.nads.ironsource;

import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ironsource.mediationsdk.IronSource;

public class IronSourceRewardedVideoAd  extends VideoAdapter {

    @Override
    public void loadAd() {
        try {
            if (!IronSourceManager.initialized) {
                IronSourceManager.initSdk();
            }
            listener.onAdLoadStart(ad);
            // isReady ignores its argument and derives the instance from ad. A ready result may
            // also swap ad for the cached AdBase before onAdLoaded receives it.
            if (isReady(((AdBase) ad).adId)) {
                listener.onAdLoaded(ad);
                // When no video is available yet, loading stays set until
                // onRewardedVideoAvailabilityChanged clears it.
                loading = false;
            }
        } catch (Exception e) {
            // Clears loading so a thrown exception does not leave the adapter marked as loading.
            loading = false;
            EwLog.error("IronSource video loadAd error", e);
        }
    }

    @Override
    public boolean isReady(String placement) {
        try {
            final String insId = IronSourceManager.getInstanceId(((AdBase) ad).adId);
            boolean ready = false;
            if (!TextUtils.isEmpty(insId)) {
                ready = IronSource.isISDemandOnlyRewardedVideoAvailable(insId);
                if (ready) {
                    AdBase adData =  IronSourceManager.getAdData("video", insId);
                    if (adData != null) {
                        // Swapping to the cached instance keeps showAd and RewardedVideoListener
                        // working on the same AdBase.
                        ad = adData;
                    }
                }
            } else {
                ready = IronSource.isISDemandOnlyRewardedVideoAvailable("0");
                if (EwLog.isDebug()) {
                    EwLog.debug("Ironsrc video isReady: instanceId is null, will use default instanceId 0");
                }
            }
            return ready;
        } catch (Exception e) {
            EwLog.error("Ironsrc video ready error", e);
        }
        return false;
    }

    @Override
    public void showAd(String page) {
        try {
            ((AdBase) ad).page = page;
            final String insId = IronSourceManager.getInstanceId(((AdBase) ad).adId);
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_Ironsrc_video_show_instanceId: " + insId);
            }
            if (!TextUtils.isEmpty(insId)) {
                IronSource.showISDemandOnlyRewardedVideo(insId);
            } else {
                IronSource.showISDemandOnlyRewardedVideo("0");
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_Ironsrc_video_show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            EwLog.error("Ironsrc video show error", e);
        }
    }

    @Override
    @Deprecated
    public boolean isPreloadDisabled() {
        return false;
    }

    @Override
    public String getNetworkName() {
        return "ironsrc";
    }
}
