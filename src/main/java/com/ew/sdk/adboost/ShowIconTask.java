/*
 * Runnable that captures an activity, position, size and listener so IconManager.showIcon can be
 * called later.
 */
package com.ew.sdk.adboost;

import android.app.Activity;

import com.ew.sdk.adboost.listener.IconAdListener;

final class ShowIconTask implements Runnable {
    Activity activity;
    int x, y;
    int width, height;
    IconAdListener callback;

    ShowIconTask(Activity activity, int x, int y, int width, int height, IconAdListener callback) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Argument order differs from the constructor: width and height come before x and y here.
        IconManager.getInstance().showIcon(activity, width, height, x, y, callback);
    }
}
