package com.ew.sdk.adboost.core;

import android.view.View;

/**
 * Whole-view click on the native layout.
 */
class RootClickListener implements View.OnClickListener {
    final SelfAdView view;

    RootClickListener(SelfAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.click();
    }
}
