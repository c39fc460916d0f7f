/*
 * Interstitial bidder that fetches bid replies, takes part in the outer auction, and loads and
 * shows the winning ad. loadAd checks the limits, derives the app id, prunes expired replies and
 * sends a bid request whose reply arrives through BidCallbackAdapter. Replies live in bidAds, and
 * once an ad for a reply has loaded, InterstitialListener adds it to filledBids. getTopBid offers
 * the first reply after sorting, onBidSuccess loads it and onBidLoss reports a loss. isReady then
 * picks the first still-fresh loaded reply as willShowBid, and show displays it and removes it
 * from both lists.
 */
package com.ew.sdk.nads.fbidding;

import android.content.Context;
import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.BiddingAdapter;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.data.PriceComparator;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;

import java.util.ArrayList;
import java.util.Collections;

public class InterstitialBidManager extends InterstitialAdapter implements BiddingAdapter {
    public ArrayList<BidAdWrapper> bidAds = new ArrayList<>();//所有拉取回来缓存的回执
    public ArrayList<BidAdWrapper> filledBids = new ArrayList<>();//已经加载完成的回执
    //比较器
    PriceComparator priceComparator = new PriceComparator();
    //当前处理的回执
    BidAdWrapper willShowBid = null;
    /**
     * Derived in each loadAd and read by requestBid as both the app id and the platform id.
     */
    private String appId;

    @Override
    public void loadAd() {
        try {
            // loading is cleared before every early return so the adapter is not left marked as
            // loading.
            if (adData == null) {
                EwLog.debug("FbiddingInterstitial adData is null");
                loading = false;
                return;
            }

            // shouldSkipLoad returns true when loading is blocked, so true here means stop.
            if (shouldSkipLoad()) {
                loading = false;
                return;
            }

            // Timestamps are reset and loading is set before the request, and the catch block
            // clears loading again if anything in between throws.
            adData.adStartLoadTime = System.currentTimeMillis();
            adData.adLoadedTime = 0;
            adData.lastLoadFailedTime = 0;
            loading = true;

            // These global AdSettings are applied before requestBid so they are in place when the
            // request is built.
            if (!TextUtils.isEmpty(AdCommonConfig.testDeviceId)) {
                AdSettings.addTestDevice(AdCommonConfig.testDeviceId);
            }
            if (AdCommonConfig.childDirected) {//适用于儿童
                AdSettings.setIsChildDirected(true);
            }

            // The app id is the part of adId before the first underscore; an adId without an
            // underscore makes indexOf return -1, substring throws, and the catch below logs it
            // and clears loading.
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));

            // Pruning runs before each new request so getTopBid no longer sees replies that
            // isExpired flags.
            removeTimedOutBids();

            requestBid(AppContext.context);
        } catch (Exception e) {
            loading = false;
            EwLog.error("loadAd error", e);
        }
    }

    //判断所有拉取回来缓存的回执中有无超时的
    private void removeTimedOutBids() {
        // Removals are collected and applied after the loop, because removing from an ArrayList
        // inside a for-each loop over it throws ConcurrentModificationException.
        ArrayList<BidAdWrapper> expired = null;
        //已加载的回执中符合超时的放入缓存集合中
        ArrayList<BidAdWrapper> loadTimeout = null;

        for (BidAdWrapper bidAdWrapper : bidAds) {
            if (bidAdWrapper == null) {
                continue;
            }

            if (bidAdWrapper.isExpired()) {
                if (expired == null) {
                    expired = new ArrayList<>();
                }

                expired.add(bidAdWrapper);
                EwLog.debug("FbiddingInterstitial checkResponseTimeOut isResponseTimeOut: "+bidAdWrapper.bidResponse.getPrice());
                // 超时后判断在已加载的队列中存不存在，如果存在则判断是否超出了展示的时间
                if (filledBids.contains(bidAdWrapper)) {
                    // An expired reply leaves filledBids only when isAdLoadedTimeOut says its loaded
                    // ad has also timed out; otherwise it can still be shown from filledBids.
                    if (bidAdWrapper.isAdLoadedTimeOut()) {
                        if (loadTimeout == null) {
                            loadTimeout = new ArrayList<>();
                        }

                        loadTimeout.add(bidAdWrapper);
                        EwLog.debug("FbiddingInterstitial checkResponseTimeOut isAdLoadedTimeOut: "+bidAdWrapper.bidResponse.getPrice());
                    }
                }
            }
        }

        if (expired != null) {
            bidAds.removeAll(expired);
        }

        if (loadTimeout != null) {
            filledBids.removeAll(loadTimeout);
        }
    }

    /**
     * Example: max_impressions 5 and had_impressions 5 gives isMAX true and a skip; otherwise both
     * frequency checks must pass for loading to go ahead.
     */
    private boolean shouldSkipLoad() {
        PriorityAd ad = (PriorityAd) adData;
        // 展示次数超过了设置的最大展示次数
        boolean isMAX = ad.current_impressions.max_impressions <= ad.current_impressions.had_impressions;
        if (isMAX) {
            EwLog.debug("interstitial _Fbidding isMAX "+isMAX+"bidding到了最大的展示数 ->return");
            return true;
        }
        //  检查初始化受close_init控制与否
        boolean isInitAllowed = AdCtrlManager.getInstance().checkAdFrequency(ad.type, ad.name);
        //  检查加载受close_load控制与否
        boolean isLoadAllowed = AdCtrlManager.getInstance().isTimeLimitOk(ad.type, ad.name, ad.adId);
        EwLog.debug("interstitial _Fbidding ...检查初始化受close_init控制与否 : "+isInitAllowed+"  检查加载受close_load控制与否 : "+isLoadAllowed);
        return !isInitAllowed || !isLoadAllowed;
    }

    @Override
    public boolean isReady() {
        if (filledBids == null || filledBids.size() <= 0) {
            EwLog.debug("FbiddingInterstitial [isReady] bidAdsList is null");
            return false;
        }

        // After sorting, the loop takes the first fresh reply in comparator order and stops, so
        // only timed-out loaded replies ahead of it are dropped.
        Collections.sort(filledBids, priceComparator);
        ArrayList<BidAdWrapper> expired = null;
        ArrayList<BidAdWrapper> loadTimeout = null;
        boolean ready = false;

        for (final BidAdWrapper bid : filledBids) {
            // A loaded bid is usable only while isAdLoadedTimeOut is false; the inner
            // isAdLoadedTimeOut check below is always true once reached.
            if (!bid.isAdLoadedTimeOut()) {//没有超时
                // The auction score follows the price of the reply that will be shown.
                willShowBid = bid;
                ((PriorityAd) adData).score = willShowBid.bidResponse.getPrice();
                EwLog.debug("FbiddingInterstitial [isReady] has willShowBidAdBean");
                ready = true;
                break;
            } else {
                if (bid.isAdLoadedTimeOut()) {//bid Loaded 超时
                    if (loadTimeout == null) {
                        loadTimeout = new ArrayList<>();
                    }

                    // A timed-out loaded ad gets notifyLoss and is dropped after the loop from
                    // filledBids and, if still there, from bidAds, for the same reason as in
                    // removeTimedOutBids.
                    bid.bidResponse.notifyLoss();// 通知网络价格相对低了
                    loadTimeout.add(bid);
                    EwLog.debug("FbiddingInterstitial [isReady] isAdLoadedTimeOut: "+bid.bidResponse.getPrice()+" _next will remove_notifyLoss");
                    //同时从回执缓存中移除
                    if (bidAds.contains(bid)) {
                        if (expired == null) {
                            expired = new ArrayList<>();
                        }

                        expired.add(bid);
                    }
                } //过期队列中的BidAdBean，发送loss,删除
            }
        }

        if (expired != null) {
            bidAds.removeAll(expired);
        }
        if (loadTimeout != null) {
            filledBids.removeAll(loadTimeout);
        }

        return ready;
    }

    private void requestBid(Context context) {
        if (EwLog.isDebug()) {
            EwLog.logAd("FbiddingInterstitial", "开始请求以及拉取fbiddingInterstitial回执...", adData.name, "interstitial", ((AdBase) adData).page,
                    "fbiddingInterstitial placementId = " + placementId +" appId = "+appId);
        }
        // adId is passed as the placement id while appId serves as app and platform id; the reply
        // comes back later through BidCallbackAdapter, not as a return value.
        FBAdBidRequest adRequest = new FBAdBidRequest(context, appId, ((AdBase) adData).adId, FBAdBidFormat.INTERSTITIAL)
                .withPlatformId(appId);
        FBAdBidRequest.BidResponseCallback bidResponseCallback = new BidCallbackAdapter(this);
        adRequest.getFBBid(bidResponseCallback);
    }

    @Override
    public BidAdWrapper getTopBid() {
        if (bidAds == null || bidAds.size() == 0) {
            return null;
        }

        // Sorting changes the order of bidAds itself; the first entry is returned while still in
        // the list, and its price becomes the ad's score.
        Collections.sort(bidAds, priceComparator);
        BidAdWrapper bidAdBean = bidAds.get(0);
        if (adData != null && (adData instanceof PriorityAd)) {
            ((PriorityAd) adData).score = bidAdBean.bidResponse.getPrice();
        }

        return bidAdBean;
    }

    @Override
    public boolean isRealtimeBid() {
        return false;
    }

    @Override
    public void onBidSuccess(BidAdWrapper bidAdWrapper) {
        if (bidAdWrapper == null) {
            EwLog.logAd("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null,
                    "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        // loading is cleared and pending cache messages for the interstitial type are removed
        // before deciding whether a load is needed.
        loading = false;
        EwLog.logAd("FbiddingInterstitial", "外竞成功开始去拉取广告load bidAd...", "fbAdBidResponse", "interstitial", null,
                "loadAdFromBid！");
        AdManager.getInstance().removeCacheMessages("interstitial");

        // A reply whose ad has already loaded is not loaded again, so a repeated win does not
        // start a second load.
        if (filledBids.contains(bidAdWrapper)) {
            EwLog.debug("FbiddingInterstitial has filled ad, " + bidAdWrapper.bidResponse.getPrice());
            return;
        }

        // The load itself is posted to AppContext2.handler rather than run inside this callback.
        AppContext2.handler.post(new InterstitialLoadTask(this, bidAdWrapper));
    }

    @Override
    public void onBidLoss(BidAdWrapper bidAdWrapper) {
        if (bidAdWrapper == null) {
            EwLog.logAd("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null,
                    "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        // The losing reply is told of its loss and stays in bidAds, and a new cache request is
        // scheduled for the interstitial type.
        loading = false;
        bidAdWrapper.bidResponse.notifyLoss();
        if (EwLog.isDebug()) {
            EwLog.debug("FbiddingInterstitial _bidding广告...send.....loss: ");
        }
        AdManager.getInstance().scheduleCacheRequest("interstitial");
    }


    @Override
    public void show(String page) {
        try {
            // Without a reply picked by isReady there is nothing to show, so it only logs.
            if (willShowBid == null) {
                EwLog.logAd("FbiddingInterstitial", "检测请求回来的回执是null...", "fbAdBidResponse", "interstitial", null,
                        "fbAdBidResponse is null -> 逻辑停止...返回！");
                return;
            }
            canShow = false;
            EwLog.logAd("FbiddingInterstitial", "bidding外竞价", "fbidding", "interstitial", null,
                    "Ad score < fbidding price fbidding send win ");
            ((InterstitialAd) willShowBid.facebookAd).show();
            willShowBid.bidResponse.notifyWin();

            // The shown reply leaves both lists so it cannot be offered or shown again, then the
            // interstitial bid flag is switched off and the scheduled request cancelled.
            filledBids.remove(willShowBid);
            bidAds.remove(willShowBid);
            EwLog.debug("FbiddingInterstitial [show] remove response and ad");
            EwLog.logAd("FbiddingInterstitial", "bidding展示广告", "fbidding", "interstitial", null,
                    "canBid 置为 false");
            AdManager.canBidMap.put("interstitial", false);
            EwLog.logAd("FbiddingInterstitial", "bidding", "fbidding", "interstitial", null,
                    "关闭随机拉取...");
            AdManager.getInstance().cancelScheduledRequest("interstitial");
        } catch (Exception e) {
            // Errors are logged and not rethrown, so any state changed before the exception stays
            // changed.
            EwLog.error("show error", e);
        }

    }

    @Override
    public String getBidderName() {
        return "fbidding";
    }

    /**
     * Each listener is bound to one reply, so its callbacks update that reply and its place in the
     * lists rather than willShowBid.
     */
    class InterstitialListener implements InterstitialAdListener {
        BidAdWrapper bidAd;

        public InterstitialListener(BidAdWrapper bidAd) {
            this.bidAd = bidAd;
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            loading = false;
            listener.onAdDismissed(adData);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // A failed load reports a loss and drops the reply from both lists, so it is neither
            // shown nor offered again.
            loading = false;
            listener.onAdError(adData, error.getErrorCode() + " Message: ->" + error.getErrorMessage(), null);
            bidAd.bidResponse.notifyLoss();
            filledBids.remove(bidAd);
            bidAds.remove(bidAd);
            if (EwLog.isDebug()) {
                EwLog.debug("FbiddingInterstitial _bidding广告...send.....loss: ");
                EwLog.debug("FbiddingInterstitial _bidding广告缓存失败移除该集合的回执...  ");
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loading = false;
            // The loaded Ad and its load time are stored on the reply before it joins filledBids,
            // the list isReady picks from.
            bidAd.facebookAd = ad;
            bidAd.loadTime = System.currentTimeMillis();
            filledBids.add(bidAd);
            listener.onAdLoaded(adData);
        }

        @Override
        public void onAdClicked(Ad ad) {
            listener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            listener.onAdImpression(adData);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }
    }
}
