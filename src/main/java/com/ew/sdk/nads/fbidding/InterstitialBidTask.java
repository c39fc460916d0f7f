/*
 * Handles one interstitial bid response on the UI thread for the interstitial reached through
 * BidCallbackAdapter. On success the bid is wrapped, added to bidAds and ranked by price, and only
 * the top two are kept. On failure processing stops unless cached bids remain. Then, if no
 * interstitial is on screen, bidding is opened and AdManager starts a bidding round for
 * interstitial.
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

class InterstitialBidTask implements Runnable
{
    final BidCallbackAdapter owner;
    final FBAdBidResponse response;

    InterstitialBidTask( BidCallbackAdapter owner, final FBAdBidResponse response)
    {
        super();
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run()
    {
        if (this.response.isSuccess())
        {
            long now = System.currentTimeMillis();

            // The wrapper is stamped with the current time, the start of this bid's validity.
            BidAdWrapper bidAd = new BidAdWrapper(owner.interstitial.adData, now, response);
            if (EwLog.isEnabled()) {
                EwLog.log("FbiddingInterstitial", "fbiddingInterstitial"+"新回执拉取成功!"
                        , owner.interstitial.adData.name, "interstitial", ((AdBase) owner.interstitial.adData).page
                        , "Time: " + now + " _Price: " + response.getPrice());
            }
            EwLog.log("FbiddingInterstitial", "开始bidding内部竞价..."
                    , this.owner.interstitial.adData.name, "interstitial", ((AdBase) this.owner.interstitial.adData).page
                    , "fbiddingInterstitial " + " bidding");
            this.owner.interstitial.bidAds.add(bidAd);
            // Sorting after each add keeps bidAds in price order, so index 0 is the current best.
            Collections.sort(this.owner.interstitial.bidAds, this.owner.interstitial.priceComparator);

            BidAdWrapper bigger = (BidAdWrapper)this.owner.interstitial.bidAds.get(0);
            // A reference check: true only when the new bid itself ranks first.
            if (bigger == bidAd)
            {
                EwLog.debug("FbiddingInterstitial 新回执内竞成功");
            }
            else
            {
                EwLog.debug("FbiddingInterstitial 新回执内竞失败"+", maxPrice: "
                        + bigger.bidResponse.getPrice());
            }
            // 处理超过内部竞价的最大限制数量，前两位就是本次的内部竞价，后面的出价更低的将会被淘汰
            if(this.owner.interstitial.bidAds.size() > 2)
            {
                // subList is a view of bidAds, so it is walked first and then removed from the
                // backing list in one call. With four bids, indices 2 and 3 are notified as lost
                // and removed.
                List<BidAdWrapper> disposedBids = this.owner.interstitial.bidAds.subList(2, this.owner.interstitial.bidAds.size());
                for (BidAdWrapper bw : disposedBids)
                {
                    bw.bidResponse.notifyLoss();
                    // A dropped bid is also taken out of filledBids so a loaded ad for it cannot
                    // be shown later.
                    if (this.owner.interstitial.filledBids.contains(bw))
                        this.owner.interstitial.filledBids.remove(bw);
                    EwLog.debug("FbiddingInterstitial 扔掉超出的低价回执: "+bw.bidResponse.getPrice() + "_notifyLoss");
                }
                this.owner.interstitial.bidAds.removeAll(disposedBids);
            }

            // Schedules a retry of the interstitial cache after a successful bid.
            AdManager.getInstance().scheduleCacheRetry("interstitial");

        }
        else
        {
            if (EwLog.isEnabled()) {
                EwLog.log("FbiddingInterstitial", "bidInterstitial"
                        , this.owner.interstitial.adData.name, "interstitial", ((AdBase) this.owner.interstitial.adData).page
                        , "fbidding isSuccess"
                                + " ErrorMessage:" + this.response.getErrorMessage()
                                + " HttpStatusCode:"+ this.response.getHttpStatusCode());
            }

            // With no cached bids a failed response leaves nothing to offer, so bidding is closed.
            if(
                    (this.owner.interstitial.bidAds == null)
                    || (this.owner.interstitial.bidAds.size() == 0)
            ){
                EwLog.debug("FbiddingInterstitial...bid请求失败判断缓存池集合内没有值直接 ->return");
                owner.interstitial.canBid = false;
                return;
            }
            EwLog.debug("FbiddingInterstitialbid回执拉取失败..."+"缓存池集合内有值取值集合最高价去外竞开始外竞...");
        }

        // Bidding is not started while an interstitial is on screen, so a shown ad is not replaced
        // mid-display.
        if (SparseArrayUtil.hasKey(AdManager.getInstance().shownAds, AdType.TYPE_INTERSTITIAL_HASH))
        {
            EwLog.log("FbiddingInterstitial", "判断当前是否有广告正在展示..."
                    , "checkFBidding", "interstitial", null
                    , "正在展示广告,逻辑停止...  -> 返回return");
            owner.interstitial.canBid = false;
            return;
        }

        // Both the adapter flag and the shared map must be true before processBidding runs, since
        // they gate whether it is offered.
        owner.interstitial.canBid = true;
        AdManager.getInstance().canBidMap.put("interstitial", true);
        AdManager.getInstance().processBidding("interstitial");
        EwLog.log("FbiddingInterstitial", "判断当前是否有广告正在展示..."
                , "checkFBidding", "interstitial", null
                , "当前无广告正在展示，可以进行外竞->canBid状态修改为true");

    }
}
