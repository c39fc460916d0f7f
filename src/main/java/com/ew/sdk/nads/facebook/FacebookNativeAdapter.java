/*
 * Loads one NativeAd per loadAd call. On show, it inflates ew_native_mediaview into adView, fills
 * in the text fields, adds a gray ad-tag label and the AdChoices view, and registers the layout
 * for clicks. The nativeAd field is shared with FacebookNativeAdListener, which reads it to choose
 * between loaded and no fill. show clears loaded, so each loaded ad reports ready for one show
 * only.
 */
package com.ew.sdk.nads.facebook;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.NativeAdapter;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.util.EwLog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;

/**
 * Facebook 原生广告（Native）加载与展示适配器。
 * <p>
 * 使用 Facebook Audience Network 的 {@link com.facebook.ads.NativeAd} 加载广告：
 * </p>
 * <ul>
 *   <li>加载时根据开关添加测试设备（{@link AdCommonConfig#testDeviceId}）与儿童导向（{@link AdCommonConfig#childDirected}）。</li>
 *   <li>{@link #show(String)} 为渲染入口，使用 ew_native_mediaview.xml 容器，绑定标题、描述、CTA、Icon、Media、AdChoices。</li>
 * </ul>
 *
 * @see com.ew.sdk.nads.facebook.FacebookNativeAdListener 加载回调
 */
public class FacebookNativeAdapter extends NativeAdapter {
    /**
     * Package-visible so FacebookNativeAdListener can check its advertiser name and body text.
     * Each loadAd call replaces it.
     */
    NativeAd nativeAd;

    /**
     * Belongs to the current nativeAd. loadAd resets it to null, so the next show builds one for
     * the new ad.
     */
    private AdChoicesView adChoicesView;

    @Override
    public void loadAd() {
        try {
            //! Facebook测试设备ID
            if (!TextUtils.isEmpty(AdCommonConfig.testDeviceId)) {
                AdSettings.addTestDevice(AdCommonConfig.testDeviceId);
            }

            //! 设置是否是对儿童导向广告
            if (AdCommonConfig.childDirected) {
                AdSettings.setIsChildDirected(true);
            }

            // A new NativeAd is made on every call and replaces any earlier reference; its
            // listener is set before loading starts.
            nativeAd = new NativeAd(AppContext.context, ((AdBase) adBase).adId);
            adChoicesView = null;

            NativeAdListener nativeAdListener = createAdListener();

            nativeAd.setAdListener(nativeAdListener);

            //! load a new ad
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            // Sent right after the request is issued, before any listener result. If building or
            // loading the ad throws, this is skipped and only a log entry remains.
            adCallback.onAdStartLoad(adBase);
        } catch (Exception e) {
            EwLog.error("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            if (adBase != null) {
                // The page is recorded even when the checks below stop before anything is
                // rendered.
                adBase.page = page;
            }
            // Before the first loadAd there is nothing to render. The method then returns without
            // any callback.
            if (nativeAd == null) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.ew_native_mediaview, null);
            // The root uses RelativeLayout params centred in its parent, sized by the adapter's
            // width and height fields.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewGroup.setLayoutParams(layoutParams);

            // The AdChoices view is created once per loaded ad and kept across its shows. If
            // creating it throws, the error is reported and rendering goes on without it.
            if (null == adChoicesView) {
                try {
                    adChoicesView = new AdChoicesView(AppContext.context, nativeAd, true);
                } catch (Exception e) {
                    adCallback.onAdError(adBase, "add adChoicesView error!", e);
                }
            }

            View adLayout = viewGroup.findViewById(R.id.ew_adLayout);
            LinearLayout adChoicesContainer = viewGroup.findViewById(R.id.ew_adTagLayout);
            AdIconView nativeAdIcon = viewGroup.findViewById(R.id.ew_nativeAdIcon);
            TextView nativeAdTitle = viewGroup.findViewById(R.id.ew_nativeAdTitle);
            TextView nativeAdDesc = viewGroup.findViewById(R.id.ew_nativeAdDesc);
            MediaView nativeAdMedia = viewGroup.findViewById(R.id.ew_nativeAdMedia);
            TextView nativeAdCallToAction = viewGroup.findViewById(R.id.ew_nativeAdCallToAction);


            // The listener checked only the advertiser name and body text, so the call-to-action
            // text is used unchecked and may be empty.
            String nativeAdCallToActionStr = nativeAd.getAdCallToAction();
            String nativeAdTitleStr = nativeAd.getAdvertiserName();
            String nativeAdDescStr = nativeAd.getAdBodyText();
            nativeAdCallToAction.setText(nativeAdCallToActionStr);
            nativeAdTitle.setText(nativeAdTitleStr);
            nativeAdDesc.setText(nativeAdDescStr);

            // 广告标识布局
            TextView feedbackView = new TextView(AppContext.context);
            feedbackView.setTextSize(12);
            feedbackView.setTextColor(Color.GRAY);

            feedbackView.setText(R.string.ew_adTag);
            // 点击事件拦截
            feedbackView.setOnTouchListener(new TouchBlockingListener(this));

            adChoicesContainer.addView(feedbackView);
            if (null != adChoicesView) {
                // The AdChoices view is kept across shows, so it may still be attached to the
                // previous show's container. Android throws when a view that already has a parent
                // is added, so it is detached first.
                if (adChoicesView.getParent() != null) {
                    ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                }
                // The view is measured with UNSPECIFIED specs to get its natural size. Its slot
                // width is set to the measured height, and the height wraps content. For example,
                // a view measuring 24 px high gets a 24 px wide slot.
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adChoicesView.measure(measureSpec, measureSpec);

                RelativeLayout.LayoutParams adChoicesParams = new RelativeLayout.LayoutParams(adChoicesView.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
                adChoicesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adChoicesContainer.addView(adChoicesView, adChoicesParams);
            }

            // 注册要渲染 native ad 的view
            ArrayList<View> clickableViews = new ArrayList<>(1);
            clickableViews.add(adLayout);
            if (adView != null) {
                // adView's previous content is removed first, so it holds only this ad. Views are
                // inserted and registered only when adView exists.
                adView.removeAllViews();
                adView.addView(viewGroup);

                nativeAd.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            if (adView != null) {
                adView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Both flags are cleared once the ad is rendered, so isReady returns false until a new
            // load succeeds.
            loading = false;
            loaded = false;
            // The impression is reported here at render time, because FacebookNativeAdListener's
            // impression callback is empty.
            adCallback.onAdImpression(adBase);
        } catch (Exception e) {
            // A failure while binding is only logged; no error callback is sent to adCallback.
            EwLog.error("bindView error", e);
        }
    }

    private NativeAdListener createAdListener() {
        return new FacebookNativeAdListener(this);
    }

    @Override
    public boolean isReady() {
        // This reflects only the flag that the listener sets and show clears.
        return this.loaded;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public String getPlatformName() {
        return "facebook";
    }
}
