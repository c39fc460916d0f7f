/*
 * Drives the exit ad: attach registers an ExitReceiver built with a per-controller random id and
 * reports onLoaded at once, and showExit starts AdActivity carrying that id.
 */
package com.ew.sdk.adboost.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ew.sdk.adboost.AdActivity;
import com.ew.sdk.adboost.model.AdDataProvider;
import com.ew.sdk.adboost.receiver.ExitReceiver;

import java.util.UUID;

public class ExitAdController implements AdInstance {

    private Context context;

    private ExtendedAdListener listener;

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    private ExitReceiver receiver;

    private final String uniqueId = UUID.randomUUID().toString();

    public void attach(Context context) {
        this.context = context;
        // Built once with the listener set at that time, so a later setListener does not reach it;
        // repeated attach calls register the same receiver again.
        if (receiver == null) {
            receiver = new ExitReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    public void showExit() {
        String flag = "exit";
        // show_ad only tells the activity whether to display the ad; the activity is started
        // either way.
        boolean show = AdDataProvider.shouldShow("interstitial", flag);

        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 1);
        intent.putExtra("page", flag);
        intent.putExtra("show_ad", show);

        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
