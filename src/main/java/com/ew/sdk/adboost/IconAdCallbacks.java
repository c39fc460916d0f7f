/*
 * Forwards self-ad events to an IconAdView: on view ready it swaps in the new child, sets isReady
 * and reports a load; clicks and non-null errors go to adListener when it is set.
 */
package com.ew.sdk.adboost;

import android.view.View;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class IconAdCallbacks extends AdEventListener {
    final IconAdView adView;

    IconAdCallbacks(IconAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (adView.adListener != null) {
            adView.adListener.onAdClicked();
        }
    }

    @Override
    public void onViewReady(AdInstance adInstance, View adView) {
        // The child is added with no explicit size, and errors leave isReady unchanged.
        this.adView.removeAllViews();
        this.adView.addView(adView);
        this.adView.isReady = true;
        if (this.adView.adListener != null) {
            this.adView.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        if (adView.adListener != null && error != null) {
            adView.adListener.onAdError(error.getErrorMessage());
        }
    }
}
