package com.ew.sdk.adboost.core;

import android.view.View;

/**
 * Call-to-action button click on the banner layout.
 */
class BannerActionClickListener implements View.OnClickListener {
    final SelfAdView view;

    BannerActionClickListener(SelfAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.click();
    }
}
