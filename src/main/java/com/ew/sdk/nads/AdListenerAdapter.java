/*
 * Receives lifecycle events from ad networks and relays them to AdManager and to its optional
 * outer listener. Each callback ignores a null ad, updates the ad's timing fields, replaces it
 * with the object returned by AdConfig2.resolveAd, and then works only on that resolved ad:
 * base-class handling, debug logging, AdManager cache bookkeeping and forwarding. Successful loads
 * and load errors lead to processBidding, a show records the impression and cancels pending
 * requests for its type, and a close outside the home page starts a new bidding round. Ads named
 * "fineadboost" skip the cache and impression bookkeeping, and ads named "fbidding" get their own
 * load-time and error handling.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.listener.BaseAdListener;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.nads.stats.AdDebugLogger;
import com.ew.sdk.nads.stats.ImpressionStorage;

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
        // Starting a load clears both the loaded and the failed timestamps, so nothing from an
        // earlier attempt carries into this one.
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        // The timing fields are written on the incoming ad before it is resolved; everything after
        // this line uses the resolved object, which may be a different instance.
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdStartLoad(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdStartLoad]: ", resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdStartLoad(resolved);
        }
    }

    @Override
    public void onAdLoadSucceeded(AdBase ad) {
        if (ad == null) {
            return;
        }
        // An "fbidding" ad is not stamped with the current time, so it keeps its earlier
        // adLoadedTime, which is zero after onAdStartLoad.
        if (!"fbidding".equals(ad.name)) {
            ad.adLoadedTime = System.currentTimeMillis();
        }
        ad.lastLoadFailedTime = 0;
        ad.adStartLoadTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdLoadSucceeded(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdLoadSucceeded]: ", resolved);
        }
        // A fineadboost ad neither updates AdManager's cache state nor reaches processBidding, but
        // the outer listener is still told before the early return.
        if (!"fineadboost".equals(resolved.name)) {
            adManager.onCacheSuccess(resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdLoadSucceeded(resolved);
        }
        if ("fineadboost".equals(resolved.name)) {
            return;
        }
        EwLog.logAd("AdManager", resolved.type, resolved.page, "在缓存成功里面比价...onAdLoadSucceeded()");
        adManager.processBidding(resolved.type);
    }

    @Override
    public void onAdNoFound(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        // A no-fill records the failure time and reports a cache failure, but unlike onAdError it
        // does not go on to processBidding.
        ad.lastLoadFailedTime = System.currentTimeMillis();
        ad.adStartLoadTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdNoFound(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdNoFound]: ", resolved);
        }
        if (!"fineadboost".equals(resolved.name)) {
            adManager.onCacheFail(resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdNoFound(resolved);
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
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdError(resolved, desc, exception);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdError]-----------: ", resolved);
        }
        if (!"fineadboost".equals(resolved.name)) {
            adManager.onCacheFail(resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdError(resolved, desc, exception);
        }
        // After the cache failure and the listener call, an fbidding error schedules a new cache
        // request for its type in place of running processBidding.
        if ("fbidding".equals(resolved.name)) {
            EwLog.logAd("AdManager", resolved.type, resolved.page, "fbidding缓存失败....-> return");
            adManager.scheduleCacheRequest(resolved.type);
            return;//在比价流程里如果出现fbidding缓存失败，先不比价了
        }
        EwLog.logAd("AdManager", resolved.type, resolved.page, "在缓存失败里面比价...onAdError");
        adManager.processBidding(resolved.type);
    }

    @Override
    public void onAdShow(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdShow(resolved);
        if (!"fineadboost".equals(resolved.name)) {
            // Any ad not named fineadboost is treated as a PriorityAd; its impression count is
            // incremented and saved right away.
            PriorityAd priorityAd = (PriorityAd) resolved;
            ++priorityAd.current_impressions.had_impressions;
            ImpressionStorage.saveImpressions(priorityAd);
        }
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdShow]: ", resolved);
        }

        AdCtrlManager.getInstance().markShown(resolved.type, resolved.page);
        // shownAds is keyed by the hash of the ad type, so it holds one entry per type and each
        // show replaces the previous entry for that type.
        adManager.shownAds.put(resolved.type.hashCode(), adManager.adsByType.get(resolved.type.hashCode()).get(adManager.getAdKey(resolved)));

        // Shows on the "home" and "switchin" pages leave lastShowTimes for the type unchanged.
        if (!"home".equals(resolved.page) && !"switchin".equals(resolved.page)) {
            AdConfig2.getInstance().lastShowTimes.put(resolved.type, System.currentTimeMillis());
        }

        if (adManager.listener != null) {
            adManager.listener.onAdShow(resolved);
        }
        // Only after the listener is told are AdConfig2 reset and the pending scheduled request
        // and cache messages for this type removed.
        AdConfig2.getInstance().reset();
        adManager.cancelScheduledRequest(resolved.type);
        adManager.removeCacheMessages(resolved.type);
    }

    @Override
    public void onAdClosed(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        ad.lastLoadFailedTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdClosed(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdClosed]: ", resolved);
        }
        adManager.onAdClosed(resolved);
        if (adManager.listener != null) {
            adManager.listener.onAdClosed(resolved);
        }
        // Closing an ad on the "home" page stops here without requesting a new bidding round.
        if ("home".equals(resolved.page)) {
            return;
        }
        adManager.requestBidding(resolved.type);
    }

    @Override
    public void onAdInit(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdInit(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdInit]: ", resolved);
        }
        if (adManager.listener != null) {
            // Of all the forwards here, this one alone passes an extra argument, the resolved ad's
            // adId.
            adManager.listener.onAdInit(resolved, resolved.adId);
        }
    }

    @Override
    public void onAdView(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdView(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdView]: ", resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdView(resolved);
        }
    }

    @Override
    public void onAdClicked(AdBase ad) {
        if (ad == null) {
            return;
        }
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdClicked(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdClicked]: ", resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdClicked(resolved);
        }
    }

    @Override
    public void onAdViewEnd(AdBase ad) {
        if (ad == null) {
            return;
        }
        // Ending a view clears only adLoadedTime; lastLoadFailedTime and adStartLoadTime are left
        // as they were, and onRewarded does the same.
        ad.adLoadedTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onAdViewEnd(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onAdViewEnd]: ", resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onAdViewEnd(resolved);
        }
    }

    @Override
    public void onRewarded(AdBase ad) {
        if (ad == null) {
            return;
        }
        ad.adLoadedTime = 0;
        AdBase resolved = AdConfig2.getInstance().resolveAd(ad);
        super.onRewarded(resolved);
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_adsListener_[onRewarded]: ", resolved);
        }
        if (adManager.listener != null) {
            adManager.listener.onRewarded(resolved);
        }
    }
}
