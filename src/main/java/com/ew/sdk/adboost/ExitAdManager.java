/*
 * Lazily created singleton that owns one ExitAdController. Construction wires an ExitAdCallbacks
 * listener and attaches to the application context, and show() launches the exit screen whose
 * events reach whatever callback was last set.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.core.ExitAdController;
import com.ew.sdk.adboost.listener.AdCallback;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.util.EwLog;

/**
 * <p> 退出广告单例管理类 </p>
 *
 * @see AdCallback
 */
public class ExitAdManager {
    private ExitAdController exitAd;
    AdCallback callback;

    /**
     * Holder idiom: the instance is built on the first getInstance() call, guarded by class
     * initialisation.
     */
    private static class SingletonHolder {
        private static final ExitAdManager instance = new ExitAdManager();
    }

    public static ExitAdManager getInstance() {
        return SingletonHolder.instance;
    }

    private ExitAdManager() {
        exitAd = new ExitAdController();
        setup();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public boolean ready;

    public void show() {
        try {
            if (exitAd != null)
                exitAd.showExit();
        } catch (Exception e) {
            EwLog.error("Interstitial show e", e);
        }

    }

    public void setup() {
        // The listener must be set before attach, because attach hands it to the receiver and
        // fires onLoaded at once.
        exitAd.setListener(new ExitAdCallbacks(this));
        exitAd.attach(AppContext.context);
    }
}
