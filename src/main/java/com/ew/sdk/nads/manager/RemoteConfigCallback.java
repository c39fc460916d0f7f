/*
 * Handles the result of the remote ad config request for AdConfig2. Both outcomes clear
 * configService.loading and then call AdManager.initDataConfig, so initialisation runs after a
 * failure as well. A response body is read as UTF-8 and decrypted with PluginConfig.secretKey. A
 * non-empty result replaces the copy in prefs under LAST_AD_CONFIG_DATA only when it differs, and
 * AdConfig2.lastLoadTime is then set.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;

import com.ew.sdk.nads.AdManager;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.utils.CipherUtil;
import com.ew.sdk.utils.DLog;
import com.ew.sdk.utils.http.HttpCallback;
import com.ew.sdk.utils.http.HttpRequest;
import com.ew.sdk.utils.http.HttpResponse;

import java.io.IOException;

class RemoteConfigCallback implements HttpCallback {


    final AdConfig2 configService;

    RemoteConfigCallback(AdConfig2 configService) {
        this.configService = configService;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        if (DLog.isDebug()) {
            DLog.e(e);
        }
        configService.loading = false;
        //出现异常也需要进行初始化
        AdManager.getInstance().initDataConfig();
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Cleared before parsing so a thrown exception cannot leave loading set.
        configService.loading = false;
        try {
            String configData = CipherUtil.decrypt(new String(response.body, "utf-8"), PluginConfig.secretKey);
            if (TextUtils.isEmpty(configData)) {
                if (DLog.isDebug()) {
                    DLog.w("NGAds_AdConfigService_loadRemoteData is empty ----------");
                }
                // An empty decryption returns early, without updating lastLoadTime, but still
                // initialises the config as the failure path does.
                AdManager.getInstance().initDataConfig();
                return;
            }
            String originData = AppContext.prefs.getString("LAST_AD_CONFIG_DATA");
            boolean needUpdate = false;
            if (TextUtils.isEmpty(originData) || !originData.equals(configData)) {
                needUpdate = true;
            }
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdConfigService_needUpdateConfig: " + needUpdate + "_loadRemoteData ---> " + configData);
            }
            if (needUpdate) {
                AppContext.prefs.putString("LAST_AD_CONFIG_DATA", configData);
            }
            // Stored in whole seconds, from currentTimeMillis divided by 1000.
            AdConfig2.lastLoadTime = System.currentTimeMillis()/1000;
        } catch (Exception e) {
            // Decoding and preference errors are logged, and the init below still runs.
            DLog.e("Receive cfg data Error!!!", e);
        }
        //不管是否需要更新，都进行初始化
        AdManager.getInstance().initDataConfig();
    }
}
