/*
 * Bridges self-ad events to a BannerAdView: it sizes and inserts the delivered view, keeps isReady
 * current, and forwards clicks, loads and errors to the view's adListener when one is set.
 */
package com.ew.sdk.adboost;

import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class BannerAdListener extends AdEventListener {
    final BannerAdView view;

    BannerAdListener(BannerAdView view) {
        this.view = view;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (view.adListener != null) {
            view.adListener.onAdClicked();
        }
    }

    @Override
    public void onViewReady(AdInstance adInstance, View adView) {
        // Pixel size comes from the banner's adSize, so the inserted child gets fixed dimensions.
        int width = view.adSize.toWidthPx(view.getContext());
        int height = view.adSize.toHeightPx(view.getContext());
        view.view = adView;
        // Clears any earlier ad first so reloads replace views instead of stacking them.
        view.removeAllViews();
        view.addView(view.view, new ViewGroup.LayoutParams(width, height));
        view.isReady = true;
        if (view.adListener != null) {
            view.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        // An error marks the banner not ready even though an earlier ad view stays attached.
        view.isReady = false;
        if (view.adListener != null && error != null) {
            view.adListener.onAdError(error.getErrorMessage());
        }
    }
}
