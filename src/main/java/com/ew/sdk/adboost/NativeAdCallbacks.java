package com.ew.sdk.adboost;

import android.view.View;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class NativeAdCallbacks extends AdEventListener {
    final NativeAdView nativeView;

    NativeAdCallbacks(NativeAdView nativeView) {
        this.nativeView = nativeView;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (nativeView.adListener != null) {
            nativeView.adListener.onAdClicked();
        }
    }

    @Override
    public void onViewReady(AdInstance adInstance, View adView) {
        // The ad view is added without clearing earlier children, so repeated loads stack views.
        nativeView.addView(adView);
        if (nativeView.adListener != null) {
            nativeView.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        // Here error is not null-checked before getErrorMessage is called.
        if (nativeView.adListener != null) {
            nativeView.adListener.onAdError(error.getErrorMessage());
        }
    }
}
