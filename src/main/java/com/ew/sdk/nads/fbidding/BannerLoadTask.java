/*
 * Loads the banner for the current best bid reply. It builds an AdView for that reply's placement
 * at the 50-dp banner height, pinned to the bottom and wired to the controller's listener, calls
 * mutexShow and then loads the ad from the reply's payload. With no best reply it logs and stops.
 */
package com.ew.sdk.nads.fbidding;

import android.view.Gravity;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.plugin.AppContext;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

class BannerLoadTask implements Runnable {
    final BannerAdController banner;

    BannerLoadTask(BannerAdController banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (banner.bestResponse == null) {
            EwLog.logAd("FbiddingBanner", "检测请求回来的回执是null...", "fbAdBidResponse", "Banner", null,
                    "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }

        banner.adView = new AdView(AppContext.context, banner.bestResponse.getPlacementId(), AdSize.BANNER_HEIGHT_50);
        banner.adView.setGravity(Gravity.BOTTOM);
        banner.adView.setAdListener(banner.createAdListener());

        banner.listener.mutexShow(banner.adData);
        banner.adView.loadAdFromBid(banner.bestResponse.getPayload());
    }
}
