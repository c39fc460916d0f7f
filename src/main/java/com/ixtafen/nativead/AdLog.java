/*
 * Logging helper under the tag "NativeAd". Warnings and errors go to the Android log, and the
 * other levels are dropped.
 */
package com.ixtafen.nativead;

import android.util.Log;

class AdLog {
    public static void warn(String message) {
        Log.w("NativeAd", message);
    }

    public static void error(String message) {
        Log.e("NativeAd", message);
    }

    // Info and debug output is disabled.
    public static void info(String message) {
    }

    public static void debug(String message) {
    }
}
