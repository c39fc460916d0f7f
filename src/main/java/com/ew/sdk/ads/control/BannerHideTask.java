/*
 * Runnable that makes its BannerManager's banner view INVISIBLE, which keeps its layout space, and
 * logs any failure instead of throwing it.
 */
package com.ew.sdk.ads.control;

import android.view.View;

import com.ew.sdk.util.EwLog;

class BannerHideTask implements Runnable {

    BannerManager owner;

    @Override
    public void run() {
        try {
            owner.bannerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            EwLog.logError(e);
        }
    }
}
