package com.ew.sdk.adboost;

import com.ew.sdk.adboost.core.AdEventListener;
import com.ew.sdk.adboost.core.AdInstance;

class OfferAdCallbacks extends AdEventListener {
    final OfferAd offerAd;

    OfferAdCallbacks(OfferAd offerAd) {
        this.offerAd = offerAd;
    }

    @Override
    public void onClicked(AdInstance adInstance) {
        if (offerAd.adListener != null) {
            offerAd.adListener.onAdClicked();
        }
    }

    @Override
    public void onLoaded(AdInstance adInstance) {
        if (offerAd.adListener != null) {
            offerAd.adListener.onAdLoaded();
        }
    }

    @Override
    public void onError(AdInstance adInstance, AdError error) {
        if (offerAd.adListener != null && error != null) {
            offerAd.adListener.onAdError(error.getErrorMessage());
        }
    }

    @Override
    public void onClosed(AdInstance adInstance) {
        // Destroys the offer before notifying the listener of the close.
        offerAd.destroy();
        if (offerAd.adListener != null) {
            offerAd.adListener.onAdClosed();
        }
    }
}
