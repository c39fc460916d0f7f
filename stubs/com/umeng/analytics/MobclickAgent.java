/*
 * Stand-in for Umeng's analytics agent (an outside analytics service): events are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }
}
