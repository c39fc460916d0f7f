/*
 * Runs a Facebook bidding flow for a height-50 banner. loadAd checks impression caps and frequency
 * limits, drops cached bid responses older than 30 minutes, and then requests a bid that
 * BannerBidManager receives. loadFromBid posts BannerLoadTask to the UI thread at most once, and
 * notifyBidLoss reports a loss at most once. getAdView sends the win notice, removes the response
 * from the cache and cancels the banner's scheduled request through AdManager.
 * FacebookBannerAdListener clears loadEnabled when a banner loads, and resumeLoad sets it again.
 */
package com.ew.sdk.nads.fbidding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.BannerAdapter;
import com.ew.sdk.nads.adapter.BiddingAdapter;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.UiContext;
import com.ew.sdk.util.EwLog;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerAdController extends BannerAdapter implements BiddingAdapter {
    //bidding属性
    public FBAdBidResponse bidResponse;                                           // 竞价成功后的 响应对象
    /**
     * Cached bid responses. Each loadAd drops entries older than 30 minutes according to bidTimes,
     * and getAdView removes the one it shows.
     */
    public ArrayList<FBAdBidResponse> bidResponses = new ArrayList<>();
    public boolean bidLoadStarted;                                                          //! 是否已开始加载竞价广告的标记
    /**
     * Keyed by the decimal text of the hash of a response's toString, matching the lookup in
     * loadAd. Values are millisecond timestamps that loadAd subtracts from the current time.
     */
    public HashMap<String, Long> bidTimes = new HashMap<>();                                //! 竞价时间
    public boolean bidSupported = false;
    /**
     * Set by the first notifyBidLoss that has a response to report; later calls return at once.
     */
    public boolean bidLost = false;
    public long requestTime;

    private String placementId;
    private String appId;
    /**
     * Package-visible; in this class it is only read, by getAdView.
     */
    AdView bannerView;
    /**
     * Counts each plain loadAd call that passes the loadEnabled check, including calls later
     * stopped by limits or exceptions.
     */
    public int loadAttempts = 0;
    boolean loadEnabled = true;

    @Override
    public void loadAd(AdBase adBase) {
        // A non-null argument replaces the stored adBase. A null argument keeps the stored one and
        // then returns below.
        if (adBase != null) this.adBase = adBase;

        // A load already in progress, or a missing or empty id, returns before any timestamps
        // change.
        if (this.loading || adBase == null || adBase.adId == null || TextUtils.isEmpty(adBase.adId)) {
            return;
        }

        //! 开始加载
        this.adBase.adLoadedTime = 0L;
        this.adBase.adStartLoadTime = System.currentTimeMillis();
        this.adBase.lastLoadFailedTime = 0L;
        this.loading = true;
        loadAd();
    }


    @Override
    public void loadAd() {
        // loadEnabled is cleared when a banner loads and set again by resumeLoad. Until then,
        // plain loadAd calls start nothing.
        if (!this.loadEnabled || this.adBase == null) {
            this.loading = false;
            return;
        }
        this.loadAttempts++;
        try {
            //! Facebook测试设备ID
            if (!TextUtils.isEmpty(AdCommonConfig.testDeviceId)) {
                AdSettings.addTestDevice(AdCommonConfig.testDeviceId);
            }

            //! 设置是否是对儿童导向广告
            if (AdCommonConfig.childDirected) {
                AdSettings.setIsChildDirected(true);
            }

            placementId = ((AdBase) adBase).adId;
            // The app id is the part of the placement id before the first underscore, e.g.
            // "123_456" gives "123". With no underscore, indexOf returns -1 and substring throws;
            // the catch logs it and clears loading.
            appId = placementId.substring(0, placementId.indexOf("_"));
            // When the limits refuse, loading is cleared so that a later loadAd(AdBase) is not
            // blocked by its loading guard.
            if(!isLoadAllowed()){
                this.loading = false;
                return;
            }

            // filter 超时的 response --------start------------------------------------------------
            for (int i = 0; i < bidResponses.size(); ) {
                FBAdBidResponse fbAdBidResponse = bidResponses.get(i);
                String  key = String.valueOf(fbAdBidResponse.toString().hashCode());
                if (bidTimes.containsKey(key)) {
                    long spendTime = (System.currentTimeMillis() - bidTimes.get(key)) / 1000;
                    if (spendTime > 30 * 60) {
                        bidResponses.remove(i);
                        bidTimes.remove(key);
                        EwLog.debug("FbiddingBanner ...后台超时30分钟过滤已经超时的response 从集合移除该bid回执价格 ");
                        continue;
                    }
                }
                i++;
            }
            // filter 超时的 response ----------end----------------------------------------------

            requestBid(AppContext.context);
            // loading is set only after the bid request is issued. The bid result arrives later
            // through BannerBidManager.
            this.loading = true;
        } catch (Exception e) {
            this.loading = false;
            EwLog.error("loadAd error", e);
        }
    }

    /**
     * 是否满足加载条件
     */
    private boolean isLoadAllowed(){
        // Assumes the stored adBase is a PriorityAd. The impression cap is reached when
        // had_impressions is at least max_impressions; for example, max 5 with 5 already shown
        // refuses the load.
        PriorityAd priorityAd = (PriorityAd) this.adBase;
        boolean isMAX = priorityAd.current_impressions.max_impressions <= priorityAd.current_impressions.had_impressions;
        if (isMAX) {
            EwLog.debug("native _Fbidding isMAX " + isMAX + "bidding到了最大的展示数 ->return");
            return false;
        }
        // Both limits are queried before either result is checked, and a refusal from either one
        // stops the load.
        boolean initAllowed = AdCtrlManager.getInstance().checkAdFrequency(priorityAd.type, priorityAd.name); // 检查是否可以初始化(close_init控制与否)
        boolean loadAllowed = AdCtrlManager.getInstance().isTimeLimitOk(priorityAd.type, priorityAd.name, priorityAd.adId);  // 检查是否可以加载广告(close_load控制与否)
        if (!initAllowed || !loadAllowed) {
            EwLog.debug("native _Fbidding ...检查初始化受close_init控制与否 : " + initAllowed + "  检查加载受close_load控制与否 : " + loadAllowed + " -> returen");
            return false;
        }
        return true;
    }


    /**
     * 继续load
     */
    public void resumeLoad() {
        // Calls the no-argument loadAd, so the loading guard and the timestamp reset in
        // loadAd(AdBase) are skipped.
        this.loadEnabled = true;
        this.loadAd();
    }

    final AdListener createAdListener() {
        // Each call returns a new listener bound to this controller.
        return new FacebookBannerAdListener(this);
    }

    /**
     * Fbidding请求竞价回执
     */
    private void requestBid(Context context) {
        if (EwLog.isDebug())
            EwLog.flow("FbiddingBanner","开始请求fbiddingBanner回执...", adBase.name, "banner", ((AdBase) adBase).page, "fbiddingBanner placementId = " + placementId + " appId = " + appId);

        //1. 请求竞价回执
        FBAdBidRequest fbAdBidRequest = new FBAdBidRequest(context, appId, placementId, FBAdBidFormat.BANNER_HEIGHT_50)
                .withPlatformId(appId);

        // 2. Fetch the bid
        if (EwLog.isDebug())
            EwLog.flow("FbiddingBanner","开始拉取fbiddingBanner回执...", adBase.name, "banner", ((AdBase) adBase).page, "fbiddingBanner start getFBBid " + placementId);
        fbAdBidRequest.getFBBid(new BannerBidManager(this));
    }

    @Override
    public boolean hasBid() {

        // Only a held response that reports success counts as a bid; null counts as no bid.
        if (this.bidResponse != null && this.bidResponse.isSuccess()) {
            //! 竞价成功
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getAdView() {
        // The win notice and cache removal happen only when a response is held. Afterwards
        // bidResponse is cleared in every case, so a second call sends no second win notice, yet
        // it still marks banner as not biddable and cancels the scheduled request.
        if (bidResponse != null) {
            EwLog.flow("FbiddingBanner", "bidding外竞价", "fbidding", "banner", null, "Ad score < fbidding price fbidding send win ");
            // Notify your platform that you won
            bidResponse.notifyWin();
            EwLog.flow("FbiddingBanner","bidding缓存池中移除当前回执...", "fbidding", "banner", null, "移除当前回执的价格..." + bidResponse.getPrice());
            bidResponses.remove(bidResponse);
        }
        bidResponse = null;
        //! 把canBid 置为false
        EwLog.flow("FbiddingBanner", "bidding展示广告", "fbidding", "banner", null, "canBid 置为 false");
        AdManager.canBidMap.put("banner", false);
        //! 关闭随机拉取
        EwLog.flow("FbiddingBanner","bidding", "fbidding", "banner", null, "关闭随机拉取...");
        AdManager.getInstance().cancelScheduledRequest("banner");
        return bannerView;
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    @Override
    public void loadFromBid(BidAdWrapper bidAdWrapper) {
        //! 判断是否已经开始加载
        if (bidLoadStarted) {
            EwLog.flow("FbiddingBanner","已经竞价成功...", "fbAdBidResponse", "banner", null, "逻辑停止...返回！");
            return;
        }
        if (bidResponse == null) {
            EwLog.flow("FbiddingBanner","检测请求回来的回执是null...", "fbAdBidResponse", "banner", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        EwLog.flow("FbiddingBanner","开始去拉取广告load bidAd...", "fbAdBidResponse", "banner", null, "loadAdFromBid！");
        bidLoadStarted = true;

        // Pending cache messages for banner are removed before the load task is posted to the UI
        // handler.
        AdManager.getInstance().removeCacheMessages("banner");

        //3. 开始加载bidResponse
        UiContext.handler.post(new BannerLoadTask(this));
    }

    @Override
    public BidAdWrapper getBidResponse() {
        return null;
    }

    @Override
    public void notifyBidLoss(BidAdWrapper bidAdWrapper) {
        // bidLost is checked before the null check. A call made while no response is held returns
        // without setting bidLost, so a later call can still report the loss.
        if (bidLost) {
            return;
        }
        if (bidResponse == null) {
            EwLog.flow("FbiddingBanner","检测请求回来的回执是null...", "fbAdBidResponse", "banner", null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        //! 竞价失败通知
        bidResponse.notifyLoss();
        bidLost = true;
        // After a reported loss, a cache request for banner is scheduled through AdManager.
        AdManager.getInstance().scheduleCacheRequest("banner");
    }

    @Override
    public String getPlatformName() {
        return "fbidding";
    }
}
