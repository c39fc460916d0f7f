/*
 * Click handler for the banner layout's action button; it forwards the tap to SelfAdView.click().
 */
package com.ew.sdk.adboost.core;

import android.view.View;

class BannerActionClickListener implements View.OnClickListener {
    final SelfAdView selfAd;

    BannerActionClickListener(SelfAdView selfAd) {
        this.selfAd = selfAd;
    }

    @Override
    public void onClick(View v) {
        selfAd.click();
    }
}
