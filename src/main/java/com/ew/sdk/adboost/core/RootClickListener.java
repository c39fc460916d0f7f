/*
 * Click handler for the native ad's root view, forwarding taps to SelfAdView.click().
 */
package com.ew.sdk.adboost.core;

import android.view.View;

class RootClickListener implements View.OnClickListener {
    final SelfAdView selfAd;

    RootClickListener(SelfAdView selfAd) {
        this.selfAd = selfAd;
    }

    @Override
    public void onClick(View v) {
        selfAd.click();
    }
}
