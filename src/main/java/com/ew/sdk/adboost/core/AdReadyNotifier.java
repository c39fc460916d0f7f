/*
 * Runnable posted by SelfAdView.render that detaches the ad view from any old parent, then hands
 * it to the listener.
 */
package com.ew.sdk.adboost.core;

import android.view.ViewGroup;

class AdReadyNotifier implements Runnable {
    final SelfAdView selfAd;

    AdReadyNotifier(SelfAdView selfAd) {
        this.selfAd = selfAd;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) selfAd.view.getParent();
        if (parent != null) {
            // Detaching is needed because addView throws for a view that still has a parent.
            parent.removeView(selfAd.view);
        }
        selfAd.listener.onViewReady(selfAd, selfAd.view);
    }
}
