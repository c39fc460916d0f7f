/*
 * Self-rescheduling runnable: each run loads an icon ad, then reposts itself after the configured
 * icon interval.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.model.AdConfigManager;

class IconRefreshTask implements Runnable {
    final IconAdView adView;

    IconRefreshTask(IconAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.loadAd();
        // The config value is in seconds: 30 becomes 30000 ms.
        int time = AdConfigManager.getInstance().getInterval("icon") * 1000;
        adView.handler.postDelayed(this, time);
    }
}
