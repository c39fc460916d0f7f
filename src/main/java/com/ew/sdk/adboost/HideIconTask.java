/*
 * Runnable that hides the icon through IconManager, logging any exception instead of propagating
 * it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.util.EwLog;

final class HideIconTask implements Runnable {
    @Override
    public void run() {
        try {
            IconManager.getInstance().hideIcon();
        } catch (Exception e) {
            EwLog.error("hideIcon error", e);
        }
    }
}
