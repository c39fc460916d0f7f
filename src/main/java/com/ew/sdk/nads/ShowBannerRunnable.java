package com.ew.sdk.nads;

import android.app.Activity;

import com.ew.sdk.nads.cache.BannerManager;

/**
 * Posted task that shows the banner in the activity with the given gravity.
 */
class ShowBannerRunnable implements Runnable {
    final AdManager outer;
    final Activity activity;
    final int gravity;

    ShowBannerRunnable(AdManager outer, Activity activity, int gravity) {
        this.outer = outer;
        this.activity = activity;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        BannerManager.getInstance().show(activity, gravity);
    }
}
