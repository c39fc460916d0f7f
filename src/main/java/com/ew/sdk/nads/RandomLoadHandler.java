/*
 * Handles delayed random-load messages: msg.what values 1 to 4 select interstitial, video, banner
 * or native, and the bidding adapter that AdManager returns for that type starts loading. Unlike
 * the bidding-check handler, native keeps its own type here. Any other value leaves the type null,
 * and that null is still passed to getBiddingAdapter. When no adapter comes back, the message is
 * dropped without a load.
 */
package com.ew.sdk.nads;

import android.os.Handler;
import android.os.Message;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.nads.adapter.AdAdapter;

class RandomLoadHandler extends Handler {

    final AdManager adManager;

    RandomLoadHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String adType = null;
        switch (msg.what) {
            case 1:
                adType = "interstitial";
                EwLog.logAd("AdManager", "intersitial", null, "开启随机时间load...fbiddingInterstitial");
                break;
            case 2:
                adType = "video";
                EwLog.logAd("AdManager", "video", null, "开启随机时间load...fbiddingVideo");
                break;
            case 3:
                adType = "banner";
                EwLog.logAd("AdManager", "banner", null, "开启随机时间load...fbiddingbanner");
                break;
            case 4:
                adType = "native";
                EwLog.logAd("AdManager", "native", null, "开启随机时间load...fbiddingNative");
                break;
        }
        AdAdapter ad = adManager.getBiddingAdapter(adType);
        if (ad == null) return;
        ad.load();
    }
}
