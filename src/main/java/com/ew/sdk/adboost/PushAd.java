/*
 * Shows push-style ads and keeps their configuration current. showPush first lets
 * PushConfigManager show its push. It falls back to PushManager when that shows nothing or
 * PushManager is disabled. When online, it hands a PushConfigLoader to AppContext2.execute once
 * the update interval has passed or the config is not yet loaded.
 */
package com.ew.sdk.adboost;

import android.content.Context;

import com.ew.sdk.util.DeviceUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.model.PushConfigManager;
import com.ew.sdk.adboost.model.PushManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.plugin.PluginConfig;

public class PushAd {

    private static class PushHolder {
		private static final PushAd INSTANCE = new PushAd();
	}
	
	public static PushAd getInstance() {
		return PushHolder.INSTANCE;
	}

    private PushAd() {
    }

    public void showOptPush(Context activity) {
        PushManager.getInstance().show(activity);
    }

    public void showPush(Context activity) {
    	if (DeviceUtil.isNetworkAvailable()) {
    	    //update app data in a period of time
            long now = System.currentTimeMillis();
            // The stored time is read as seconds, hence now / 1000. Example: now 50,000 s and
            // stored 46,400 s give 3,600, which triggers a reload when pushUpdateInterval is 3,600
            // or less.
            long timeDiff = now / 1000 - AppContext.prefs.getLong("update_data_time");

            EwLog.debug("update time diff = " + timeDiff);
            EwLog.debug("update push time = " + PluginConfig.pushUpdateInterval);

            boolean pushShown = pushAction(activity);

            if (!PushManager.getInstance().isEnabled() || !pushShown) {
                if (PushManager.getInstance().canShow()) {
                    PushManager.getInstance().show(activity);
                }
            }

            if (timeDiff >= PluginConfig.pushUpdateInterval || !PluginConfig.configLoaded) {
                AppContext2.execute(new PushConfigLoader(this));
            }
    	} else {
    		// Offline, only the config push is tried; neither the fallback nor the reload runs.
    		pushAction(activity);
    	}
    }

    private boolean pushAction(Context activity) {
        boolean shouldShow = PushConfigManager.getInstance().shouldShow();
        if (shouldShow) {
            PushConfigManager.show(activity);
        }
        return shouldShow;
    }
}
