/*
 * Touch listener that returns true for each event, marking it handled so the view's own touch
 * handling does not run.
 */
package com.ew.sdk.nads.fbidding;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumer implements View.OnTouchListener {
    
    final FbiddingNativeAdapter adapter;
    
    TouchConsumer(FbiddingNativeAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // consume every touch event
        return true;
    }
}
