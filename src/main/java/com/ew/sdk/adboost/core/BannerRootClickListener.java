/*
 * Click handler for the whole banner view, forwarding any tap on it to SelfAdView.click().
 */
package com.ew.sdk.adboost.core;

import android.view.View;

class BannerRootClickListener implements View.OnClickListener {
    final SelfAdView selfAd;

    BannerRootClickListener(SelfAdView selfAd) {
        this.selfAd = selfAd;
    }

    @Override
    public void onClick(View v) {
        selfAd.click();
    }
}
