/*
 * Singleton that starts the Vungle SDK with the app id and a VungleInitCallback, one attempt at a
 * time, then sets the SDK's consent status from the plugin's consent flag.
 */
package com.ew.sdk.ads.vungle;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.PluginConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public final class VungleInitializer {

    public static String placementId = "";

    private static VungleInitializer instance = new VungleInitializer();

    private VungleInitializer() {
    }

    public static VungleInitializer getInstance() {
        return instance;
    }

    /**
     * True from a successful init call until the callback reports success or error; while it is
     * true, further init calls return at once.
     */
    boolean initializing = false;

    public void init() {
        if (initializing) {
            if (EwLog.isDebug()) {
                EwLog.logDebug("now is init loading....");
            }
            return;
        }
        try {
            Vungle.init(AdCommonConfig.context, AppContext.appId, createInitCallback());
            if (PluginConfig.consentGranted) {
                //set your consent value to OPT-IN
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                //set your consent value to OPT-OUT
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
            // Set only after the SDK calls return; if Vungle.init throws, the flag stays false and
            // a later call tries again.
            initializing = true;
        } catch (Exception e) {
            EwLog.logError(e);
        }
    }

    private InitCallback createInitCallback() {

        return new VungleInitCallback(this);
    }
}
