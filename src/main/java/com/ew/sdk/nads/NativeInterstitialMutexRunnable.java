/*
 * Task that asks the shared NativeManager instance to show its current native ad.
 */
package com.ew.sdk.nads;

import com.ew.sdk.nads.cache.NativeManager;

class NativeInterstitialMutexRunnable implements Runnable {
    final AdManager outer;

    NativeInterstitialMutexRunnable(AdManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        NativeManager.getInstance().showCurrent();
    }
}
