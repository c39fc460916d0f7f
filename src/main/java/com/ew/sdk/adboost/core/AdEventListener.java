package com.ew.sdk.adboost.core;

import android.view.View;

import com.ew.sdk.adboost.AdError;

/**
 * <p> 自有广告系统事件接口 </p>
 *
 * @see AdInstance
 * @see AdError
 */
public abstract class AdEventListener {
    /**
     * Only click and error must be handled; other events default to no-ops.
     */
    public abstract void onClicked(AdInstance adInstance);

    public void onViewReady(AdInstance adInstance, View adView) {
        // 广告视图准备完毕
    }

    /**
     * The error may be null; most implementations skip forwarding then.
     */
    public abstract void onError(AdInstance adInstance, AdError error);

    public void onLoaded(AdInstance adInstance) {
        // 插屏广告 加载完毕、退屏广告 加载完毕
    }

    public void onShown(AdInstance adInstance) {
        // 插屏广告展示
    }

    public void onClosed(AdInstance adInstance) {
        // 插屏广告、moreGame 关闭
    }

}
