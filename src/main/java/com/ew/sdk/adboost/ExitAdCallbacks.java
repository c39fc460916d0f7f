/*
 * Adapts exit-ad controller events to the AdCallback stored on ExitAdManager, reading
 * manager.callback at each event so the callback set just before show() receives them. Every
 * forward is skipped when no callback is set.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.core.AdInstance;
import com.ew.sdk.adboost.core.ExtendedAdListener;

class ExitAdCallbacks extends ExtendedAdListener {
    final ExitAdManager manager;

    ExitAdCallbacks(ExitAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoaded(AdInstance adInstance) {
        super.onLoaded(adInstance);
        if (manager.callback != null) {
            manager.callback.onAdLoaded();
        }
    }

    @Override
    public void onExit(AdInstance adInstance) {
        if (manager.callback != null) {
            manager.callback.onExit();
        }
    }

    @Override
    public void onNo(AdInstance adInstance) {
        if (manager.callback != null) {
            manager.callback.onNo();
        }
    }


    @Override
    public void onClicked(AdInstance adInstance) {
        if (manager.callback != null) {
            manager.callback.onAdClicked();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        // Null errors are dropped, so the app gets no error callback for them.
        if (manager.callback != null && error != null) {
            manager.callback.onAdError(error.getErrorMessage());
        }
    }
}
