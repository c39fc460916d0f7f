/*
 * Writes info and error messages to the Android log under the tag paintboard.
 */
package com.ixtafen.paintboard;

import android.util.Log;

class Logger {
    public static void info(String msg){
        Log.i("paintboard", msg);
    }

    public static void error(String msg){
        Log.e("paintboard", msg);
    }
}
