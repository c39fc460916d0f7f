package com.ew.sdk.nads;

import android.app.Activity;

import com.ew.sdk.nads.cache.BannerManager;

/**
 * Posted task that shows the banner of the given type in the activity.
 */
class ShowAdActivityRunnable implements Runnable {
    final AdManager outer;
    final Activity activity;
    final int adType;

    ShowAdActivityRunnable(AdManager outer, Activity activity, int adType) {
        this.outer = outer;
        this.activity = activity;
        this.adType = adType;
    }

    @Override
    public void run() {
        BannerManager.getInstance().show(activity, adType);
    }
}
