/*
 * Icon AdListener that ignores load and error events and turns clicks into onIconClick on the
 * IconManager's adListener, if set.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.listener.AdListener;

class IconManagerCallbacks extends AdListener {
    final IconManager manager;

    IconManagerCallbacks(IconManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(String error) {

    }

    @Override
    public void onAdClicked() {
        if (manager.adListener != null) {
            manager.adListener.onIconClick();
        }
    }
}
