package com.ew.sdk.adboost.core;

/**
 * <p> 退屏广告扩展事件接口 </p>
 *
 * @see AdInstance
 */
public abstract class ExtendedAdListener extends AdEventListener {
    /**
     * Exit-ad events: the user confirmed exit, or declined it.
     */
    public abstract void onExit(AdInstance adInstance);

    public abstract void onNo(AdInstance adInstance);
}
