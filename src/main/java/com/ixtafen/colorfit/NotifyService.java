/*
 * Posts one notification per start request and then stops itself. Callers build the start intent
 * with createIntent, which stores a title and content text as extras. onStartCommand reads them
 * back, shows a notification whose tap opens SplashActivity, logs the title and icon width, and
 * stops this start request. The service cannot be bound.
 */
package com.ixtafen.colorfit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixtafen.common.util.Logger;

public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty title posts nothing, but the service still stops below.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_TITLE))) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.ic_small)
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(EXTRA_CONTENT));
            final Intent openIntent = new Intent(this, SplashActivity.class);
            // Request code 0 and no flags mean each start reuses the same PendingIntent for
            // SplashActivity.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, openIntent, 0));
            // A fixed id of 1 means each new notification replaces the one already shown rather
            // than adding another.
            notificationManager.notify(1, builder.build());
            Logger.info("NotifyService" + " title:" + intent.getStringExtra(EXTRA_TITLE) + ",icon size:" + icon.getWidth());
        }
        // Its one job done, the service stops, so it is not kept running or restarted.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";

    /**
     * Pass the returned intent to startService; the title must be non-empty or no notification is
     * posted.
     */
    public static Intent createIntent(Context context, String title, String contents) {
        return new Intent(context, NotifyService.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, contents);
    }
}
