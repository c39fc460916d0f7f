/*
 * Click handler for the native action button that routes the tap to SelfAdView.click().
 */
package com.ew.sdk.adboost.core;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final SelfAdView selfAd;

    ActionClickListener(SelfAdView selfAd) {
        this.selfAd = selfAd;
    }

    @Override
    public void onClick(View v) {
        selfAd.click();
    }
}
