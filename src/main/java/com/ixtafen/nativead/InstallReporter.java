/*
 * Sends install referrer data to a reporting endpoint and keeps failed reports for a later retry.
 * uploadInstall builds the request URL and stores it in private shared preferences when the
 * request throws or does not return 200. reuploadInstall later sends the stored URL again. Both do
 * their network work on a new thread.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.installreferrer.api.ReferrerDetails;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上报安装
 */
class InstallReporter {
    /**
     * Starts true, so the first reuploadInstall in a process tries to resend. It is cleared before
     * each attempt and set again only after an exception or a status other than 200 and 500.
     */
    private static AtomicBoolean pendingReupload = new AtomicBoolean(true);

    public static void reuploadInstall(final Context context) {
        if (pendingReupload.get()) {
            pendingReupload.set(false);

            // When nothing is stored, the flag stays false and later calls in this process do
            // nothing.
            final String url = getReferrer(context);
            if (!TextUtils.isEmpty(url)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                            int respCode = conn.getResponseCode();
                            conn.disconnect();
                            // A 200 removes the stored URL. A 500 keeps the URL but leaves the
                            // flag cleared, so no further resend happens in this process.
                            if (respCode == HttpURLConnection.HTTP_OK) {
                                AdLog.info("reUpload install successfully");
                                clearReferrer(context);
                            } else if (respCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                pendingReupload.set(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pendingReupload.set(true);
                        }
                    }
                }).start();
            }
        }
    }

    public static void uploadInstall(final ReferrerDetails response, final Context context) {
        final String referrer = response.getInstallReferrer();
        // Only referrers that contain both utm_source and utm_content are reported; other
        // referrers are ignored and nothing is stored.
        if (referrer.contains("utm_source") && referrer.contains("utm_content")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If building the URL throws, this stays empty, and that empty string is
                    // stored; reuploadInstall treats it as nothing to send.
                    String url = "";
                    try {
                        // The endpoint comes from the nativead.install.url system property, with a
                        // built-in default. The referrer and the click and install-begin
                        // timestamps, in seconds, are added as query parameters.
                        url = Uri.parse(System.getProperty("nativead.install.url", "https://ads-api.example/install"))
                                .buildUpon()
                                .appendQueryParameter("ref", referrer)
                                .appendQueryParameter("click", String.valueOf(response.getReferrerClickTimestampSeconds()))
                                .appendQueryParameter("install", String.valueOf(response.getInstallBeginTimestampSeconds()))
                                .build()
                                .toString();

                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        int respCode = conn.getResponseCode();
                        conn.disconnect();
                        if (respCode == HttpURLConnection.HTTP_OK) {
                            AdLog.info("upload install successfully");
                        } else {
                            AdLog.warn("upload install failed");
                            saveReferrer(context, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveReferrer(context, url);
                    }
                }
            }).start();
        }
    }

    private static String getReferrer(Context context) {
        // All three helpers share one preferences file and key, so only the latest failed URL is
        // kept.
        return context.getSharedPreferences(".installRef", Context.MODE_PRIVATE)
                .getString("s", null);
    }

    private static void saveReferrer(Context context, String url) {
        context.getSharedPreferences(".installRef", Context.MODE_PRIVATE)
                .edit()
                .putString("s", url)
                .apply();
    }

    private static void clearReferrer(Context context) {
        context.getSharedPreferences(".installRef", Context.MODE_PRIVATE)
                .edit()
                .remove("s")
                .apply();
    }
}
