/*
 * Thin static wrappers over android.util.Log, one for each of info, error, debug and verbose, so
 * callers pass only the message.
 */
package com.ixtafen.common.util;

import android.util.Log;

/**
 * Sends every message under the single tag "colorfit".
 */
public class Logger {
    private static final String TAG = "colorfit";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }
}
