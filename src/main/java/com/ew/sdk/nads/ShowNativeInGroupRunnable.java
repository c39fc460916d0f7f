/*
 * Task that passes a container view, an integer ad type and a place id to the shared
 * NativeManager's postLayout.
 */
package com.ew.sdk.nads;

import android.view.ViewGroup;

import com.ew.sdk.nads.cache.NativeManager;

class ShowNativeInGroupRunnable implements Runnable {
    final AdManager outer;
    final ViewGroup container;
    final int adType;
    final String placeId;

    ShowNativeInGroupRunnable(AdManager outer, ViewGroup container, int adType, String placeId) {
        this.outer = outer;
        this.container = container;
        this.adType = adType;
        this.placeId = placeId;
    }

    @Override
    public void run() {
        NativeManager.getInstance().postLayout(container, adType, placeId);
    }
}
