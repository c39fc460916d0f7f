/*
 * Handles delayed bidding-check messages for AdManager: msg.what values 1 to 4 select
 * interstitial, video, banner or native, and processBidding runs for the chosen type. Native (4)
 * is checked through the video flow. Any other value leaves the type as an empty string, which is
 * still passed to processBidding.
 */
package com.ew.sdk.nads;

import android.os.Handler;
import android.os.Message;

import com.ew.sdk.common.EwLog;

class BiddingCheckHandler extends Handler {

    final AdManager adManager;

    BiddingCheckHandler(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String adType = "";
        switch (msg.what) {
            case 1:
                adType = "interstitial";
                EwLog.logAd("AdManager", "intersitial", null, "检测比价...fbiddingInterstitial");
                break;
            case 2:
                adType = "video";
                EwLog.logAd("AdManager", "video", null, "检测比价...fbiddingVideo");
                break;
            case 3:
                adType = "banner";
                EwLog.logAd("AdManager", "banner", null, "检测比价...fbiddingbanner");
                break;
            case 4:
                adType = "video";//原生广告走video比价流程
                EwLog.logAd("AdManager", "native", null, "检测比价...fbiddingNative");
                break;
        }
        adManager.processBidding(adType);
    }
}
