/*
 * Fills a container view with an ad sized to the container's width and height, running once
 * NativeManager.postLayout has posted it to that view's queue. Mode 1 takes the next native ad for
 * the page from NativeManager, detaches its view from any old parent, scales it and wraps it in a
 * frame. Mode 2 wraps an AdView from AdViewProvider, and any other mode does nothing. Exceptions
 * are logged, not thrown.
 */
package com.ew.sdk.nads.cache;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.NativeAdapter;
import com.ew.sdk.nads.view.AdView;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.util.EwLog;

class LayoutRunnable implements Runnable {
    final NativeManager manager;
    final ViewGroup container;
    final int mode;
    final String page;
    LayoutRunnable(NativeManager manager,ViewGroup container,int mode,String page) {
        this.manager = manager;
        this.container = container;
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            // These are read when the runnable runs rather than when it is posted, so the
            // container has had a chance to be laid out; before layout both are 0.
            int width = container.getWidth();
            int height = container.getHeight();
            if (mode == 1) {// native adapter view
                NativeAdapter ad = NativeManager.getInstance().fetchNative(page);
                if (ad == null) {
                    return;
                }
                View av = ad.getAdView();
                if (av != null) {
                    // A view can have only one parent, so the addView below would throw while the
                    // ad view still sat in an old container.
                    if (av.getParent() != null) {
                        ((ViewGroup) av.getParent()).removeView(av);
                    }
                }
                ad.setOriginalPage(page); //添加 originalPage
                if (av != null) {
                    NativeManager.getInstance().fitAdView(av, width, height);
                    FrameLayout frame = new FrameLayout(AppContext.context);
                    frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    frame.addView(av);
                    // Old content is cleared so that repeated layouts replace the ad rather than
                    // stacking frames.
                    container.removeAllViews();
                    container.addView(frame);
                    ad.getAdData().page = page;
                    // Lets the ad manager hide other ads that must not show alongside this native
                    // ad.
                    AdManager.getInstance().mutexHide(ad.getAdData());
                }
            } else if (mode == 2) {// AdView
                AdView av = AdViewProvider.getInstance().getAdView(AppContext.context);
                if (av != null) {
                    FrameLayout frame = new FrameLayout(AppContext.context);
                    frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    frame.addView(av);
                    av.resize(width, height);
                    container.removeAllViews();
                    container.addView(frame);
                }
            }
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }
}
