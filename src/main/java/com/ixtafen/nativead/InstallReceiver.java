/*
 * Broadcast receiver that, on each broadcast, connects to the Play install referrer service and
 * passes the referrer details to InstallReporter.uploadInstall. The connection result arrives
 * later, in the state listener. Only the OK code leads to an upload, and the other codes are
 * logged as warnings. Any exception while building the client or starting the connection is
 * logged, and the broadcast is otherwise ignored.
 */
package com.ixtafen.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AdLog.info("FirstLaunchReceiver onReceive");
        try {
            // The listener keeps the context from onReceive and uses it for the upload once setup
            // finishes.
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();

            client.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        AdLog.info("InstallReferrer OK");
                        try {
                            // If the read or upload throws, the exception is logged.
                            InstallReporter.uploadInstall(client.getInstallReferrer(), context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AdLog.warn("InstallReferrer OK Exception " + e.getMessage());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        AdLog.warn("Unable to connect to the service");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        AdLog.warn("InstallReferrer not supported");
                        break;
                    // Response codes other than the three handled above are all logged here.
                    default:
                        AdLog.warn("responseCode not found.");
                        break;
                    }
                    // The connection is ended whatever the setup's result.
                    client.endConnection();
                }

                // Disconnects are ignored, and no reconnect is attempted.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.error("FirstLaunchReceiver Exception " + e.getMessage());
        }
    }

}
