/*
 * Configures the AdColony SDK from the app id and comma-separated zone list in AdConfig2, with
 * GDPR options taken from PluginConfig. The shared AdCommonConfig.initialized flag makes repeat
 * calls return at once. After a configure attempt, the flag holds what AdColony.configure
 * returned, or false if that call threw. Each adapter in this package calls initialize when it
 * finds the flag false.
 */
package com.ew.sdk.nads.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdData;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.plugin.PluginConfig;

public class AdColonyInitializer {

    public static void initialize() {
        if (AdCommonConfig.initialized)
            return;

        AdCommonConfig.initialized = true;

        String consent = "0";
        boolean gdprRequired = false;
        // Consent "1" with GDPR required is sent only when the user accepted and GDPR applies; any
        // other pair sends "0", not required.
        if (PluginConfig.gdprAccepted && PluginConfig.gdprApplies) {
            gdprRequired = true;
            consent = "1";
        }

        String adColonyAppId = AdConfig2.getInstance().appId;
        String adColonyZoneId = AdConfig2.getInstance().zoneIds;
        if (EwLog.isDebug())
            EwLog.logAd("AdColonySDK", "initAd" ,"adcolony" , null, null,
                    "adcolonyAppId = " + adColonyAppId + ", adcolonyZoneId = " + adColonyZoneId);
        if (TextUtils.isEmpty(adColonyAppId) || TextUtils.isEmpty(adColonyZoneId)) {
            return;
        }
        // A value such as "z1,z2" yields two zone ids, passed together to configure.
        String[] zoneIds = adColonyZoneId.split(",");

        try {
            AdColonyAppOptions options = new AdColonyAppOptions()
                    .setGDPRConsentString(consent)
                    .setGDPRRequired(gdprRequired);
            AdCommonConfig.initialized = AdColony.configure(AppContext2.context, options, adColonyAppId, zoneIds);
        } catch (Exception e) {
            // Cleared so that a later initialize can try again.
            AdCommonConfig.initialized = false;
            AdManager.getInstance().adapterListener.onError(new AdData("adcolony", "app_id"),
                    "adcolony sdk not found,if not use adcolony, please ignore!", e);
        }
    }
}
