/*
 * Builds a fresh RewardedVideoAd on each loadAd and plays it on show. Load results, impressions
 * and rewards come back through FacebookRewardedVideoListener, which updates this adapter's loaded
 * and loading flags.
 */
package com.ew.sdk.nads.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.VideoAdapter;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.util.EwLog;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Facebook 激励视频加载与展示适配器。
 * <p>
 * 基于 Facebook Audience Network 的 {@link com.facebook.ads.RewardedVideoAd} 加载与展示激励视频广告：
 * </p>
 * <ul>
 *   <li>使用 {@link com.facebook.ads.AdSettings#addTestDevice(String)} 添加测试设备（{@link AdCommonConfig#testDeviceId}）。</li>
 *   <li>就绪判定为 {@code rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated() && loaded}。</li>
 *   <li>{@link #show(String)} 调用 {@code rewardedVideoAd.show()} 播放视频。</li>
 * </ul>
 *
 * @see com.facebook.ads.RewardedVideoAd
 * @see FacebookRewardedVideoListener 加载与展示回调
 */
public class FacebookRewardedVideoAdapter extends VideoAdapter {
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Created on the first loadAd and reused, so every RewardedVideoAd built here shares this one
     * listener instance.
     */
    private RewardedVideoAdListener listener;


    public FacebookRewardedVideoAdapter() {
    }

    @Override
    public void loadAd() {
        try {
            if (listener == null) {
                listener = createListener();
            }

            //! Facebook测试设备ID
            if (!TextUtils.isEmpty(AdCommonConfig.testDeviceId)) {
                AdSettings.addTestDevice(AdCommonConfig.testDeviceId);
            }

            //! 设置是否是对儿童导向广告
            if (AdCommonConfig.childDirected) {
                AdSettings.setIsChildDirected(true);
            }

            // Each load replaces the previous ad object; the reused listener is then attached to
            // the new one.
            rewardedVideoAd = new RewardedVideoAd(AppContext.context, ((AdBase) adBase).adId);
            rewardedVideoAd.setAdListener(listener);

            // Load an ad
            rewardedVideoAd.loadAd();
            // Sent once the request is issued. An exception before this point is only logged, and
            // no start or error callback is sent.
            adCallback.onAdStartLoad(adBase);
        } catch (Exception e) {
            EwLog.error("loadAd error", e);
        }
    }

    private RewardedVideoAdListener createListener() {
        return new FacebookRewardedVideoListener(this);
    }

    @Override
    public boolean isReady() {
        // The else branch covers both a missing ad object and one the SDK does not yet report as
        // loaded.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            //! isAdLoaded but AdInvalidated -> cannot show
            if (rewardedVideoAd.isAdInvalidated()) {
                EwLog.debug("facebook video detection Ad is Invalidated！ ready-> false!!!");
                return false;
            }
            // loaded is also cleared by show and by the listener's impression callback. So an ad
            // the SDK still reports as loaded is not offered for a second show.
            return this.loaded;
        } else {
            EwLog.debug("facebook rewardedVideoAd is null！ ready-> false!!!");
            return false;
        }
    }

    @Override
    public void show(String page) {
        try {
            // loaded is cleared before playing, so the adapter is not reported ready for this ad
            // even if show throws. The page is recorded only when an ad object exists.
            this.loaded = false;
            if (rewardedVideoAd != null) {
                rewardedVideoAd.show();
                this.loaded = false;
                adBase.page = page;
            }
        } catch (Exception e) {
            EwLog.error("show error", e);
        }
    }

    @Override
    public String getPlatformName() {
        return "facebook";
    }
}
