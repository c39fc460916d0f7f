package com.ew.sdk.adboost.core;

import android.view.ViewGroup;

class AdReadyNotifier implements Runnable {
    final SelfAdView view;

    AdReadyNotifier(SelfAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Detaches the view from any earlier parent, since a view can have only one parent before
        // it is added again.
        ViewGroup parent = (ViewGroup) view.view.getParent();
        if (parent != null) {
            parent.removeView(view.view);
        }
        // Listener is read at run time, so it must still be set when this runs.
        view.listener.onViewReady(view, view.view);
    }
}
