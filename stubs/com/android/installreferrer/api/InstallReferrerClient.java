/*
 * Stand-in for the Play install-referrer client. The store behind it is a host, not rebuilt: it
 * knows no referrer, and answers SERVICE_UNAVAILABLE, unless a test's own call hands it one.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static ReferrerDetails storeDetails;

    private ReferrerDetails details;

    /** For tests: what the store reports of this install (null: it knows none). */
    public static void setStoreReferrer(ReferrerDetails details) {
        storeDetails = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        details = storeDetails;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(details != null
                        ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
            }
        });
    }

    /**
     * Gives the details or null even before a connection; the real client throws
     * IllegalStateException when not connected.
     */
    public ReferrerDetails getInstallReferrer() {
        return details;
    }

    public void endConnection() {
        details = null;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
