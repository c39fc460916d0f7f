/*
 * Robolectric tests of the reminder that the boot broadcast schedules, based on when the app was
 * last opened. boot stands for a device restart: it cancels every alarm left from before,
 * backdates the last open time by whole days plus a minute, sends BOOT_COMPLETED, idles the looper
 * and returns the next alarm. The tests check which title, content and firing time each day count
 * picks, and that nothing is scheduled before the first open or while the five-day repeat runs.
 * They also check that the NotifyService the alarm starts posts a notification that opens
 * SplashActivity.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixtafen.colorfit.util.AppPreferences;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, used to read back what the boot broadcast scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** The device boots daysAway days after the app was last opened. */
    private ShadowAlarmManager.ScheduledAlarm boot(int daysAway) {
        // Each boot is a fresh system: no alarm or PendingIntent left from the last one.
        for (ShadowAlarmManager.ScheduledAlarm old : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(old.operation);
            // The PendingIntent is cancelled as well as the alarm, so the next boot cannot reuse
            // it.
            old.operation.cancel();
        }
        // The extra minute puts the last open just past whole days: boot(2) stores now − 172 800
        // 000 − 60 000 ms.
        AppPreferences.setLastOpenTime(app, System.currentTimeMillis() - daysAway * DAY - 60_000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        // Returns null when the broadcast scheduled nothing.
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void bootSchedulesTheReminderOfEachDayBranch() {
        // days away, title, hour and minute of the day it fires (-1: six hours from now)
        Object[][] branches = {{1, R.string.day1_title, R.string.day1_content, -1, 0},
                {2, R.string.day2_title, R.string.day2_content, 20, 0},
                {3, R.string.day3_title, R.string.day3_content, 18, 30},
                {5, R.string.day5_title, R.string.day5_content, 18, 30}};
        // Each branch boots again; boot has already cleared the earlier alarm, so the alarm peeked
        // at belongs to this branch.
        for (Object[] branch : branches) {
            // Read before the boot, so the measured wait can only come out long, never short.
            long before = System.currentTimeMillis();
            ShadowAlarmManager.ScheduledAlarm alarm = boot((Integer) branch[0]);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Intent service = shadowOf(alarm.operation).getSavedIntent();
            assertTrue(shadowOf(alarm.operation).isServiceIntent());
            assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
            assertEquals(app.getString((Integer) branch[1]), service.getStringExtra("EXTRA_TITLE"));
            assertEquals(app.getString((Integer) branch[2]), service.getStringExtra("EXTRA_CONTENT"));
            int hour = (Integer) branch[3];
            if (hour < 0) {
                long wait = alarm.getTriggerAtMs() - before;
                // The trigger must fall between six hours and six hours plus one minute after
                // before, which leaves room for the time the boot takes.
                assertTrue(wait >= 6 * 60 * 60 * 1000L && wait < 6 * 60 * 60 * 1000L + 60_000);
            } else {
                // Fixed-hour branches must fire today at that hour and minute with zero seconds in
                // the default time zone; for example, day 3 fires at 18:30:00.
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                Calendar today = Calendar.getInstance();
                assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
                assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
                assertEquals(branch[4], at.get(Calendar.MINUTE));
                assertEquals(0, at.get(Calendar.SECOND));
            }
        }
        // The five-day reminder starts the count again from now.
        assertTrue(System.currentTimeMillis() - AppPreferences.getLastOpenTime(app) < DAY);
    }

    @Test
    public void bootSchedulesNothingBeforeTheFirstOpenOrWhileTheFiveDayRepeatRuns() {
        // No last open time is stored yet, so the boot schedules nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        assertNull(alarms.peekNextScheduledAlarm());

        // With the five-day repeat on, even a last open three days ago schedules nothing.
        AppPreferences.setFiveDayRepeat(app, true);
        AppPreferences.setLastOpenTime(app, System.currentTimeMillis() - 3 * DAY);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theReminderPostsANotificationThatOpensTheSplashScreen() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = boot(2);
        // Sending the PendingIntent records a started service; building NotifyService with that
        // intent stands for the system starting it.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is looked up by id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.day2_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.day2_content), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_small, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        // The content intent is an activity intent aimed at SplashActivity.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A restart without a title posts nothing.
        manager.cancelAll();
        // The service is given a null intent and start id 2.
        Robolectric.buildService(NotifyService.class, null).create().startCommand(0, 2);
        assertEquals(0, shadowOf(manager).size());
    }
}
