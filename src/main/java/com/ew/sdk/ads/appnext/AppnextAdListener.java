package com.ew.sdk.ads.appnext;

import com.appnext.appnextsdk.API.AppnextAPI;

/**
 * Listener to Appnext ads.
 */

public interface AppnextAdListener extends AppnextAPI.AppnextAdListener {
}
