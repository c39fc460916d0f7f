/*
 * Places the delivered native ad view into a NativeAdView and relays clicks, loads and errors to
 * its adListener when one is set.
 */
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
        // Replaces any earlier ad so repeated loads do not stack views.
        nativeView.removeAllViews();
        // The child is added with default layout params; no size is imposed and no ready flag is
        // kept.
        nativeView.addView(adView);
        if (nativeView.adListener != null) {
            nativeView.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        if (nativeView.adListener != null) {
            nativeView.adListener.onAdError(error.getErrorMessage());
        }
    }
}
