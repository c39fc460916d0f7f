/*
 * Task that clears AdManager's nativeMutex flag and then closes the native ad through
 * NativeManager. The flag is cleared first, so it stays cleared even if closing throws, and any
 * error is logged.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.nads.cache.NativeManager;

class HideNativeRunnable implements Runnable {
    final AdManager outer;

    HideNativeRunnable(AdManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            outer.nativeMutex = false;
            NativeManager.getInstance().closeNative();
        } catch (Exception e) {
            EwLog.logError("AdsAgent hideNative error", e);
        }
    }
}
