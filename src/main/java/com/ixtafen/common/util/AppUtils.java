/*
 * Static helpers for the package manager and files: reading this app's version code, building
 * feedback mail and store intents, checking whether a package is installed, and writing a bitmap
 * as PNG. The feedback subject reuses getVersionCode, so an unreadable package shows as -1 there.
 */
package com.ixtafen.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppUtils {
    /**
     * Returns -1 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static Intent createFeedbackIntent(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        // The subject is the app label, a space, then the version code; for example, label "Paint"
        // with version 12 gives "Paint 12".
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager())
                + " " + getVersionCode(context));
        return intent;
    }

    public static Intent getMarketIntent(Context context) {
        return buildMarketIntent(context, context.getPackageName());
    }

    /**
     * Opens the app's store page in a market app, or on the web when no market app is installed.
     */
    public static Intent buildMarketIntent(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // An empty query means no installed activity handles market: URIs, so the same package's
        // page is opened over https instead.
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return intent;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as PNG; returns false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // This starts as null so that the finally block skips closing when the FileOutputStream
        // constructor throws.
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is returned as is, so false also covers an encoder failure
            // that raises no exception; PNG ignores the quality of 100.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error("saveBitmap " + file + " " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is printed and swallowed, so callers in finally blocks never
                // see it.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
