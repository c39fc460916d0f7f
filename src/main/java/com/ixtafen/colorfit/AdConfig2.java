/*
 * Reads the app's remote ad and feature switches from SDKAgent online parameters into public
 * static fields that other code reads after loadAdConfig has run. Each switch goes through
 * parseSwitch, so only the text "1" turns a feature on. Then a version threshold sets showAllAd, a
 * count sets listAdCount, and a device list can force masterAdOn off. Every parse failure is
 * printed and skipped, so a field keeps its earlier value, which for a first call is the Java
 * default of false or 0.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.os.Build;

import com.ew.sdk.SDKAgent;
import com.ixtafen.common.util.AppUtils;
import com.ixtafen.common.util.Logger;

import java.util.Arrays;

import org.json.JSONArray;

public class AdConfig2 {
    public static boolean masterAdOn;
    public static boolean launcherAdOn;
    public static boolean beforePlayAdOn;
    public static boolean afterPlayAdOn;
    public static boolean bannerAdOn;
    public static boolean mainIconAdOn;
    public static boolean listItemAdOn;
    public static boolean exitAdOn;
    public static boolean showAllAd;
    public static boolean resumeInterstitialAdOn;
    public static boolean repeatInterstitialAdOn;
    public static boolean saveDialogAdOn;
    public static boolean missionOn;
    public static int listAdCount;

    public static void loadAdConfig(Context context) {
        masterAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_master_ad"));
        launcherAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_launcher_ad"));
        beforePlayAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_before_play_ad"));
        afterPlayAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_after_play_ad"));
        bannerAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_banner_ad"));
        mainIconAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_main_icon_ad"));
        listItemAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_list_item_ad"));
        exitAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_exit_ad"));
        resumeInterstitialAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_resume_interstitial_ad"));
        repeatInterstitialAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_repeat_interstitial_ad"));
        missionOn = parseSwitch(SDKAgent.getOnlineParam("switch_mission"));
        saveDialogAdOn = parseSwitch(SDKAgent.getOnlineParam("switch_save_dialog_ad"));

        // showAllAd becomes true only when the installed version code is strictly below the remote
        // value; for example, remote "20" with installed 18 gives true, and installed 20 gives
        // false. A missing or non-numeric value fails in parseInt, so showAllAd is left unchanged.
        String value = SDKAgent.getOnlineParam("show_all_ad_bellow_version_code");
        try {
            int code = Integer.parseInt(value);
            showAllAd = AppUtils.getVersionCode(context) < code;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or non-numeric count is caught below and leaves listAdCount at its previous
        // value.
        value = SDKAgent.getOnlineParam("list_ad_count");
        try {
            listAdCount = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // The parameter must be a JSON array of device names. A match against Build.DEVICE,
            // ignoring case, turns off only masterAdOn; the other switches keep their parsed
            // values. Invalid or missing JSON is caught and changes nothing.
            JSONArray array = new JSONArray(SDKAgent.getOnlineParam("no_ad_devices"));
            for (int i=0; i<array.length(); ++i) {
                if (Build.DEVICE.equalsIgnoreCase(array.getString(i))) {
                    masterAdOn = false;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("switch " + Arrays.toString(new boolean[]{masterAdOn, launcherAdOn, beforePlayAdOn, afterPlayAdOn, bannerAdOn, mainIconAdOn, listItemAdOn, exitAdOn, showAllAd}));

    }

    /**
     * Null, empty and non-numeric text all give false, and any number other than 1 also gives
     * false, so "0", "2" and "-1" are all off.
     */
    private static boolean parseSwitch(String value) {
        if (value == null || value.isEmpty()) return false;

        try {
            int i = Integer.parseInt(value);
            return i == 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
