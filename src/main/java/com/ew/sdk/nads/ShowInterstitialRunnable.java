package com.ew.sdk.nads;

import android.app.Activity;

import com.ew.sdk.nads.cache.NativeManager;

/**
 * Posted task that shows a native ad with the stored size, flags and placement; outer is kept but
 * not used here.
 */
class ShowInterstitialRunnable implements Runnable {
    final AdManager outer;
    final Activity activity;
    final int adType;
    final int widthSize;
    final int heightSize;
    final int flags;
    final String placeId;

    ShowInterstitialRunnable(
            AdManager outer,
            Activity activity,
            int adType,
            int widthSize,
            int heightSize,
            int flags,
            String placeId
    ) {
        this.outer = outer;
        this.activity = activity;
        this.adType = adType;
        this.widthSize = widthSize;
        this.heightSize = heightSize;
        this.flags = flags;
        this.placeId = placeId;
    }

    @Override
    public void run() {
        NativeManager.getInstance().showNative(activity, adType, widthSize, heightSize, flags, placeId);
    }
}
