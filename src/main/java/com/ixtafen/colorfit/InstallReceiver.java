/*
 * Takes a package broadcast and rebroadcasts ACTION_INSTALL locally, with the package name as
 * extra, when MainActivity.pendingUnlocks has that name as a key. Every received name is logged.
 */
package com.ixtafen.colorfit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixtafen.common.util.Logger;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI has the form package:name, so the scheme-specific
        // part is the package name.
        String pkg = intent.getData().getEncodedSchemeSpecificPart();
        if (MainActivity.pendingUnlocks.containsKey(pkg)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_INSTALL").putExtra("EXTRA_PKG", pkg));
        }
        Logger.error("onInstall " + pkg);
    }
}
