/*
 * Runnable that shows the exit ad for an activity, or, when the activity is null or finishing,
 * skips the ad and reports onExit directly.
 */
package com.ew.sdk.adboost;

import android.app.Activity;

import com.ew.sdk.adboost.listener.AdCallback;
import com.ew.sdk.util.EwLog;

final class ShowExitTask implements Runnable {
    Activity activity;
    AdCallback callback;

    ShowExitTask(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (activity == null || activity.isFinishing()) {
                if (callback != null) {
                    callback.onExit();
                }
            } else {
                // The callback is set on the shared singleton before show, replacing any earlier
                // one so that events reach this caller.
                ExitAdManager.getInstance().setCallback(callback);
                ExitAdManager.getInstance().show();
            }
        } catch (Exception e) {
            EwLog.error("showExit error", e);
        }
    }
}
