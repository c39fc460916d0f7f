/*
 * Handles one bid reply for the banner, keeping the banner's pool of replies, its best reply and
 * the ad's priority score in step, then starting the outer auction. On success the reply joins
 * owner.banner.bidResponses and the highest-priced entry is picked. Once the pool reaches three,
 * the cheapest reply is told of its loss and dropped. A changed best reply clears adLoaded and
 * asks AdManager to retry the banner cache. A failed reply falls back to the stored best reply if
 * the pool is not empty, and both outcomes then call processBidding unless a banner is already on
 * screen.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.stats.SparseArrayUtil;
import com.facebook.bidding.FBAdBidResponse;

class BannerBidResultTask implements Runnable {
    final BannerBidManager owner;
    final FBAdBidResponse response;

    BannerBidResultTask(BannerBidManager owner, FBAdBidResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.isSuccess()) {
            // bidTime is kept in whole seconds, while responseTimes below stores milliseconds.
            owner.banner.bidTime = System.currentTimeMillis() / 1000;
            EwLog.debug("fbiddingBanner bidding成功拉取回执时间... "+ owner.banner.bidTime);
            // The key is the hash of the reply's string form, so two replies with equal strings
            // share one entry.
            owner.banner.responseTimes.put(String.valueOf(response.toString().hashCode()), System.currentTimeMillis());
            if (EwLog.isDebug()) {
                EwLog.logAd("FbiddingBanner", "fbiddingBanner回执拉取成功!", owner.banner.adData.name, "banner", ((AdBase)owner.banner.adData).page,
                        "fbiddingBanner fbAdBidResponse: " +String.valueOf(response.isSuccess()));
            }
            owner.banner.bidResponses.add(response);
            // bestBid starts as the new reply and is replaced only by a strictly higher price, so
            // on a tie the new reply stays best.
            FBAdBidResponse bestBid = response;
            EwLog.logAd("FbiddingBanner", "获取当前最新的回执价格...", owner.banner.adData.name, "banner", null,
                    "最新内竞价格为: " + response.getPrice() + " 已添加到集合中...");
            EwLog.logAd("FbiddingBanner", "开始bidding内部竞价...", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page, "fbiddingBanner  bidding");
            int current_price_is_best = 1;
            if (owner.banner.bidResponses.size() == 2) {
                for (FBAdBidResponse fbAdBidResponse : owner.banner.bidResponses) {
                    EwLog.logAd("FbiddingBanner", "内竞...", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page
                            , "该集合大小为2，集合的Price为: " + fbAdBidResponse.getPrice()
                    );
                }
            }
            // Example: pool [2.0, 3.5] plus a new reply at 1.0 gives [2.0, 3.5, 1.0]; 2.0 beats
            // 1.0, then 3.5 beats 2.0, so bestBid ends at 3.5 and current_price_is_best drops to
            // 0.
            for (FBAdBidResponse fbAdBidResponse : owner.banner.bidResponses) {
                if (bestBid.getPrice() < fbAdBidResponse.getPrice()) {
                    EwLog.logAd("FbiddingBanner", "内竞..", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page
                            , "获取的新回执价格低于集合里最高价格  新回执价格: " + bestBid.getPrice() + " 集合最高价格 : " + fbAdBidResponse.getPrice()
                    );
                    //有比本次加载高的价钱
                    current_price_is_best = 0;
                    bestBid = fbAdBidResponse;
                }
            }
            // Each success adds one reply, so trimming at size 3 holds the pool at two; in the
            // example above the 1.0 reply gets notifyLoss and is removed, leaving [2.0, 3.5].
            if (owner.banner.bidResponses.size() == 3) {
                FBAdBidResponse lowestAdBean = null;
                for (FBAdBidResponse fbAdBidResponse : owner.banner.bidResponses) {
                    EwLog.logAd("FbiddingBanner", "bidding集合里的价格为...", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page, "Price: " + fbAdBidResponse.getPrice(
                    ) + " ");
                    // The first entry seeds the minimum, so the comparison below never reads a
                    // null.
                    if (lowestAdBean == null) {
                        lowestAdBean = fbAdBidResponse;
                    }
                    if (lowestAdBean.getPrice() > fbAdBidResponse.getPrice()) {
                        lowestAdBean = fbAdBidResponse;
                    }
                }
                EwLog.logAd("FbiddingBanner", "集合大小为3，bidding内竞价...", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page
                        , "移除最低价: " + lowestAdBean.getPrice() + "，发送loss...."
                );
                lowestAdBean.notifyLoss();
                owner.banner.bidResponses.remove(lowestAdBean);
            }
            if (current_price_is_best == 0) {
                EwLog.logAd("FbiddingBanner", "获取当前最新的回执价格...", owner.banner.adData.name, "banner", null
                        , " 内竞失败 ");
            }
            // This is a reference comparison, so the loaded ad is discarded and a cache retry
            // scheduled only when a different reply object wins.
            if (bestBid != owner.banner.bestResponse) {
                owner.banner.bestResponse = bestBid;
                owner.banner.adLoaded = false;
                if (owner.banner.adData != null && (owner.banner.adData instanceof PriorityAd)) {
                    ((PriorityAd) owner.banner.adData).score = owner.banner.bestResponse.getPrice();
                }
                AdManager.getInstance().scheduleCacheRetry("banner");
            }
        } else {
            if (EwLog.isDebug()) {
                EwLog.logAd("FbiddingBanner", "bidBanner", owner.banner.adData.name, "banner", ((AdBase) owner.banner.adData).page,
                        "fbidding isSuccess ErrorMessage:" + response.getErrorMessage() + " HttpStatusCode:" + response.getHttpStatusCode());
            }
            // With no stored replies there is no price to enter into the outer auction, so nothing
            // further runs.
            if (owner.banner.bidResponses.isEmpty()) {
                EwLog.debug("FbiddingBanner...bid请求失败判断缓存池集合内没有值直接 ->return");
                return;
            }
            // This relies on bestResponse being non-null whenever the pool holds replies; the
            // success branch above is where it is set.
            if (owner.banner.adData != null && (owner.banner.adData instanceof PriorityAd)) {
                ((PriorityAd) owner.banner.adData).score = owner.banner.bestResponse.getPrice();
            }
            EwLog.debug("FbiddingBannerbid请求失败...缓存池集合内有值取值集合最高价去外竞开始外竞... 价格为：" + owner.banner.bestResponse.getPrice());
            owner.banner.loading = false;
        }

        // shownAds is keyed by the hash of the type name "banner"; while that key is present the
        // auction is not started.
        if (SparseArrayUtil.hasKey(AdManager.getInstance().shownAds, "banner".hashCode())) {//判断当前是否有广告正在展示
            EwLog.logAd("FbiddingBanner", "判断当前是否有广告正在展示...", "checkFBidding", "banner", null,
                    "正在展示广告,逻辑停止...  -> 返回return");
            return;
        }

        EwLog.logAd("FbiddingBanner", "判断当前是否有广告正在展示...", "checkFBidding", "banner", null,
                "当前无广告正在展示，可以进行外竞->canBid状态修改为true");
        owner.banner.canBid = false;
        // canBidMap holds the per-type flag, set here for "banner" before processBidding runs the
        // auction.
        AdManager.canBidMap.put("banner", true);
        AdManager.getInstance().processBidding("banner");
    }
}
