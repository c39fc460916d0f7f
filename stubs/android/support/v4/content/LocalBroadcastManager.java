/*
 * Stand-in for the support library's LocalBroadcastManager: delivers intents to the receivers
 * registered in this process, on the main thread.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One manager per application, that is one per process on a device. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // A different application context replaces the instance and drops its receivers; the
        // support library keeps one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering a receiver again replaces its filter, whereas the support library keeps
        // every filter.
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                matched = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onReceive(context, intent);
                    }
                });
            }
        }
        return matched;
    }
}
