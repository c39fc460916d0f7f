/*
 * Schedules a re-engagement notification whenever this receiver gets a broadcast. It works out the
 * whole days since the app was last opened, picks a matching title, text and time, and sets a
 * wake-up alarm that starts NotifyService. At five or more days it also resets the last-open time,
 * so the count starts again. Once SplashActivity's reset is undone by a five-day repeat flag being
 * set, the shorter reminders are skipped.
 */
package com.ixtafen.colorfit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.common.util.Logger;

import java.util.Calendar;

public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long last = AppPreferences.getLastOpenTime(context);
        // A negative value means the app has never been opened, so nothing is scheduled.
        if (last < 0) return;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Integer division drops partial days; for example, 50 hours since the last open gives
        // duration 2.
        int duration = (int) ((System.currentTimeMillis() - last) / (1000 * 60 * 60 * 24));
        long startTime;
        int title;
        int content;

        Calendar calendar = Calendar.getInstance();
        if (duration >= 5) {
            title = R.string.day5_title;
            content = R.string.day5_content;
            // The alarm time is 18:30 today; if that time has already passed, AlarmManager fires
            // the alarm straight away.
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);
            startTime = calendar.getTimeInMillis();

            // Resetting the last-open time makes the next count start from now, so the five-day
            // message repeats every five days while the app stays unopened.
            AppPreferences.setLastOpenTime(context, System.currentTimeMillis());
        } else if (!AppPreferences.getFiveDayRepeat(context)) {
            if (duration >= 3) {
                title = R.string.day3_title;
                content = R.string.day3_content;
                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 30);
                calendar.set(Calendar.SECOND, 0);
                startTime = calendar.getTimeInMillis();
            } else if (duration >= 2) {
                title = R.string.day2_title;
                content = R.string.day2_content;
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                startTime = calendar.getTimeInMillis();
            } else {
                title = R.string.day1_title;
                content = R.string.day1_content;
                // Under two days, including 0 and 1, the reminder fires six hours from now instead
                // of at a set clock time.
                startTime = System.currentTimeMillis() + 6 * 60 * 60 * 1000;
            }
        } else {
            return;
        }

        Logger.info("broadcast trigger after:" + ((startTime - System.currentTimeMillis()) / 1000) + "s");
        // The same request code and FLAG_UPDATE_CURRENT give the same PendingIntent each time, so
        // a new alarm replaces the earlier one and only the newest text is used.
        am.set(AlarmManager.RTC_WAKEUP, startTime
                , PendingIntent.getService(context, 0
                        , NotifyService.createIntent(context
                                , context.getString(title), context.getString(content))
                        , PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
