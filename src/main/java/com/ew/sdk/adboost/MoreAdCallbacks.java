/*
 * Relays MoreAd events to its adListener: clicks, loads and non-null errors, and on close it
 * destroys the MoreAd before forwarding onAdClosed.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class MoreAdCallbacks extends AdEventListener {
    final MoreAd moreAd;

    MoreAdCallbacks(MoreAd moreAd) {
        this.moreAd = moreAd;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (moreAd.adListener != null) {
            moreAd.adListener.onAdClicked();
        }
    }

    @Override
    public void onLoaded(AdInstance adInstance) {
        if (moreAd.adListener != null) {
            moreAd.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        // Passes error.toString() rather than getErrorMessage(), so the text can differ from other
        // ad types.
        if (moreAd.adListener != null && error != null)
            moreAd.adListener.onAdError(error.toString());
    }
    @Override
    public void onClosed(AdInstance adInstance) {
        moreAd.destroy();
        if (moreAd.adListener != null) {
            moreAd.adListener.onAdClosed();
        }
    }
}
