/*
 * Stand-in for the ad-mediation SDK's facade (an ad service, not rebuilt). It has no remote
 * parameters and no ads: a parameter is null and no video or native ad is available unless a
 * test's own call sets it.
 */
package com.ew.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SDKAgent {
    private static final String TAG = "SDKAgent";
    private static final Map<String, String> onlineParams = new HashMap<>();
    private static boolean videoAvailable;
    private static boolean nativeAvailable;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static String getOnlineParam(String key) {
        return onlineParams.get(key);
    }

    public static boolean getCheckCtrl() {
        return false;
    }

    public static boolean hasVideo(String placement) {
        return videoAvailable;
    }

    public static void showVideo(String placement) {
        Log.i(TAG, "showVideo " + placement + " available " + videoAvailable);
    }

    public static boolean hasNative(String placement) {
        return nativeAvailable;
    }

    public static void showNative(Activity activity, int width, int height, int x, int y, String placement) {
        Log.i(TAG, "showNative " + placement + " " + width + "x" + height + " at " + x + "," + y);
    }

    public static void hideNative(Activity activity) {
    }

    /** For tests: sets a remote parameter (null removes it). */
    public static void setOnlineParam(String key, String value) {
        if (value == null) {
            onlineParams.remove(key);
        } else {
            onlineParams.put(key, value);
        }
    }

    /** For tests: makes a video ad available or not. */
    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    /** For tests: makes a native ad available or not. */
    public static void setNativeAvailable(boolean available) {
        nativeAvailable = available;
    }
}
