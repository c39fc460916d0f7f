/*
 * Relays Facebook native ad events to FacebookNativeAdapter's adCallback and keeps its loaded and
 * loading flags current. A load counts as success only when the adapter's nativeAd has both an
 * advertiser name and body text; any other load is reported as no fill.
 */
package com.ew.sdk.nads.facebook;

import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;

class FacebookNativeAdListener implements NativeAdListener {

    final FacebookNativeAdapter adapter;

    FacebookNativeAdListener(FacebookNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        if (EwLog.isDebug()) {
            EwLog.debug("FacebookNative ad finished downloading all assets.");
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        adapter.loaded = false;
        adapter.loading = false;
        adapter.adCallback.onAdError(adapter.adBase, String.valueOf(adError.getErrorCode()), null);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // loading is cleared before the content check, so both the loaded path and the no-fill
        // path end the request in progress.
        adapter.loading = false;
        //! 标题或描述为空时按无填充处理
        if (adapter.nativeAd != null && !TextUtils.isEmpty(adapter.nativeAd.getAdvertiserName()) && !TextUtils.isEmpty(adapter.nativeAd.getAdBodyText())) {
            adapter.loaded = true;
            adapter.adCallback.onAdLoaded(adapter.adBase);
        } else {
            adapter.loaded = false;
            adapter.adCallback.onAdNoFill(adapter.adBase);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        adapter.adCallback.onAdClicked(adapter.adBase);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
