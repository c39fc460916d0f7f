/*
 * Runnable that turns a bid response into a rewarded video load: it builds a RewardedVideoAd for
 * the bid's placement, attaches the adapter's VideoAdListener bound to the same bid, reports load
 * start, then loads from the bid payload.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.util.EwLog;
import com.facebook.ads.RewardedVideoAd;

class FbiddingVideoLoader implements Runnable {
    final FbiddingVideoAdapter adapter;
    final BidAdWrapper bidResponse;

    FbiddingVideoLoader(FbiddingVideoAdapter adapter, BidAdWrapper bidResponse) {
        this.adapter = adapter;
        this.bidResponse = bidResponse;
    }

    @Override
    public void run() {
        // A null bid ends the run after logging, and nothing is reported to the adapter's
        // callback.
        if (bidResponse == null) {//逻辑停止
            EwLog.logEvent("FbiddingVideo", "FbiddingVideo 检测请求回来的回执是null...", "fbAdBidResponse", "video", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(AppContext.context, bidResponse.bidResponse.getPlacementId());
        rewardedVideoAd.setAdListener(adapter.new VideoAdListener(bidResponse));
        adapter.adCallback.onLoadStart(adapter.adData);
        rewardedVideoAd.loadAdFromBid(bidResponse.bidResponse.getPayload());
    }
}
