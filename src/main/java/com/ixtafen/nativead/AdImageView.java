/*
 * Image view that tells its listener when an ad entry is shown and when it is clicked. Show
 * reports are throttled by time, and click reports are limited to one per attachment to a window.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

class AdImageView extends AppCompatImageView {
    interface Listener{
        void onAttach(AdConfig2.AppEntry item);
        void onClick(AdConfig2.AppEntry item);
    }

    private Listener listener;
    private boolean clickable = true;
    private long lastAttachTime;
    private AdConfig2.AppEntry item;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An attach within 1000 ms of the last reported one is not reported, so a quick detach and
        // reattach counts once.
        if(listener != null && SystemClock.elapsedRealtime() - lastAttachTime > 1000){
            lastAttachTime = SystemClock.elapsedRealtime();
            listener.onAttach(item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching lets triggerClick report a click again after the next attach.
        clickable = true;
    }

    public void triggerClick(){
        if(clickable && listener != null){
            clickable = false;
            listener.onClick(item);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItem(AdConfig2.AppEntry item) {
        this.item = item;
    }
}
