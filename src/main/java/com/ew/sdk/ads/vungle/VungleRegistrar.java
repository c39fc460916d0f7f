/*
 * Passes "6.3.17" twice and "vungle" to AdAdapter.checkVersion.
 */
package com.ew.sdk.ads.vungle;

import com.ew.sdk.ads.adapter.AdAdapter;

public class VungleRegistrar {

    public static void register() {
        AdAdapter.checkVersion("6.3.17", "6.3.17", "vungle");
    }
}
