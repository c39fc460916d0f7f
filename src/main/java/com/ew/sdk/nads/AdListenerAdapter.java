package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.listener.BaseAdListener;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.nads.stats.AdDebugLogger;
import com.ew.sdk.nads.stats.ImpressionStorage;

/**
 * Resets an ad's timing fields for each event, resolves it through AdConfig2, and passes it to the
 * manager and the outside listener.
 */
class AdListenerAdapter extends BaseAdListener {

    final AdManager adManager;

    AdListenerAdapter(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onAdStartLoad(AdBase ad) {
        if (ad == null) {
            return;
        }
        // Clearing both times marks the ad as neither loaded nor failed while it loads.
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdStartLoad(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdStartLoad]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdStartLoad(ad2);
        }
    }

    @Override
    public void onAdLoadSucceeded(AdBase ad) {
        if (ad == null) {
            return;
        }
        // Bidding ads get no load time stamp.
        if (!"fbidding".equals(ad.name)) {
            ad.adLoadedTime = System.currentTimeMillis();
        }
        ad.lastLoadFailedTime = 0;
        ad.adStartLoadTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdLoadSucceeded(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdLoadSucceeded]: ", ad2);
        }
        // Boost ads skip manager bookkeeping and the bidding that follows a load.
        if (!"fineadboost".equals(ad2.name)) {
            AdManager.handleLoadSucceeded(adManager, ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdLoadSucceeded(ad2);
        }
        if ("fineadboost".equals(ad2.name)) {
            return;
        }
        EwLog.logAd("AdManager", ad2.type, ad2.page, "在缓存成功里面比价...onAdLoadSucceeded()");
        adManager.processBidding(ad2.type);
    }

    @Override
    public void onAdNoFound(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        // The failure time is stamped so later checks can see when the last load failed.
        ad.lastLoadFailedTime = System.currentTimeMillis();
        ad.adStartLoadTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdNoFound(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdNoFound]: ", ad2);
        }
        if (!"fineadboost".equals(ad2.name)) {
            AdManager.handleLoadFailed(adManager, ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdNoFound(ad2);
        }
    }

    @Override
    public void onAdError(AdBase ad, String desc, Exception exception) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = System.currentTimeMillis();
        ad.adStartLoadTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdError(ad2, desc, exception);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdError]-----------: ", ad2);
        }
        if (!"fineadboost".equals(ad2.name)) {
            AdManager.handleLoadFailed(adManager, ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdError(ad2, desc, exception);
        }
        // When the bidding ad itself fails, another cache request is scheduled instead of bidding
        // again right away.
        if ("fbidding".equals(ad2.name)) {
            EwLog.logAd("AdManager", ad2.type, ad2.page, "fbidding缓存失败....-> return");
            adManager.scheduleCacheRequest(ad2.type);
            return;//在比价流程里如果出现fbidding缓存失败，先不比价了
        }
        EwLog.logAd("AdManager", ad2.type, ad2.page, "在缓存失败里面比价...onAdError");
        adManager.processBidding(ad2.type);
    }

    @Override
    public void onAdShow(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdShow(ad2);
        if (!"fineadboost".equals(ad2.name)) {
            // The cast assumes every non-boost ad is a PriorityAd; the count is saved at once so
            // it lasts between runs.
            PriorityAd priorityAd = (PriorityAd) ad2;
            ++priorityAd.current_impressions.had_impressions;
            ImpressionStorage.save(priorityAd);
        }
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdShow]: ", ad2);
        }

        AdCtrlManager.getInstance().onAdShown(ad2.type, ad2.page);
        // The shown entry is looked up by the type's hash code and the ad key; this throws if no
        // map exists for that type.
        adManager.shownAds.put(ad2.type.hashCode(), adManager.adsByType.get(ad2.type.hashCode()).get(adManager.getAdKey(ad2)));

        // Home and switch-in shows do not count toward the last show time.
        if (!"home".equals(ad2.page) && !"switchin".equals(ad2.page)) {
            AdConfig2.getInstance().lastShowTimes.put(ad2.type, System.currentTimeMillis());
        }

        if (adManager.listener != null) {
            adManager.listener.onAdShow(ad2);
        }
        // After a show, pending scheduled and cached requests for the type are dropped.
        AdConfig2.getInstance().reset();
        adManager.cancelScheduledRequest(ad2.type);
        adManager.removeCacheMessages(ad2.type);
    }

    @Override
    public void onAdClosed(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdClosed(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdClosed]: ", ad2);
        }
        AdManager.handleClosed(adManager, ad2);
        if (adManager.listener != null) {
            adManager.listener.onAdClosed(ad2);
        }
        // Closing on the home page does not start a new bidding round.
        if ("home".equals(ad2.page)) {
            return;
        }
        adManager.requestBidding(ad2.type);
    }

    @Override
    public void onAdInit(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdInit(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdInit]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdInit(ad2, ad2.adId);
        }
    }

    @Override
    public void onAdView(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdView(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdView]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdView(ad2);
        }
    }

    @Override
    public void onAdClicked(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdClicked(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdClicked]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdClicked(ad2);
        }
    }

    @Override
    public void onAdViewEnd(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onAdViewEnd(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onAdViewEnd]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdViewEnd(ad2);
        }
    }

    @Override
    public void onRewarded(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        AdBase ad2 = AdConfig2.getInstance().resolveAd(ad);
        super.onRewarded(ad2);
        if (EwLog.isDebug()) {
            AdDebugLogger.log("NGAds_adsListener_[onRewarded]: ", ad2);
        }
        if (adManager.listener != null) {
            adManager.listener.onRewarded(ad2);
        }
    }
}
