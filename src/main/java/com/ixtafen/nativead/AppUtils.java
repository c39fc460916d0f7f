/*
 * Static helpers for the ad code: a connectivity check, an intent that opens an app's store
 * details page with an install referrer, an installed-package check, stream copy and quiet close,
 * and a linear range mapping. The methods share no state and work only from the arguments passed
 * in.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class AppUtils {
    /**
     * Gives false when the connectivity service is missing, when there is no active network, or
     * when the network is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo =
            connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null
            && activeNetworkInfo.isConnected();
    }

    /**
     * The referrer carries this app as utm_source and the last "/" segment of contentPath as
     * utm_content. For example, "a/b/c" gives "c". An empty contentPath falls back to this app's
     * own package.
     */
    public static Intent buildMarketIntent(Context context, String appPackage, String contentPath) {
        String currentPackage = context.getPackageName();
        if (TextUtils.isEmpty(contentPath)) {
            contentPath = currentPackage;
        }
        // split drops trailing empty strings, so "a/b/" also yields "b" as the last segment.
        String[] segments = contentPath.split("/");
        // The values are already percent-encoded, so with host "com.x" and segment "c" the link
        // carries referrer=utm_source%3Dcom.x%26utm_content%3Dc, which decodes to one value
        // holding both pairs.
        String referrerParams = "&referrer=utm_source%3D"
            + currentPackage + "%26utm_content%3D" + segments[segments.length - 1];
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(marketIntent, 0);
        boolean marketFound = false;
        String marketPackage = "com.android.vending";
        if(queryIntentActivities != null) {
            // pick the first activity handling 'market://details?id=' whose package begins with com.android
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.startsWith("com.android")) {
                    marketPackage = resolveInfo.activityInfo.packageName;
                    marketIntent.setPackage(resolveInfo.activityInfo.packageName);
                    marketFound = true;
                    break;
                }
            }
        }
        // The returned intent is always an https details link with the referrer; if no com.android
        // handler was found it stays unpinned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage + referrerParams));
        // Pins the link to the store package found above, but if that package cannot resolve the
        // https link, the intent is rebuilt without a package so the system can choose a handler.
        if (marketFound) {
            intent.setPackage(marketPackage);
            List<ResolveInfo> resolveIntent = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveIntent == null || resolveIntent.size() <= 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage + referrerParams));
            }
        }
        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Accepts null; a failed close is printed and swallowed, never thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies until end of stream, writing only the bytes each read returned, and returns the
     * total; neither stream is closed here.
     */
    public static long copyStream(final InputStream in, final OutputStream out, final byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Linear map from minIn..maxIn to minOut..maxOut, truncated toward zero: 7.5 in 0..10 to 0..3
     * gives 2.25, returned as 2.
     */
    public static int mapRange(double value, double minIn, double maxIn, double minOut, double maxOut) {
        return (int) (minOut + (value - minIn) / (maxIn - minIn) * (maxOut - minOut));
    }
}
