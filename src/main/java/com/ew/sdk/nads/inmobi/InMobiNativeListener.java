/*
 * Forwards InMobi native ad events to InMobiNativeAdapter's ready and loading flags and its
 * adCallback. Only load success sets ready; load failure, full-screen display or dismissal,
 * leaving the app, and impression all clear both flags. Callbacks go out for load success, load
 * failure, impression (as onAdShown) and clicks, while the remaining events only log when debug is
 * on.
 */
package com.ew.sdk.nads.inmobi;

import com.ew.sdk.util.EwLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

/*把InMobi原生广告的回调转给适配器*/
class InMobiNativeListener extends NativeAdEventListener {
    final InMobiNativeAdapter adapter;

    InMobiNativeListener(InMobiNativeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdLoadSucceeded");
        }
        // Flags are set before onLoadSucceeded, so a caller reacting to it sees isReady true and
        // show can render.
        this.adapter.ready = true;
        this.adapter.loading = false;
        this.adapter.adCallback.onLoadSucceeded(this.adapter.adData);
    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
        this.adapter.ready = false;//标注还没加载完
        this.adapter.loading = false;
        // The reason text is logged only in debug mode; onLoadFailed carries just the ad data.
        String message = InMobiUtil.describeStatus(status);
        if (EwLog.isDebug()) {
            EwLog.error("InMoBiAdNative onAdLoadFailed,error:" + message);
        }
        this.adapter.adCallback.onLoadFailed(this.adapter.adData);
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdFullScreenDismissed");
        }
        // Full-screen events clear the flags without any callback.
        this.adapter.ready = false;//标注还没加载完
        this.adapter.loading = false;
    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdFullScreenWillDisplay");
        }
    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdFullScreenDisplayed");
        }
        this.adapter.ready = false;//标注还没加载完
        this.adapter.loading = false;
    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onUserWillLeaveApplication");
        }
        this.adapter.ready = false;//标注还没加载完
        this.adapter.loading = false;
    }

    @Override
    public void onAdImpressed(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdImpressed");
        }
        // onAdShown is sent on the SDK's impression event rather than when show renders the view.
        this.adapter.ready = false;
        this.adapter.loading = false;
        this.adapter.adCallback.onAdShown(this.adapter.adData);
    }

    @Override
    public void onAdClicked(InMobiNative inMobiNative) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdClicked");
        }
        // This is the only source of adCallback.onAdClicked for native ads; the adapter's onClick
        // only forwards the tap to the SDK.
        this.adapter.adCallback.onAdClicked(this.adapter.adData);
    }

    @Override
    public void onAdStatusChanged(InMobiNative inMobiNative) {
        // Status changes are logged only, and the flags stay as they are.
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onAdStatusChanged");
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] payload) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onRequestPayloadCreated");
        }
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdNative onRequestPayloadCreationFailed");
        }
    }
}
