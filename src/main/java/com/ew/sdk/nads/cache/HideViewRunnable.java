/*
 * Sets the given view group to GONE when run; NativeManager.hideNative passes it to the activity's
 * UI thread to hide the current ad view.
 */
package com.ew.sdk.nads.cache;

import android.view.View;
import android.view.ViewGroup;

class HideViewRunnable implements Runnable{
   final NativeManager manager;
   final ViewGroup container;
   HideViewRunnable(NativeManager manager, ViewGroup container) {
        this.manager = manager;
        this.container = container;
    }

    @Override
    public void run() {
        container.setVisibility(View.GONE);
    }
}
