/*
 * Handles one native bid answer on behalf of adapter.owner. A successful response is wrapped with
 * its arrival time and added to the owner's pool; the pool is then sorted and cut to two, and a
 * native cache retry is scheduled. A failed response carries on only when the pool still holds
 * earlier responses. After that, bidding is started through AdManager unless a native ad is being
 * shown, and the owner's loading flag records which way it went.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.stats.SparseArrayUtil;
import com.facebook.bidding.FBAdBidResponse;

import java.util.Collections;
import java.util.List;

class NativeBidResponseTask implements Runnable {
    
    
    final BidResponseForwarder adapter;
    
    final FBAdBidResponse response;
    
    NativeBidResponseTask(BidResponseForwarder adapter, FBAdBidResponse response) {
        this.adapter = adapter;
        this.response = response;
    }
    
    @Override
    public void run() {
        if (this.response.isSuccess()) {
            long responseTime = System.currentTimeMillis();
            BidAdWrapper newBid = new BidAdWrapper(this.adapter.owner.adData, responseTime, this.response);
            if (EwLog.isDebug()) {
                EwLog.logAdEvent("FbiddingNative", "FbiddingNative 新回执拉取成功!", this.adapter.owner.adData.name,
                        "native", ((AdBase) this.adapter.owner.adData).page,
                        "Time: " + responseTime + " _Price: " + this.response.getPrice());
            }
            EwLog.logAdEvent("FbiddingNative", "FbiddingNative 开始bidding内部竞价...", this.adapter.owner.adData.name,
                    "native", ((AdBase) this.adapter.owner.adData).page,
                    "fbiddingNative bidding");
            this.adapter.owner.bidResponses.add(newBid);
            // The sort must come before reading index 0 and before trimming, since both treat the
            // front of the list as the best entry.
            Collections.sort(this.adapter.owner.bidResponses, this.adapter.owner.priceComparator);
            BidAdWrapper maxPrice = this.adapter.owner.bidResponses.get(0);
            if (maxPrice == newBid) {
                EwLog.debug("FbiddingNativeFbiddingNative  新回执内竞成功!");
            } else {
                EwLog.debug("FbiddingNativeFbiddingNative 新回执内竞失败, maxPrice: " + maxPrice.bidResponse.getPrice());
            }
            // keep only the two highest-priced responses
            if (this.adapter.owner.bidResponses.size() > 2) {
                // subList is a view of the pool. With four responses after sorting, indexes 2 and
                // 3 each get notifyLoss and leave loadedResponses if present; then one removeAll
                // drops them from the pool.
                List<BidAdWrapper> subList = this.adapter.owner.bidResponses.subList(2,
                        this.adapter.owner.bidResponses.size());
                for (BidAdWrapper model : subList) {
                    model.bidResponse.notifyLoss();
                    if (this.adapter.owner.loadedResponses.contains(model)){
                        this.adapter.owner.loadedResponses.remove(model);
                    }
                    EwLog.debug("FbiddingNative " + "扔掉超出的低价回执: " + model.bidResponse.getPrice() + "_notifyLoss");
                }
                this.adapter.owner.bidResponses.removeAll(subList);
            }
            // A cache retry is scheduled only after a successful bid.
            AdManager.getInstance().scheduleCacheRetry("native");
        } else {
            if (EwLog.isDebug()) {
                EwLog.logAdEvent("FbiddingNative", "FbiddingNative bidNative",
                        this.adapter.owner.adData.name, "native", ((AdBase) this.adapter.owner.adData).page,
                        "fbidding isSuccess ErrorMessage:"
                                + this.response.getErrorMessage() + " HttpStatusCode:"
                                + this.response.getHttpStatusCode());
            }
            // With no earlier responses there is nothing to bid with, so loading is cleared and
            // bidding is not started.
            if (this.adapter.owner.bidResponses == null
                    || this.adapter.owner.bidResponses.size() == 0) {
                EwLog.debug("FbiddingNativeFbiddingNative...bid请求失败判断缓存池集合内没有值直接 ->return");
                this.adapter.owner.loading = false;
                return;
            } else {
                EwLog.debug("FbiddingNativeFbiddingNative bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
            }
        }
        // no bidding while a native ad is being shown
        if (SparseArrayUtil.hasKey(AdManager.getInstance().shownAds, AdType.TYPE_NATIVE_HASH)) {
            EwLog.logAdEvent("FbiddingNative", "FbiddingNative 判断当前是否有广告正在展示...",
                    "checkFBidding", "native", null, "正在展示广告,逻辑停止...  -> 返回return");
            this.adapter.owner.loading = false;
            return;
        }
        // loading stays true once bidding is handed to AdManager, and canBid for native is set
        // before processBidding runs.
        this.adapter.owner.loading = true;
        AdManager.getInstance().canBidMap.put("native", true);
        AdManager.getInstance().processBidding("native");
        EwLog.logAdEvent("FbiddingNative", "FbiddingNative 判断当前是否有广告正在展示...",
                "checkFBidding", "native", null, "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
    }
}
