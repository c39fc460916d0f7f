/*
 * Task that asks the shared BannerManager instance to refresh its banner.
 */
package com.ew.sdk.nads;

import com.ew.sdk.nads.cache.BannerManager;

class CheckAdsRunnable implements Runnable {
    final AdManager outer;

    CheckAdsRunnable(AdManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        BannerManager.getInstance().refresh();
    }
}
