/*
 * Collects app, network and device attributes into a string map of statistics request parameters,
 * using three info objects held in static fields and shared across calls. init builds all three up
 * front, and each put method and refreshInfo also creates its own object from AppContext.app if it
 * is still null. The three put methods are synchronized on the class, so through them one caller
 * at a time refreshes and reads an info object. Each put method catches any exception and only
 * logs it, so keys added before a failure stay in the map.
 */
package com.ew.sdk.data.utils.statistics;

import com.ew.sdk.common.DensityUtil;
import com.ew.sdk.common.EwLog;
import com.ew.sdk.data.info.AppInfo;
import com.ew.sdk.data.info.DeviceInfo;
import com.ew.sdk.data.info.NetInfo;
import com.ew.sdk.plugin.AppContext;

import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {

    private static DeviceInfo deviceInfo;
    private static AppInfo appInfo;
    private static NetInfo netInfo;

    public static void init() {
        DensityUtil.init(AppContext.app);

        // Each call replaces the info objects already held, so calling init again discards any
        // state refreshed earlier.
        deviceInfo = new DeviceInfo(AppContext.app);
        appInfo = new AppInfo(AppContext.app);
        netInfo = new NetInfo(AppContext.app);
    }

    public static synchronized void putAppInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (appInfo == null) {
                appInfo = new AppInfo(AppContext.app);
            }
            // ConcurrentHashMap rejects null values with a NullPointerException, so a null field
            // here jumps to the catch block and none of the later keys are added.
            params.put("_app_name", appInfo.appName);
            params.put("_app_pkg", appInfo.packageName);
            params.put("_appkey", appInfo.appKey);
            params.put("_appv", appInfo.appVersion);
            params.put("_sdkv", appInfo.sdkVersion);
            params.put("_ver", appInfo.ver);

            // The first six values are read before refresh and the last three after it, so pid,
            // uid and pubId reflect the refreshed state while the others come from the object as
            // it stood.
            appInfo.refresh();
            params.put("_pid", appInfo.pid);
            params.put("_uid", appInfo.uid);
            params.put("_pubid", appInfo.pubId);

        } catch (Exception e) {
            EwLog.error("Statistics RequestParams getAppInfo error");
        }
    }

    public static synchronized void putNetInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (netInfo == null) {
                netInfo = new NetInfo(AppContext.app);
            }

            // Operator and both codes come from the current state; refresh then updates the object
            // before the network type and the three IP addresses are read.
            params.put("_operator", netInfo.operator);
            params.put("_pcode", netInfo.pcode);
            params.put("_mcode", netInfo.mcode);

            netInfo.refresh();
            params.put("_net_type", netInfo.netType);
            params.put("_cell_ip", netInfo.cellIp);
            params.put("_dev_ip", netInfo.devIp);
            params.put("_wifi_ip", netInfo.wifiIp);

        } catch (Exception e) {
            EwLog.error("Statistics RequestParams getNetInfo AppStart.mApp is null");
        }
    }

    /**
     * 获取deviceInfo字段
     */
    public static synchronized void putDeviceInfo(ConcurrentHashMap<String, String> params) {
        if (params == null) {
            params = new ConcurrentHashMap<>();
        }
        try {
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo(AppContext.app);
            }

            // Unlike the other two put methods, this one refreshes first, so every device value it
            // writes comes from the refreshed object.
            deviceInfo.refresh();
            params.put("_reg", deviceInfo.region);
            params.put("_lang", deviceInfo.language);
            params.put("_osv", deviceInfo.osVersion);
            params.put("_tzone", deviceInfo.timeZone);
            params.put("_os_type", deviceInfo.osType);
            params.put("_model", deviceInfo.model);
            params.put("_tid", deviceInfo.tid);
            params.put("_user_agent", deviceInfo.userAgent);
            params.put("_resolution", deviceInfo.resolution);
            params.put("_gid", deviceInfo.gid);

        } catch (Exception e) {
            EwLog.error("Statistics RequestParams getDeviceInfo error");
        }
    }

    /**
     * Refreshes all three info objects without filling any map, creating any that are still null
     * first.
     */
    public static void refreshInfo() {
        if (netInfo == null) {
            netInfo = new NetInfo(AppContext.app);
        }
        netInfo.refresh();
        if (appInfo == null) {
            appInfo = new AppInfo(AppContext.app);
        }
        appInfo.refresh();
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(AppContext.app);
        }
        deviceInfo.refresh();
    }

}
