/*
 * Consumes every touch on the view it is set on. FacebookNativeAdapter attaches it to its ad-tag
 * label, so touches on the label go no further.
 */
package com.ew.sdk.nads.facebook;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockingListener implements View.OnTouchListener {

    final FacebookNativeAdapter adapter;

    TouchBlockingListener(FacebookNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
