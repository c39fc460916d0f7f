package com.ew.sdk.nads;

import android.app.Activity;

import com.ew.sdk.nads.cache.NativeManager;

/**
 * Posted task that shows a native ad with the stored position, size and page; outer is kept but
 * not used here.
 */
class ShowNativeRunnable implements Runnable {
    final AdManager outer;
    final Activity activity;
    final int x;
    final int y;
    final int width;
    final int height;
    final String page;

    ShowNativeRunnable(
            AdManager outer,
            Activity activity,
            int x,
            int y,
            int width,
            int height,
            String page
    ) {
        this.outer = outer;
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.page = page;
    }

    @Override
    public void run() {
        // Position and size are fixed when the task is built. The activity is held by reference
        // until the task runs on its thread.
        NativeManager.getInstance().showNative(activity, x, y, width, height, page);
    }
}
