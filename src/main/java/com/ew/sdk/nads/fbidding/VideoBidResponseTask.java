/*
 * Runs on the UI thread for each video bid answer and updates FbiddingVideoAdapter's shared state.
 * A successful answer becomes a BidAdWrapper stamped with its arrival time; it joins bidResponses,
 * the list is sorted and cut to its first two entries, and a video cache retry is scheduled. A
 * failed answer stops the flow only when bidResponses is empty. Unless a video ad is on screen,
 * the task then marks the adapter loading, sets canBid for video and asks AdManager to process
 * bidding.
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

class VideoBidResponseTask implements Runnable {
    
    
    final VideoBidCallback callback;
    
    final FBAdBidResponse response;
    
    VideoBidResponseTask(VideoBidCallback callback, FBAdBidResponse response) {
        this.callback = callback;
        this.response = response;
    }
    
    @Override
    public void run() {
        if (response.isSuccess()) {
            long responseTime = System.currentTimeMillis();
            BidAdWrapper newBid = new BidAdWrapper(callback.adapter.adData, responseTime, response);
            if (EwLog.isDebug()) {
                EwLog.logAdEvent("FbiddingVideo", "FbiddingVideoFbiddingVideo 新回执拉取成功!",
                        callback.adapter.adData.name, "video", ((AdBase) callback.adapter.adData).page,
                        "Time: " + responseTime + " _Price: " + response.getPrice());
            }
            // bidding
            EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 开始bidding内部竞价...",
                    callback.adapter.adData.name, "video", ((AdBase) callback.adapter.adData).page,
                    "fbiddingVideo  bidding");
            callback.adapter.bidResponses.add(newBid);
            Collections.sort(callback.adapter.bidResponses, callback.adapter.responseComparator);
            BidAdWrapper maxPrice = callback.adapter.bidResponses.get(0);
            // The identity check tells whether the new response is now first, and it only changes
            // the log line.
            if (maxPrice == newBid) {
                EwLog.debug("FbiddingVideoFbiddingVideo 新回执内竞成功");
            } else {
                EwLog.debug("FbiddingVideoFbiddingVideo 新回执内竞失败, maxPrice: " + maxPrice.bidResponse.getPrice());
            }
            // keep only the two highest-priced responses
            if (callback.adapter.bidResponses.size() > 2) {
                // Entries past index 1 lose. With three entries after sorting, the third gets
                // notifyLoss, leaves loadedResponses if it had loaded, and is then removed from
                // bidResponses.
                List<BidAdWrapper> subList = callback.adapter.bidResponses.subList(2,
                        callback.adapter.bidResponses.size());
                for (BidAdWrapper model : subList) {
                    model.bidResponse.notifyLoss();
                    if (callback.adapter.loadedResponses.contains(model)) {
                        callback.adapter.loadedResponses.remove(model);
                    }
                    EwLog.debug("FbiddingVideo " + "扔掉超出的低价回执: " + model.bidResponse.getPrice() + "_notifyLoss");
                }
                callback.adapter.bidResponses.removeAll(subList);
            }
            AdManager.getInstance().scheduleCacheRetry("video");
        } else {
            if (EwLog.isDebug()) {
                EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo",
                        callback.adapter.adData.name, "video", ((AdBase) callback.adapter.adData).page,
                        "fbidding isSuccess ErrorMessage:"
                                + response.getErrorMessage() + " HttpStatusCode:"
                                + response.getHttpStatusCode());
            }
            // A failed request with an empty pool ends here with loading false. If responses
            // remain, the code falls through and bids with what it already has.
            if (callback.adapter.bidResponses == null || callback.adapter.bidResponses.size() == 0) {
                EwLog.debug("FbiddingVideoFbiddingVideo...bid请求失败判断缓存池集合内没有值直接 ->return");
                callback.adapter.loading = false;
                return;
            } else {
                EwLog.debug("FbiddingVideoFbiddingVideo bid回执拉取失败...缓存池集合内有值取值集合最高价去外竞开始外竞...");
            }
        }
        // no bidding while a video ad is being shown
        if (SparseArrayUtil.hasKey(AdManager.getInstance().shownAds, AdType.TYPE_VIDEO_HASH)) {
            EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 判断当前是否有广告正在展示...",
                    "checkFBidding", "video", null, "正在展示广告,逻辑停止...  -> 返回return");
            // While a video ad is shown, loading is cleared and no bidding is processed, but a
            // newly added response stays in the pool for later.
            callback.adapter.loading = false;
            return;
        }
        callback.adapter.loading = true;
        AdManager.getInstance().canBidMap.put("video", true);
        AdManager.getInstance().processBidding("video");
        EwLog.logAdEvent("FbiddingVideo", "FbiddingVideo 判断当前是否有广告正在展示...",
                "checkFBidding", "video", null, "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
    }
}
