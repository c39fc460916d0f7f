/*
 * Callback that rebuilds push settings from the last stored app configuration: it reads the saved
 * JSON, initialises the ad data store, and hands the cfg object's push string to
 * PushConfigManager.
 */
package com.ew.sdk.adboost;

import android.text.TextUtils;

import com.ew.sdk.adboost.model.AdDataStore;
import com.ew.sdk.adboost.model.PushConfigManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.CallListener;
import com.ew.sdk.util.EwLog;

import org.json.JSONObject;

class PushConfigLoader implements CallListener {
    final PushAd pushAd;

    PushConfigLoader(PushAd pushAd) {
        this.pushAd = pushAd;
    }

    @Override
    public void onCall() {
        try {
            String appconfig = AppContext.storage.getString("last_app_cfg");
            // With nothing stored there is nothing to parse, and the data store is not
            // initialised.
            if (TextUtils.isEmpty(appconfig)) {
                return;
            }
            JSONObject json = new JSONObject(appconfig);
            AdDataStore.init();
            JSONObject cfg = json.optJSONObject("cfg");
            if (cfg != null) {
                // A missing push key yields an empty string, which is still passed to parse.
                String push = cfg.optString("push");
                PushConfigManager.getInstance().parse(push);
            }
        } catch (Exception e) {
            // Malformed JSON or parse failures are only logged.
            EwLog.error(e);
        }
    }
}
