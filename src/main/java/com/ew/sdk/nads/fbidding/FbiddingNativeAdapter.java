/*
 * Native ad adapter that gets Facebook bids and shows the winning ad. loadAd checks frequency
 * limits, resets load state, drops expired bids and requests a new bid, whose response comes back
 * through BidResponseForwarder. bidResponses holds bids received; getTopBid offers the
 * highest-priced one to the ad manager, which then calls loadFromBid or notifyLossBid. A loaded
 * bid moves into loadedResponses through NativeAdLoadListener. isReady picks bestResponse from
 * loadedResponses and showAd renders it, so isReady must run before showAd.
 */
package com.ew.sdk.nads.fbidding;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.BiddingAdapter;
import com.ew.sdk.nads.adapter.NativeAdapter;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.data.PriceComparator;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppHost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;

import java.util.ArrayList;
import java.util.Collections;

public class FbiddingNativeAdapter extends NativeAdapter implements BiddingAdapter {
    /**
     * Taken from the part of adId before the first underscore each time loadAd runs.
     */
    private String appId;  // fbidding平台 appId
    private AdChoicesView adChoicesView;
    /**
     * Bids received and not yet expired, shown or failed; getTopBid sorts this list in place.
     */
    public ArrayList<BidAdWrapper> bidResponses = new ArrayList<>();  // 保存所有没有过期的fbidding回执
    /**
     * Bids whose native ad finished loading; always a subset of bids that went through
     * loadFromBid, and the pool isReady chooses from.
     */
    public ArrayList<BidAdWrapper> loadedResponses=new ArrayList<>();
    PriceComparator priceComparator= new PriceComparator();

    // native竞价专用聚焦广告
    BidAdWrapper bestResponse = null;

    @Override
    public void loadAd() {  // adapter载入请求
        try {
            if (adData == null) {
                EwLog.debug("FbiddingNative_ adData is null");
                canBid = false;
                return;
            }

            if(shouldSkipLoad()){
                canBid = false;
                return;
            }

            // 广告状态重置
            adData.adStartLoadTime = System.currentTimeMillis(); // 加载广告开始时间
            adData.adLoadedTime = 0L;
            adData.lastLoadFailedTime = 0L;
            // Set only after all skip checks pass, so a skipped load leaves the adapter out of
            // bidding.
            canBid = true;

            if (!TextUtils.isEmpty(AdCommonConfig.testDeviceId)) {
                AdSettings.addTestDevice(AdCommonConfig.testDeviceId);
            }
            if (AdCommonConfig.childDirected) {
                AdSettings.setIsChildDirected(true);
            }

            // For adId "123_456" this gives "123". If adId has no underscore, substring throws,
            // the catch below logs it and no bid is requested, though canBid is already true.
            appId = ((AdBase) adData).adId.substring(0, ((AdBase) adData).adId.indexOf("_"));
            // Pruning runs before each new request so stale bids are not offered next to the fresh
            // one.
            removeTimedOutResponses();
            requestBid(AppContext.context);
        } catch (Exception e) {
            EwLog.error("loadAd error", e);
        }
    }

    /**
     * Drops expired bids from bidResponses. An expired bid is also dropped from loadedResponses,
     * but only when isAdLoadedTimeOut() is true.
     */
    private void removeTimedOutResponses() {
        // Entries are gathered first and removed after the loop, because removing from a list
        // inside its for-each would throw ConcurrentModificationException.
        ArrayList<BidAdWrapper> expired = null;
        ArrayList<BidAdWrapper> loadTimeout = null;
        for (BidAdWrapper response : bidResponses) {
            if (response != null && response.isExpired()) {
                if (expired == null) {
                    expired = new ArrayList<>();
                }
                expired.add(response);
                EwLog.debug("FbiddingNativeFbiddingNative checkResponseTimeOut isResponseTimeOut: " + response.bidResponse.getPrice());
                // A loaded bid that is expired but not yet load-timed-out leaves bidResponses but
                // stays in loadedResponses, so it can still be shown.
                if (loadedResponses.contains(response)&& response.isAdLoadedTimeOut()){
                    if (loadTimeout == null) {
                        loadTimeout = new ArrayList<>();
                    }
                    loadTimeout.add(response);
                    EwLog.debug("FbiddingNativeFbiddingNative checkResponseTimeOut isAdLoadedTimeOut: " + response.bidResponse.getPrice());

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

    // 根据frequency_control控制广告拉取
    private boolean shouldSkipLoad() {
        PriorityAd priorityAd = (PriorityAd) adData;
        //现有广告的展示次数 >= 最大展示次数 == 当前广告不可拉取
        boolean isMax = priorityAd.current_impressions.max_impressions <= priorityAd.current_impressions.had_impressions;
        if (isMax) {
            EwLog.debug("nativeFbiddingNative _Fbidding isMAX " + isMax+ "bidding到了最大的展示数 ->return");
            return true;
        } else {
            boolean initAllowed = AdCtrlManager.getInstance().checkAdFrequency(priorityAd.type, priorityAd.name);
            boolean loadAllowed = AdCtrlManager.getInstance().isTimeLimitOk(priorityAd.type, priorityAd.name, priorityAd.adId);
            EwLog.debug("nativeFbiddingNative ...检查初始化受close_init控制与否 : "
                    + initAllowed + "  检查加载受close_load控制与否 : " + loadAllowed);
            // Skips when either the frequency check or the time-limit check fails.
            return !initAllowed||!loadAllowed;
        }
    }

    @Override
    public void showAd(String fromAction) {
        try{
            if (adData != null) {
                ((AdBase) adData).page = fromAction;
            }

            // bestResponse is set by isReady; if it is null this throws and the catch at the end
            // only logs the error.
            NativeAd nativeAd = (NativeAd)bestResponse.facebookAd;
            if (nativeAd == null) {
                EwLog.debug("FbiddingNativeFbiddingNative nativeAd == null -> return! ");
                return;
            }

            LayoutInflater inflater = (LayoutInflater) AppContext.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(null == inflater) return;

            // Create native UI using the ad metadata.

            ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.ew_native_mediaview, null);
            // width and height are the adapter's requested size; the ad view is centred in its
            // parent.
            LayoutParams layoutParams = new LayoutParams(this.width,this.height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(layoutParams);

            // Add the AdChoices icon
            if(null==adChoicesView){
                try{
                    adChoicesView = new AdChoicesView(AppContext.context, nativeAd, true);
                }catch (Exception e){
                    listener.onAdError(adData,"FbiddingNative add adChoicesView error!",e);
                }
            }

            View adLayout = adView.findViewById(R.id.ew_adLayout);
            LinearLayout adTagLayout = (LinearLayout) adView.findViewById(R.id.ew_adTagLayout);
            AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.ew_nativeAdIcon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.ew_nativeAdTitle);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.ew_nativeAdDesc);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.ew_nativeAdMedia);
            TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.ew_nativeAdCallToAction);

            // Set the Text.
            String callToAction = nativeAd.getAdCallToAction();
            String title = nativeAd.getAdvertiserName();
            String body = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(callToAction);
            nativeAdTitle.setText(title);
            nativeAdBody.setText(body);

            TextView tv = new TextView(AppContext.context);
            tv.setTextSize(12);
            tv.setTextColor(Color.GRAY);
            tv.setText(R.string.ew_adTag);
            tv.setOnTouchListener(new TouchConsumer(this));
            adTagLayout.addView(tv);
            if(adChoicesView != null){
                // A View can have only one parent, so it is detached from the previous ad's layout
                // before being added again.
                if(adChoicesView.getParent() != null){
                    ((ViewGroup)adChoicesView.getParent()).removeView(adChoicesView);
                }
                // Measuring with UNSPECIFIED specs gives the view's natural size; its measured
                // height is then used as the width so the icon fits the tag row.
                int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                adChoicesView.measure(w,h);
                LayoutParams choicesParams = new LayoutParams(adChoicesView.getMeasuredHeight(),LayoutParams.WRAP_CONTENT);
                choicesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adTagLayout.addView(adChoicesView,choicesParams);
            }

            // Only the outer ad layout is passed as clickable, so a click anywhere in it counts as
            // an ad click.
            ArrayList<View> clickableViews = new ArrayList<>(1);
            clickableViews.add(adLayout);

            // If there is no container the ad is not registered for clicks or impressions, but the
            // steps below still report the win.
            if (null != adContainer) {
                adContainer.removeAllViews();
                adContainer.addView(adView);
                // Register the ad layout to listen for clicks.
                nativeAd.registerViewForInteraction(adLayout
                        , nativeAdMedia, nativeAdIcon, clickableViews);

                adContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            // Cleared so this adapter is not offered for bidding or reported as loaded until a new
            // load completes.
            this.canBid = false;
            this.isLoaded = false;

            if (this.bestResponse == null) {
                EwLog.log("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse"
                        , "native",null, "fbAdBidResponse is null -> 逻辑停止...返回！");
                return;
            }

            EwLog.log("FbiddingNative", "FbiddingNative bidding外竞价", "fbidding"
                    , "native", null, "Ad score < fbidding price fbidding send win ");
            // The win is reported only on show, and the bid is then removed from both lists so it
            // cannot be shown twice.
            this.bestResponse.bidResponse.notifyWin();
            this.loadedResponses.remove(this.bestResponse);
            this.bidResponses.remove(this.bestResponse);

            EwLog.log("FbiddingNative", "FbiddingNative bidding缓存池中移除当前回执..."
                    , "fbidding", "native", null, "移除当前回执的价格..." + bestResponse.bidResponse.getPrice());
            EwLog.debug("FbiddingNativeFbiddingNative [show] remove response and ad");

            EwLog.log("FbiddingNative", "FbiddingNative bidding展示广告"
                    , "fbidding", "native", null, "canBid 置为 false");
            // Marks native bidding closed in the shared map and cancels the scheduled native
            // request, so no new bid round starts while this ad is on screen.
            AdManager.canBidMap.put("native", false);

            EwLog.log("FbiddingNative", "FbiddingNative bidding"
                    , "fbidding", "native", null, "关闭随机拉取...");
            AdManager.getInstance().cancelScheduledRequest("native");

        }catch (Exception e) {
            EwLog.error("bindView error", e);
        }
    }

    @Override
    public BidAdWrapper getTopBid() {
        // Returns null when no bid is held, which the caller takes as no offer.
        if (bidResponses == null || bidResponses.size() ==0) return null;
        Collections.sort(bidResponses, priceComparator);
        // The list is sorted with the same comparator isReady uses for high-to-low order, so index
        // 0 is taken as the highest price.
        BidAdWrapper maxPriceResponse=  bidResponses.get(0);
        if (adData !=null && adData instanceof PriorityAd){
            ((PriorityAd) adData).score =maxPriceResponse.bidResponse.getPrice();
        }
        return maxPriceResponse;
    }

    @Override
    public void loadFromBid(BidAdWrapper bestBid) {
        if (bestBid == null) {
            EwLog.log("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse"
                    , "native",null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }

        EwLog.log("FbiddingNative", "FbiddingNative 开始去拉取广告load bidAd...", "fbAdBidResponse"
                , "native", null, "loadAdFromBid！");

        // 取消已有的定时拉取消息
        AdManager.getInstance().removeCacheMessages("native");

        // 已经加载了相同的广告则直接使用，不再重复加载
        this.canBid = false;
        // Reusing a loaded entry avoids a second load of the same bid; no load callback fires in
        // that case.
        if (loadedResponses.contains(bestBid)) {
            EwLog.debug("FbiddingNative has filled ad, " + bestBid.bidResponse.getPrice());
            return;
        }

        // The load is posted to the main handler, where NativeAdLoader builds the NativeAd for
        // this bid.
        AppHost.handler.post(new NativeAdLoader(this,bestBid));
    }

    @Override
    public void notifyLossBid(BidAdWrapper bestBid) {
        if (bestBid == null) {
            EwLog.log("FbiddingNative", "FbiddingNative 检测请求回来的回执是null...", "fbAdBidResponse"
                    , "native",null, "fbAdBidResponse is null -> 逻辑停止...返回！");
            return;
        }
        // The loss is reported, but the bid stays in bidResponses until it expires or is removed
        // elsewhere.
        this.canBid =false;
        bestBid.bidResponse.notifyLoss();
        EwLog.debug("FbiddingNative _bidding广告...send.....loss: ");

        // 重新拉取
        AdManager.getInstance().scheduleCacheRequest("native");
    }

    private void requestBid(Context context) {
        if (EwLog.isEnabled()) {
            EwLog.log("FbiddingNative", "FbiddingNative 开始请求fbiddingNative回执..."
                    , adData.name, "native", ((AdBase) adData).page
                    , "fbiddingNative placementId = " + this.placementId + " appId = " + appId);
        }

        // appId is passed as both the app id and the platform id, and the full adId as the
        // placement.
        FBAdBidRequest request=
                new FBAdBidRequest(context, appId, ((AdBase) adData).adId, FBAdBidFormat.NATIVE)
                .withPlatformId(appId);

        if (EwLog.isEnabled()) {
            EwLog.log("FbiddingNative", "FbiddingNative 开始拉取fbiddingNative回执..."
                    , adData.name, "native", ((AdBase) adData).page
                    , "fbiddingNative start getFBBid " + this.placementId);
        }

        // The response arrives on the SDK's thread; the forwarder moves it to the UI thread.
        request.getFBBid(new BidResponseForwarder(this));
    }


    /**
     * Walks loadedResponses from highest price down and stops at the first bid whose load has not
     * timed out, making it bestResponse with its price as score. For loaded bids at 0.9 (timed
     * out), 0.7 and 0.5, the 0.9 bid is notified as lost and removed from both lists, 0.7 is
     * chosen and 0.5 is not checked.
     */
    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (loadedResponses!=null && loadedResponses.size()>0) {
            //降序排列
            Collections.sort(loadedResponses, priceComparator);
            ArrayList<BidAdWrapper> loadTimeout = null;
            ArrayList<BidAdWrapper> expired = null;

            // 遍历查找可用的,并清理
            for (BidAdWrapper bidEntry : loadedResponses) {
                if (bidEntry.isAdLoadedTimeOut()) {
                    if (bidEntry.isAdLoadedTimeOut()) {
                        if (loadTimeout == null) {
                            loadTimeout = new ArrayList<>();
                        }
                        bidEntry.bidResponse.notifyLoss();
                        loadTimeout.add(bidEntry);
                        EwLog.debug("FbiddingNative [isReady] isAdLoadedTimeOut: " +bidEntry.bidResponse.getPrice()+" _next will remove_notifyLoss");
                        // A timed-out bid may already have left bidResponses through
                        // removeTimedOutResponses, so it is only queued for removal there if still
                        // present.
                        if (bidResponses.contains(bidEntry)){

                            if (null==expired){
                                expired=new ArrayList<>();
                            }
                            expired.add(bidEntry);
                        }
                    }
                } else {
                    bestResponse=bidEntry;
                    ((PriorityAd) adData).score=bestResponse.bidResponse.getPrice();
                    EwLog.debug("FbiddingNative [isReady] has willShowBidAdBean");
                    isReady=true;
                    break;
                }
            }

            // 从回执集合中移除已加载超时的回执
            if(expired!=null){
                bidResponses.removeAll(expired);
            }

            // 从已加载集合中移除加载超时的回执
            if (loadTimeout != null) {
                loadedResponses.removeAll(loadTimeout);
            }
        }else{
            EwLog.debug(" FbiddingNative [isReady] bidAdsList is null");
        }
        return isReady ;
    }

    @Override
    public boolean canPreload() {
        // Always false: ads are only loaded after a bid is won through loadFromBid, never ahead of
        // time.
        return false;
    }

    @Override
    public String getPlatformName() {
        return  "fbidding";
    }

    /**
     * One listener per load, bound to the BidAdWrapper it loads, so each callback updates the
     * right bid in the adapter's shared lists.
     */
    class NativeAdLoadListener implements NativeAdListener {
        BidAdWrapper bidResponse ;

        public NativeAdLoadListener(BidAdWrapper bidResponse){
            this.bidResponse = bidResponse;
        }

        @Override
        public void onMediaDownloaded(Ad nativeAd) {
        /* Native ad finished downloading all assets. */
            if (EwLog.isEnabled()) EwLog.debug("FbiddingNative FacebookNativeBidding ad finished downloading all assets.");
        }

        @Override
        public void onError(Ad nativeAd, AdError adError) {
            // A failed load reports the error, notifies the bid as lost and drops it from both
            // lists, so it is never offered again.
            canBid = false;
            listener.onAdError(adData, adError.getErrorCode() +" Message: ->"+adError.getErrorMessage(), null);

            bidResponse.bidResponse.notifyLoss();
            loadedResponses.remove(bidResponse);
            bidResponses.remove(bidResponse);

            if (EwLog.isEnabled())
                EwLog.debug("FbiddingNative _bidding广告...send.....loss: ");

            if (EwLog.isEnabled()) {
                EwLog.debug("FbiddingNative _bidding广告缓存失败移除该集合的回执... " + " ");
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            canBid = false;
            // 保存数据
            bidResponse.facebookAd=ad;
            bidResponse.loadTime = System.currentTimeMillis();

            // Adding here is what makes the bid visible to isReady; isLoaded is set after the
            // listener has been told.
            loadedResponses.add(bidResponse);
            listener.onAdLoaded(adData);
            isLoaded = true;
        }

        @Override
        public void onAdClicked(Ad ad) {
            listener.onAdClicked(adData);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            listener.onAdImpression(adData);
        }
    }


}
