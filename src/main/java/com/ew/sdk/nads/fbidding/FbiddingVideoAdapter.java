/*
 * Runs the Facebook rewarded-video bidding flow for one ad slot. loadAd checks caps and limits,
 * drops stale responses and requests a bid; VideoBidCallback and VideoBidResponseTask add the
 * answer to bidResponses and ask AdManager to bid. loadBidAd loads the ad behind a chosen
 * response, and VideoAdListener moves it into loadedResponses once it has loaded. isReady picks a
 * loaded entry as winningResponse, which show needs and then removes. The helper classes share the
 * two lists and the loading flag with this adapter, and a response may sit in both lists at once.
 */
package com.ew.sdk.nads.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.BiddingAdapter;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.data.PriceComparator;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;

import java.util.ArrayList;
import java.util.Collections;

public class FbiddingVideoAdapter extends VideoAdapter implements BiddingAdapter {
    
    
    /**
     * Pool of received bid responses. After each successful bid VideoBidResponseTask cuts it to
     * two entries, and getBestResponse reads its first entry after sorting.
     */
    public ArrayList<BidAdWrapper> bidResponses = new ArrayList<>();
    /**
     * Responses whose ad has finished loading, added by VideoAdListener.onAdLoaded. An entry here
     * may also be in bidResponses, so removals usually touch both lists.
     */
    public ArrayList<BidAdWrapper> loadedResponses = new ArrayList<>();
    /**
     * Orders both lists. Every place that needs the best entry sorts with it first and then takes
     * index 0.
     */
    PriceComparator responseComparator = new PriceComparator();
    /**
     * Derived from the ad id on each load, and passed as both the app id and the platform id of
     * the bid request.
     */
    private String appId;
    /**
     * Set by isReady and read by show. It stays null until isReady finds a loaded entry that has
     * not timed out.
     */
    BidAdWrapper winningResponse = null;
    
    @Override
    public void loadAd() {
        // Any exception here is caught and only resets loading, so no bid is requested on that
        // call. For example, an ad id with no '_' makes indexOf return -1 and substring throw.
        try {
            
            if (adData == null) {
                EwLog.debug(" FbiddingVideo adData is null");
                loading = false;
                return;
            }
            if (shouldSkipLoad()) {
                loading = false;
                return;
            }
            // A new load clears the previous loaded and failed times before the bid request goes
            // out.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0L;
            adData.lastLoadFailedTime = 0L;
            loading = true;
            // The test device and the child-directed flag are only ever switched on here, never
            // off.
            if (!TextUtils.isEmpty(AdCommonConfig.devOaid)) {
                AdSettings.addTestDevice(AdCommonConfig.devOaid);
            }
            if (AdCommonConfig.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // the app id is the part of the ad id before the first '_'
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));
            // Stale responses are pruned before the new bid arrives, so the later sort only ranks
            // live ones.
            removeTimedOutResponses(); // 处理过期拉取数据
            requestFbBid(AppContext.context);
        } catch (Exception e) {
            loading = false;
            EwLog.error("loadAd error", e);
        }
        
    }
    
    /**
     * Returns true when the slot may not load. That happens once had_impressions reaches
     * max_impressions (say max 5, had 5), or when AdCtrlManager rejects the frequency or time
     * limit for this type and name.
     */
    private boolean shouldSkipLoad() {
        boolean isMax = false;
        PriorityAd priorityAd = (PriorityAd) adData;
        if (priorityAd.current_impressions.max_impressions <= priorityAd.current_impressions.had_impressions) {
            isMax = true;
        }
        if (isMax) {
            EwLog.debug("video  FbiddingVideo isMAX " + isMax + "bidding到了最大的展示数 ->return");
            return true;
        }
        boolean isInitOk = AdCtrlManager.getInstance().checkAdFrequency(priorityAd.type, priorityAd.name);
        boolean isLoadOk = AdCtrlManager.getInstance().isTimeLimitOk(priorityAd.type, priorityAd.name, priorityAd.adId);
        EwLog.debug("video FbiddingVideo ...检查初始化受close_init控制与否 : " + isInitOk
                + "  检查加载受close_load控制与否 : " + isLoadOk);
        if (!isInitOk || !isLoadOk) {
            return true;
        }
        return false;
    }
    
    /**
     * Entries are gathered into separate lists and removed after the loop, because removing from a
     * list while a for-each walks it throws ConcurrentModificationException.
     */
    private void removeTimedOutResponses() {
        ArrayList<BidAdWrapper> expired = null;
        ArrayList<BidAdWrapper> loadTimeout = null;
        for (BidAdWrapper bidEntry : bidResponses) {
            if (bidEntry == null) {
                continue;
            }
            // Only expired entries are handled. Each one leaves bidResponses, but it leaves
            // loadedResponses only if its loaded ad has also timed out.
            if (bidEntry.isExpired()) {
                if (expired == null) {
                    expired = new ArrayList<>();
                }
                expired.add(bidEntry); // 拉取超时
                EwLog.debug("FbiddingVideo FbiddingVideo checkResponseTimeOut isResponseTimeOut: "
                        + bidEntry.bidResponse.getPrice());
                // isAdLoadedTimeOut() is true when the loaded ad has timed out
                if (loadedResponses.contains(bidEntry) && bidEntry.isAdLoadedTimeOut()) {
                    if (loadTimeout == null) {
                        loadTimeout = new ArrayList<>();
                    }
                    loadTimeout.add(bidEntry);
                    EwLog.debug("FbiddingVideo FbiddingVideo  checkResponseTimeOut isAdLoadedTimeOut: "
                            + bidEntry.bidResponse.getPrice());
                }
            }
        }
        if (expired != null) {
            bidResponses.removeAll(expired);
        }
        if (loadTimeout != null) {
            loadedResponses.removeAll(loadTimeout);
        }
    }
    
    /**
     * Requests a rewarded-video bid with appId as app and platform id and the full ad id as
     * placement. The answer arrives on VideoBidCallback, which runs VideoBidResponseTask on the UI
     * thread.
     */
    private void requestFbBid(Context context) {
        if (EwLog.isDebug()) {
            EwLog.logAdEvent("FbiddingVideo", " FbiddingVideo 开始请求fbiddingVideo回执...", adData.name,
                    "video", ((AdBase) adData).page,
                    "fbiddingVideo placementId = " + placementId + " appId = " + appId);
        }
        FBAdBidFormat format = FBAdBidFormat.REWARDED_VIDEO;
        FBAdBidRequest request = new FBAdBidRequest(context, appId, ((AdBase) adData).adId, format).withPlatformId(appId);
        if (EwLog.isDebug()) {
            EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 开始拉取fbiddingVideo回执...", adData.name,
                    "video", ((AdBase) adData).page, "fbiddingVideo start getFBBid " + placementId);
        }
        request.getFBBid(new VideoBidCallback(this));
    }
    
    /**
     * Loads the ad behind a chosen response. A response already in loadedResponses is not loaded
     * twice, and the actual load is posted to AppContext2.handler through FbiddingVideoLoader.
     */
    @Override
    public void loadBidAd(BidAdWrapper fbAdBidResponse) {
        if (fbAdBidResponse == null) {
            EwLog.logAdEvent("FbiddingVideo", " FbiddingVideo 检测请求回来的回执是null...", "fbAdBidResponse",
                    "video", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        // loading is cleared before the duplicate check, so it is false even when nothing new gets
        // loaded.
        loading = false;
        EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 开始去拉取广告load bidAd...", "fbAdBidResponse",
                "video", null, "loadAdFromBid！");
        
        AdManager.getInstance().removeCacheMessages("video");
        if (loadedResponses.contains(fbAdBidResponse)) {
            EwLog.debug("FbiddingVideo has filled ad, " + fbAdBidResponse.bidResponse.getPrice());
            return;
        }
        
        // facebook广告拉取
        AppContext2.handler.post(new FbiddingVideoLoader(this, fbAdBidResponse));
    }
    
    /**
     * Sorts bidResponses, returns the first entry and copies its price into the PriorityAd score;
     * it returns null when the pool is empty. With prices 2.0 and 3.5 and a comparator that puts
     * the higher price first, the score becomes 3.5.
     */
    @Override
    public BidAdWrapper getBestResponse() {
        if (bidResponses == null || bidResponses.size() == 0) {
            return null;
        }
        Collections.sort(bidResponses, responseComparator);
        BidAdWrapper maxPriceEntry = bidResponses.get(0);
        if (adData != null && adData instanceof PriorityAd) {
            ((PriorityAd) adData).score = maxPriceEntry.bidResponse.getPrice();
        }
        return maxPriceEntry;
    }
    
    /**
     * Walks loadedResponses in comparator order and stops at the first entry whose loaded ad has
     * not timed out; that entry becomes winningResponse and its price becomes the score. Timed-out
     * entries met before it get notifyLoss and are removed from both lists after the loop, while
     * entries after the winner are not examined. With A timed out followed by B fresh, A is
     * reported lost and dropped, B wins, and true is returned.
     */
    @Override
    public boolean isReady() {
        boolean ready = false;
        if (loadedResponses != null && loadedResponses.size() > 0) {
            // sort
            Collections.sort(loadedResponses, responseComparator);
            ArrayList<BidAdWrapper> expired = null;
            ArrayList<BidAdWrapper> loadTimeout = null;
            for (BidAdWrapper bidEntry : loadedResponses) {
                // isAdLoadedTimeOut() is true when the loaded ad has timed out
                if (bidEntry.isAdLoadedTimeOut()) {
                    if (bidEntry.isAdLoadedTimeOut()) {
                        if (loadTimeout == null) {
                            loadTimeout = new ArrayList<>();
                        }
                        bidEntry.bidResponse.notifyLoss();
                        loadTimeout.add(bidEntry);
                        EwLog.debug("FbiddingVideo FbiddingVideo [isReady] isAdLoadedTimeOut: "
                                + bidEntry.bidResponse.getPrice() + " _next will remove" + "_notifyLoss");
                        // 需要移除的集合
                        if (bidResponses.contains(bidEntry)) {
                            if (expired == null) {
                                expired = new ArrayList<>();
                            }
                            expired.add(bidEntry);
                        }
                    }
                    continue;
                }
                winningResponse = bidEntry;
                ((PriorityAd) adData).score = winningResponse.bidResponse.getPrice();
                EwLog.debug("FbiddingVideoFbiddingVideo [isReady] has willShowBidAdBean");
                ready = true;
                break;
            }
            if (expired != null) {
                bidResponses.removeAll(expired);
            }
            if (loadTimeout != null) {
                loadedResponses.removeAll(loadTimeout);
            }
        } else {
            EwLog.debug("FbiddingVideo FbiddingVideo  [isReady] bidAdsList is null");
        }
        return ready;
    }
    
    /**
     * Needs isReady to have set winningResponse first. The shown entry gets notifyWin and leaves
     * both lists so it cannot be picked again; then canBid for video is set to false and the
     * scheduled video request is cancelled.
     */
    @Override
    public void show(String page) {
        try {
            if (winningResponse == null) {
                EwLog.logAdEvent("FbiddingVideo", " FbiddingVideo 检测请求回来的回执是null...",
                        "fbAdBidResponse", "video", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
                return;
            }
            shown = false;
            EwLog.logAdEvent("FbiddingVideo", " FbiddingVideo bidding外竞价", "fbidding",
                    "video", null, "Ad score < fbidding price fbidding send win ");
            
            // The cast relies on facebookAd having been set by onAdLoaded. Any failure here is
            // caught below, which skips the win notice and the removals.
            RewardedVideoAd facebookAd = (RewardedVideoAd) winningResponse.facebookAd;
            facebookAd.show();
            winningResponse.bidResponse.notifyWin();
            loadedResponses.remove(winningResponse);
            bidResponses.remove(winningResponse);
            EwLog.debug("FbiddingVideo FbiddingVideo [show] remove response and ad");
            EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo bidding展示广告", "fbidding",
                    "video", null, "canBid 置为 false");
            AdManager.canBidMap.put("video", false);
            EwLog.logAdEvent("FbiddingVideo", " FbiddingVideo bidding", "fbidding", "video",
                    null, "关闭随机拉取...");
            AdManager.getInstance().cancelScheduledRequest("video");
        } catch (Exception e) {
            EwLog.error("show error", e);
        }
    }
    
    /**
     * Reports the loss for the given response and schedules a video cache request. The response
     * itself stays in bidResponses.
     */
    @Override
    public void onBidLoss(BidAdWrapper fbAdBidResponse) {
        if (fbAdBidResponse == null) {
            EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 检测请求回来的回执是null...",
                    "fbAdBidResponse", "video", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        loading = false;
        fbAdBidResponse.bidResponse.notifyLoss();
        EwLog.debug("FbiddingVideo _bidding广告...send.....loss: ");
        AdManager.getInstance().scheduleCacheRequest("video");
    }
    
    @Override
    public boolean isPreloadEnabled() {
        return false;
    }
    
    @Override
    public String getPlatformName() {
        return "fbidding";
    }
    
    /**
     * One listener per bid entry, so the load and error callbacks know which response to mark
     * loaded or to drop. Every event is forwarded to the adapter's listener together with adData.
     */
    class VideoAdListener implements RewardedVideoAdListener {
        
        BidAdWrapper bidEntry;
        
        public VideoAdListener(BidAdWrapper bidEntry) {
            
            this.bidEntry = bidEntry;
        }
        
        @Override
        public void onRewardedVideoCompleted() {
            // Completion is reported before the reward.
            listener.onVideoCompleted(adData);
            listener.onReward(adData);
        }
        
        @Override
        public void onError(Ad ad, AdError adError) {
            // An error reports the entry lost and removes it from both lists, so neither isReady
            // nor getBestResponse can return it again.
            shown = false;
            loading = false;
            listener.onLoadError(adData, adError.getErrorCode() + " Message: ->" + adError.getErrorMessage(), null);
            bidEntry.bidResponse.notifyLoss();
            loadedResponses.remove(bidEntry);
            bidResponses.remove(bidEntry);
            if (EwLog.isDebug()) {
                EwLog.debug("FbiddingVideo _bidding广告...send.....loss: ");
                EwLog.debug("FbiddingVideo _bidding广告缓存失败移除该集合的回执...  ");
            }
        }
        
        @Override
        public void onAdLoaded(Ad ad) {
            loading = false;
            // facebookAd must be set before the entry joins loadedResponses, because isReady may
            // then pick it and show casts and plays it.
            bidEntry.facebookAd = ad;
            // The load time is kept in adLoadedTime; the wrapper's loaded-ad timeout is measured
            // from it.
            bidEntry.adLoadedTime = System.currentTimeMillis();
            loadedResponses.add(bidEntry);
            listener.onAdLoaded(adData);
        }
        
        @Override
        public void onAdClicked(Ad ad) {
            listener.onAdClicked(adData);
        }
        
        @Override
        public void onLoggingImpression(Ad ad) {
            listener.onImpression(adData);
        }
        
        @Override
        public void onRewardedVideoClosed() {
            listener.onVideoClosed(adData);
        }
    }
}
